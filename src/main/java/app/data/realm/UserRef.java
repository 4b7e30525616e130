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
       // Passes userId straight to realm.a without querying first, unlike the other finders in
       // this package.
       return  realm.createObject(UserRef.class, userId);
    }

    public String h() {
        return userId;
    }
}
