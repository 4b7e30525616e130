/*
 * A Realm write transaction that passes the app.model2.Circle it was built with to
 * Circle.fromRemote inside the write.
 */
package app.data.realm;

import io.realm.Realm;

public final class CircleTransaction implements Realm.Transaction {
    private final app.model2.Circle syncHandler;

    public CircleTransaction(app.model2.Circle syncHandler) {
        this.syncHandler = syncHandler;
    }

    @Override
    public final void execute(final Realm realm) {
            Circle.fromRemote(realm, syncHandler);
    }
}
