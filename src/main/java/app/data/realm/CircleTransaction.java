package app.data.realm;

import app.data.remote.SyncHandler;
import io.realm.Realm;

/**
 * Transaction that passes its one SyncHandler to Circle.fromRemote inside the running Realm.
 */
public final class CircleTransaction implements Realm.Transaction {
    private final SyncHandler syncHandler;

    public CircleTransaction(SyncHandler syncHandler) {
        this.syncHandler = syncHandler;
    }

    @Override
    public final void execute(final Realm realm) {
            Circle.fromRemote(realm, syncHandler);
    }
}
