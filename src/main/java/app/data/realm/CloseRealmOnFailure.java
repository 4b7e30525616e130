package app.data.realm;

import app.model.y;

/**
 * Failure callback that only closes the realm. The throwable is ignored.
 */
public final class CloseRealmOnFailure implements y.b_2.a_2 {

    private final y realm;

    @Override
    public final void a(Throwable th) {
        realm.close();
    }

    public CloseRealmOnFailure(y realm) {
        this.realm = realm;
    }
}
