/*
 * Wraps one remote join request and its key as a Realm transaction; when Realm runs execute, both
 * go with the transaction's realm to CircleInvitation.fromRemote.
 */
package app.data.realm;

import io.realm.Realm;

import app.chat.invite.JoinCircleRequest;

public final class ChatSyncTransaction implements Realm.Transaction {

    private final JoinCircleRequest sourceRecord;

    private final String sourceKey;

    @Override
    public final void execute(Realm realm) {
        CircleInvitation.fromRemote(realm, sourceRecord, sourceKey);
    }

    public ChatSyncTransaction(JoinCircleRequest record, String key) {
        sourceRecord = record;
        sourceKey = key;
    }
}
