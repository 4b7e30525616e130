package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.core.main.data.parse.Post;

import java.util.HashMap;
import java.util.Map;

/**
 * Parse cloud-function callback that forwards a map result and any error to Post.onAccessiblePostResult.
 * Hands a cloud map result, with userId and completer, to AppUser.handleUserMap.
 */
public final class UserMapCallback implements FunctionCallback<Object> {
    private final String circleId;
    private final TaskCompletionSource callback;

    public UserMapCallback(String circleId, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.callback = callback;
    }

    public final void handleResult(Object result, ParseException e) {
        Post.onAccessiblePostResult(this.circleId, this.callback, (Map) result, e);
    }

    public final void onHashMapResult(Object obj, ParseException parseException) {
        AppUser.handleUserMap(this.circleId, this.callback, (HashMap) obj, parseException);
    }

    /**
     * The result must be a Map and the error a ParseException or null, or the casts throw.
     */
    @Override
    public final void done(Object obj, ParseException error) {
        handleResult((Map) obj, (ParseException) error);
    }
}
