/*
 * Realm transaction error callback that closes the realm given to its constructor and drops the
 * error.
 */
package app.data.realm;

import io.realm.Realm;

public final class CloseRealmOnErrorAlt2 implements Realm.Transaction.OnError {
    private final Realm realm;

    public CloseRealmOnErrorAlt2(Realm realm) {
        this.realm = realm;
    }

    @Override
    public final void onError(Throwable th) {
        realm.close();
    }
}
