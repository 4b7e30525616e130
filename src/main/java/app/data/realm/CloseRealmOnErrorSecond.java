package app.data.realm;

import app.model.y;

/**
 * Error callback that only closes the realm it was given.
 */
public final class CloseRealmOnErrorSecond implements y.b_2.a_2 {
    private final y realm;

    public CloseRealmOnErrorSecond(y realm) {
        this.realm = realm;
    }

    @Override
    public final void a(Throwable th) {
        realm.close();
    }
}
