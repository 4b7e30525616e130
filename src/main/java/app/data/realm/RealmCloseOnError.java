/*
 * Async transaction error callback that closes its given realm and ignores the error.
 */
package app.data.realm;

import io.realm.Realm;

public final class RealmCloseOnError implements Realm.Transaction.OnError {

    private final Realm realm;

    @Override
    public final void onError(Throwable error) {
        realm.close();
    }

    public RealmCloseOnError(Realm realm) {
        this.realm = realm;
    }
}
