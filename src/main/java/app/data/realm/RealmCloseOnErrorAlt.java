/*
 * Error callback for async Realm transactions: closes the held realm, discarding the Throwable.
 */
package app.data.realm;

import io.realm.Realm;

public final class RealmCloseOnErrorAlt implements Realm.Transaction.OnError {

    private final Realm realm;

    @Override
    public final void onError(Throwable error) {
        realm.close();
    }

    public RealmCloseOnErrorAlt(Realm realm) {
        this.realm = realm;
    }
}
