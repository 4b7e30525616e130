/*
 * Parse cloud-function callback that stores a key and a completion source; done casts the result
 * to Circle and, through handleResult, hands it with the error to Circle.handleCircleAdded.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class ResultCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public ResultCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Circle.handleCircleAdded(key, completion, (Circle)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        handleResult((Circle) result, (ParseException) error);
    }
}
