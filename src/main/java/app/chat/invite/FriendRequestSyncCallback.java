/*
 * Carries only a user id. done casts the result to Map and passes it, with the id and any
 * ParseException, to FriendRequest.syncRequestsFromServer; no completer is involved.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class FriendRequestSyncCallback implements FunctionCallback<Object> {
    private final String userId;

    public FriendRequestSyncCallback(String userId) {
        this.userId = userId;
    }

    public final void onSyncMapResult(Object obj, ParseException parseException) {
        FriendRequest.syncRequestsFromServer(this.userId, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        onSyncMapResult((Map) obj, (ParseException) error);
    }
}
