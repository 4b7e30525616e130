package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import bolts.TaskCompletionSource;

/**
 * Cloud function callback that casts the result to a map and passes it with the key to
 * Post.onWallPostsResult.
 */
public final class PostsMapCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public PostsMapCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Post.onWallPostsResult(key, completion, (Map)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        handleResult((Map) result, (ParseException) error);
    }
}
