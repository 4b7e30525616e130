/*
 * Keeps an id, a user id and a completer. When the cloud call finishes, it casts the result to
 * Circle and passes it, with the error, to Circle.handleCircleModified.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

public final class SyncResultCallback implements FunctionCallback<Object> {
    private final String id;
    private final String userId;
    private final TaskCompletionSource completer;

    public SyncResultCallback(String id, String userId, TaskCompletionSource completer) {
        this.id = id;
        this.userId = userId;
        this.completer = completer;
    }

    public final void onSyncResult(Object obj, ParseException parseException) {
        Circle.handleCircleModified(this.id, this.userId, this.completer, (Circle) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result that is not a Circle fails this cast with ClassCastException.
        onSyncResult((Circle) obj, (ParseException) error);
    }
}
