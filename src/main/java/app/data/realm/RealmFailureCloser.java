/*
 * Error callback for async Realm transactions that only closes the Realm passed to its
 * constructor.
 */
package app.data.realm;

import io.realm.Realm;

public final class RealmFailureCloser implements Realm.Transaction.OnError {

    private final Realm realm;

    @Override
    public final void onError(Throwable e) {
        realm.close();
    }

    public RealmFailureCloser(Realm realm) {
        this.realm = realm;
    }
}
