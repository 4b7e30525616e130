/*
 * Realm write transaction that stores one friend request through ContactRequest.fromRemote, using
 * the realm that executeTransaction supplies.
 */
package app.data.realm;

import app.chat.invite.FriendRequest;

import io.realm.Realm;

public final class ChatTransaction implements Realm.Transaction {

    private final FriendRequest source;

    @Override
    public final void execute(Realm realm) {
        ContactRequest.fromRemote(realm, source);
    }

    public ChatTransaction(FriendRequest source) {
        this.source = source;
    }
}
