package app.data.realm;

import app.model.v1;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row for userId holding four strings: invited emails, invited phone numbers, messaged
 * emails and messaged phone numbers. The v1 accessors return them unchanged.
 */
public class UserProfileCache extends RealmObject implements v1 {
    public String userId;

    public UserProfileCache() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f1();
        }
    }

    @Override
    public String e() {
        return userId;
    }

    public String emailsInvited;

    @Override
    public String S3() {
        return emailsInvited;
    }

    public String phoneNumbersInvited;

    @Override
    public String n1() {
        return phoneNumbersInvited;
    }

    public String emailsMessaged;

    @Override
    public String a4() {
        return emailsMessaged;
    }

    public String phoneNumbersMessaged;

    @Override
    public String V3() {
        return phoneNumbersMessaged;
    }
}
