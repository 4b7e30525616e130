/*
 * Parse function callback that keeps a key and a completion source, and forwards them, the reply
 * cast to Circle and any error to Circle.handleCircleFetched.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class PollCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public PollCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Circle.handleCircleFetched(this.key, this.completion, (Circle) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A reply that is not a Circle throws ClassCastException here, while null is passed on.
        handleResult((Circle) obj, (ParseException) th);
    }
}
