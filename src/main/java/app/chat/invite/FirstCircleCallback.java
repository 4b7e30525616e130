/*
 * Parse cloud-function callback that keeps a key and a completion source; done casts the result to
 * List and passes it, the key, the source and the error to Circle.handleFirstCircle via
 * handleResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

import bolts.TaskCompletionSource;

public final class FirstCircleCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public FirstCircleCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Circle.handleFirstCircle(key, completion, (List)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        handleResult((List) result, (ParseException) error);
    }
}
