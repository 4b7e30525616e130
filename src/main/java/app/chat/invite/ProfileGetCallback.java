/*
 * Parse GetCallback that takes the fetched ParseObject and the error and forwards them, with the
 * object cast to FriendRequest, plus a captured id and completion source, to
 * FriendRequest.handleRequestDataResult.
 */
package app.chat.invite;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import bolts.TaskCompletionSource;

public final class ProfileGetCallback implements GetCallback<com.parse.ParseObject> {
    private final String id;
    private final TaskCompletionSource source;

    public ProfileGetCallback(String id, TaskCompletionSource source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(com.parse.ParseObject result, ParseException e) {
        // A null object passes the cast. A fetched object that is not a FriendRequest throws
        // ClassCastException here.
        onResult((FriendRequest) result, (ParseException) e);
    }

    public final void onResult(ParseObject object, ParseException e) {
        FriendRequest.handleRequestDataResult(this.id, this.source, (FriendRequest) object, e);
    }
}
