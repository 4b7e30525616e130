/*
 * Parse cloud-function callback that carries a key and a completion source; done casts the result
 * to Circle and routes it, with the error, through handleResult to Circle.handleCircleUpdate.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class CacheUpdateCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public CacheUpdateCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Circle.handleCircleUpdate(key, completion, (Circle)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        handleResult((Circle) result, (ParseException) error);
    }
}
