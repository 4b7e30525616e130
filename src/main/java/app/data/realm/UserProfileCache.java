/*
 * One Realm row per userId in the LocalInvitedContacts table, holding four text fields for emails
 * and phone numbers invited and messaged. S3, n1, a4 and V3 read them, and e returns the key.
 */
package app.data.realm;


import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;

@RealmClass(name = "LocalInvitedContacts")
public class UserProfileCache extends RealmObject {
    @PrimaryKey
    public String userId;

    public UserProfileCache() {
    }

    public String e() {
        return userId;
    }

    public String emailsInvited;

    public String S3() {
        return emailsInvited;
    }

    public String phoneNumbersInvited;

    public String n1() {
        return phoneNumbersInvited;
    }

    public String emailsMessaged;

    public String a4() {
        return emailsMessaged;
    }

    public String phoneNumbersMessaged;

    public String V3() {
        return phoneNumbersMessaged;
    }
}
