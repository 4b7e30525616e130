/*
 * Parse function callback that stores a key and a completion source. It forwards them, the reply
 * cast to Poll and any error to Post.onPollUpdateResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class UserObjectCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public UserObjectCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.onPollUpdateResult(this.key, this.completion, (Poll) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // Only a Poll or null passes this cast, and any other reply type throws ClassCastException
        // before the handler runs.
        handleResult((Poll) obj, (ParseException) th);
    }
}
