/*
 * Parse cloud-function callback that stores the completion source first and an id second. It
 * passes both in that order, with the result cast to Map and the error, to
 * FriendRequest.handleRequestListResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import bolts.TaskCompletionSource;

public final class ProfileMapCallbackAlt implements FunctionCallback<Object> {
    private final TaskCompletionSource onProfileMapAlt;
    private final String id;

    public ProfileMapCallbackAlt(TaskCompletionSource onProfileMapAlt, String id) {
        this.onProfileMapAlt = onProfileMapAlt;
        this.id = id;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-Map result throws ClassCastException here, and a null result reaches the delegate
        // unchanged.
        onResult((Map) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        FriendRequest.handleRequestListResult(this.onProfileMapAlt, this.id, (Map) result, e);
    }
}
