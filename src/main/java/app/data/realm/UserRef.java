package app.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

public class UserRef extends RealmObject {
    @PrimaryKey
    public String userId;

    public UserRef() {
    }

    // Repository
    public static UserRef findUserRef(Realm  realm, String  userId) {
       // Queries by userId first, like the other finders in this package, and creates the row
       // only when none exists.
       UserRef found = realm.where(UserRef.class).equalTo("userId", userId).findFirst();
       if (found != null) {
           return found;
       }
       return  realm.createObject(UserRef.class, userId);
    }

    public String h() {
        return userId;
    }
}
