package app.data.realm;

import app.model.y;

/**
 * Error callback that closes the given realm and ignores the error.
 */
public final class CloseRealmOnErrorAlt2 implements y.b_2.a_2 {
    private final y realm;

    public CloseRealmOnErrorAlt2(y realm) {
        this.realm = realm;
    }

    @Override
    public final void a(Throwable th) {
        realm.close();
    }
}
