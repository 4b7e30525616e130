/*
 * A Realm write transaction that calls Chat.deleteChatForUser with the chatId and userId captured
 * at construction.
 */
package app.data.realm;

import io.realm.Realm;

public final class PendingTransaction implements Realm.Transaction {
    private final String chatId;
    private final String userId;

    public PendingTransaction(String chatId, String userId) {
        this.chatId = chatId;
        this.userId = userId;
    }

    @Override
    public final void execute(final Realm realm) {
            Chat.deleteChatForUser(realm, chatId, userId);

    }
}
