/*
 * Parse function callback that stores a key and a completion source. It passes them, the reply
 * cast to List and any ParseException to Circle.handleFetchedCircles.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.List;

public final class ListResultCallback3 implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public ListResultCallback3(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Circle.handleFetchedCircles(this.key, this.completion, (List) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // The reply must be a List or null, and anything else throws ClassCastException here
        // before the handler runs.
        handleResult((List) obj, (ParseException) th);
    }
}
