/*
 * Bridges a Parse cloud-function reply to FriendRequest.handlePendingRequestResult. done casts the
 * result to Map and forwards it with the error, the completion source and the key held since
 * construction; a result of another type fails the cast before forwarding.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class FriendRequestCallback implements FunctionCallback<Object> {
    private final TaskCompletionSource callback;
    private final String key;

    public FriendRequestCallback(TaskCompletionSource callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    public final void onResult(Object obj, ParseException parseException) {
        FriendRequest.handlePendingRequestResult(this.callback, this.key, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        onResult((Map) obj, (ParseException) th);
    }
}
