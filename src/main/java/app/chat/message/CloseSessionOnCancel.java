/*
 * Error callback for a Realm transaction: on failure it closes the Realm passed in and ignores the
 * throwable.
 */
package app.chat.message;

import io.realm.Realm;

public final class CloseSessionOnCancel implements Realm.Transaction.OnError {
    private final Realm session;

    public CloseSessionOnCancel(Realm realm) {
        this.session = realm;
    }

    @Override
    public final void onError(Throwable th) {
        this.session.close();
    }
}
