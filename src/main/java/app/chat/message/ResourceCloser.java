/*
 * Realm transaction error callback that closes the Realm it was given when the transaction fails.
 */
package app.chat.message;

import io.realm.Realm;

public final class ResourceCloser implements Realm.Transaction.OnError {
    private final Realm resource;

    public ResourceCloser(Realm resource) {
        this.resource = resource;
    }

    @Override
    public final void onError(Throwable error) {
        resource.close();
    }
}
