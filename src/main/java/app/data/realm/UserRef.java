package app.data.realm;

import app.model.i0;
import app.model.j2;
import g.b.r0.n_2;
import app.model.y;

public class UserRef extends i0 implements j2 {
    public String userId;

    public UserRef() {
        if (this instanceof n_2) {
            ((n_2) this).f1();
        }
    }

    // Repository
    public static UserRef findUserRef(y  realm, String  userId) {
       // Passes userId straight to realm.a without querying first, unlike the other finders in
       // this package.
       return  realm.a(UserRef.class, userId);
    }

    @Override
    public String h() {
        return userId;
    }
}
