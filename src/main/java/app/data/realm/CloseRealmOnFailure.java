/*
 * Error callback for a Realm transaction: it closes the given realm and ignores the throwable.
 */
package app.data.realm;

import io.realm.Realm;

public final class CloseRealmOnFailure implements Realm.Transaction.OnError {

    private final Realm realm;

    @Override
    public final void onError(Throwable th) {
        realm.close();
    }

    public CloseRealmOnFailure(Realm realm) {
        this.realm = realm;
    }
}
