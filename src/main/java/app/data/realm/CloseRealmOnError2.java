package app.data.realm;

import app.model.y;

/**
 * Error callback that only closes the realm. The throwable itself is dropped.
 */
public final class CloseRealmOnError2 implements y.b_2.a_2 {

    private final y realm;

    @Override
    public final void a(Throwable th) {
        realm.close();
    }

    public CloseRealmOnError2(y realm) {
        this.realm = realm;
    }
}
