/*
 * Transaction error callback that closes the realm it was built with and does nothing else with
 * the error.
 */
package app.data.realm;

import io.realm.Realm;

public final class CloseRealmOnError2 implements Realm.Transaction.OnError {

    private final Realm realm;

    @Override
    public final void onError(Throwable th) {
        realm.close();
    }

    public CloseRealmOnError2(Realm realm) {
        this.realm = realm;
    }
}
