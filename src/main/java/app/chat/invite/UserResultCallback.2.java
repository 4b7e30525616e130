package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

/**
 * Cloud function callback that casts the result to Post and passes it, with the key and
 * completion, to Post.handlePostFetched.
 */
public final class UserResultCallback implements FunctionCallback {
    private final String key;
    private final TaskCompletionSource completion;

    public UserResultCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Post.handlePostFetched(key, completion, (Post)result, error);
    }

    @Override
    public final void done(Object result, Throwable error) {
        handleResult((Post) result, (ParseException) error);
    }
}
