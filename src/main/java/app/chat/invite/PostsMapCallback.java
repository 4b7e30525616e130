package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import bolts.TaskCompletionSource;

/**
 * Cloud function callback that casts the result to a map and passes it with the key to
 * Post.handlePostsMap.
 */
public final class PostsMapCallback implements FunctionCallback {
    private final String key;
    private final TaskCompletionSource completion;

    public PostsMapCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Post.handlePostsMap(key, completion, (Map)result, error);
    }

    @Override
    public final void done(Object result, Throwable error) {
        handleResult((Map) result, (ParseException) error);
    }
}
