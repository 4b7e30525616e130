/*
 * Parse cloud-function callback that casts the result to List and hands it, with the error, a
 * captured id and a completion source, to Circle.handleSuggestedCircles.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

import bolts.TaskCompletionSource;

public final class IdListCallback implements FunctionCallback<Object> {
    private final String id;
    private final TaskCompletionSource source;

    public IdListCallback(String id, TaskCompletionSource source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A null result passes the cast, and any non-List value throws ClassCastException.
        onResult((List) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        Circle.handleSuggestedCircles(this.id, this.source, (List) result, e);
    }
}
