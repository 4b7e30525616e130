package app.data.realm;

import app.chat.invite.FriendRequest;

import app.model.y;

/**
 * Write callback that stores the given friend request into the realm it receives.
 */
public final class ChatTransaction implements y.b_2 {

    private final FriendRequest source;

    @Override
    public final void a(y realm) {
        CachedFriendRequest.fromParseObject(realm, source);
    }

    public ChatTransaction(FriendRequest source) {
        this.source = source;
    }
}
