/*
 * The circle id and task source are captured once at construction and reach
 * AppUser.handleUsersCallbackAndCache unchanged.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

/**
 * Parse cloud-function callback that forwards a map result and any error to
 * AppUser.handleUsersCallbackAndCache.
 */
public final class MapCallback implements FunctionCallback<Object> {
    private final String circleId;
    private final TaskCompletionSource callback;

    public MapCallback(String circleId, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.callback = callback;
    }

    public final void handleResult(Object result, ParseException e) {
        AppUser.handleUsersCallbackAndCache(this.circleId, this.callback, (Map) result, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // The Map cast happens here, so a reply of another type fails before AppUser is reached. A
        // null reply passes through together with the error.
        handleResult((Map) obj, (ParseException) th);
    }
}
