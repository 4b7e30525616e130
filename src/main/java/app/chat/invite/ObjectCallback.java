/*
 * A GetCallback for one ParseObject that keeps an id and a completer. When done fires, it casts
 * the object to JoinCircleRequest and passes it, with the error, to
 * JoinCircleRequest.onRequestFetched.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public final class ObjectCallback implements GetCallback<com.parse.ParseObject> {
    private final String id;
    private final TaskCompletionSource completer;

    public ObjectCallback(String id, TaskCompletionSource completer) {
        this.id = id;
        this.completer = completer;
    }

    public final void onObjectResult(ParseObject parseObject, ParseException parseException) {
        JoinCircleRequest.onRequestFetched(this.id, this.completer, (JoinCircleRequest) parseObject, parseException);
    }

    @Override
    public final void done(com.parse.ParseObject obj, ParseException error) {
        // A ParseObject of any other subclass fails this cast with ClassCastException; null passes
        // through.
        onObjectResult((JoinCircleRequest) obj, (ParseException) error);
    }
}
