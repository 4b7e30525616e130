/*
 * Closes the supplied Realm when an asynchronous transaction fails; the throwable is not inspected
 * or reported.
 */
package app.data.realm;

import io.realm.Realm;

public final class RealmErrorCloser implements Realm.Transaction.OnError {

    private final Realm realm;

    @Override
    public final void onError(Throwable ignored) {
        realm.close();
    }

    public RealmErrorCloser(Realm realm) {
        this.realm = realm;
    }
}
