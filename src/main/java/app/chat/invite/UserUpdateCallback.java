package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;
import bolts.TaskCompletionSource;

/**
 * Cloud function callback that casts the result to Post and passes it, with the stored key and
 * job, to Post.onLockStatusResult.
 */
public final class UserUpdateCallback implements FunctionCallback<Object> {
    private final String key;
    private final ServerModelUpdateJob source;
    private final TaskCompletionSource completion;

    public UserUpdateCallback(String key, ServerModelUpdateJob source, TaskCompletionSource completion) {
        this.key = key;
        this.source = source;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Post.onLockStatusResult(key, source, completion, (Post)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        handleResult((Post) result, (ParseException) error);
    }
}
