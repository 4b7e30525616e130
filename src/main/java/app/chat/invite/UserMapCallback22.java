/*
 * Parse function callback holding a completion source and a key. When the function returns, it
 * passes them, the result as a Map and any error to ContentAwardObject.onAwardDataResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

public final class UserMapCallback22 implements FunctionCallback<Object> {
    private final TaskCompletionSource completion;
    private final String key;

    public UserMapCallback22(TaskCompletionSource completion, String key) {
        this.completion = completion;
        this.key = key;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        ContentAwardObject.onAwardDataResult(this.completion, this.key, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // The cast in done() means a non-Map reply fails with ClassCastException and the handler
        // is skipped.
        handleResult((Map) obj, (ParseException) th);
    }
}
