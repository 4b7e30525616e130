package app.data.realm;

import app.model.y;

import app.chat.invite.JoinCircleRequest;

/**
 * Holds one request and its key until a(realm) passes both to ChatWriter.writeSource.
 */
public final class ChatSyncTransaction implements y.b_2 {

    private final JoinCircleRequest sourceRecord;

    private final String sourceKey;

    @Override
    public final void a(y realm) {
        ChatWriter.writeSource(realm, sourceRecord, sourceKey);
    }

    public ChatSyncTransaction(JoinCircleRequest record, String key) {
        sourceRecord = record;
        sourceKey = key;
    }
}
