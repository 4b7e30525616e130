package app.data.realm;

import app.model.y;

/**
 * Error callback that closes its realm and ignores the throwable.
 */
public final class CloseRealmOnError3 implements y.b_2.a_2 {
    private final y realm;

    public CloseRealmOnError3(y realm) {
        this.realm = realm;
    }

    @Override
    public final void a(Throwable th) {
        realm.close();
    }
}
