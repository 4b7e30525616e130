/*
 * Realm transaction error callback that closes the realm given to its constructor and drops the
 * error.
 */
package app.data.realm;

import io.realm.Realm;

public final class CloseRealmOnError3 implements Realm.Transaction.OnError {
    private final Realm realm;

    public CloseRealmOnError3(Realm realm) {
        this.realm = realm;
    }

    @Override
    public final void onError(Throwable th) {
        realm.close();
    }
}
