/*
 * Transaction error callback that closes the Realm it was built with and ignores the throwable.
 */
package app.data.realm;

import io.realm.Realm;

public final class CloseOnErrorCallback implements Realm.Transaction.OnError {
    private final Realm realm;

    public CloseOnErrorCallback(Realm realm) {
        this.realm = realm;
    }

    @Override
    public final void onError(final Throwable exception) {
        this.realm.close();
    }
}
