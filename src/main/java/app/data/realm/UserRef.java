package app.data.realm;

import io.realm.RealmObject;
import app.model.j2;
import g.b.r0.n_2;
import io.realm.Realm;

public class UserRef extends RealmObject implements j2 {
    public String userId;

    public UserRef() {
        if (this instanceof n_2) {
            ((n_2) this).f1();
        }
    }

    // Repository
    public static UserRef findUserRef(Realm  realm, String  userId) {
       // Passes userId straight to realm.a without querying first, unlike the other finders in
       // this package.
       return  realm.a(UserRef.class, userId);
    }

    @Override
    public String h() {
        return userId;
    }
}
