package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Only the error is cast. The result goes to Post.onPostDeleted uncast, together with the
 * update job, post id and user id.
 */
public final class PostResultCallback implements FunctionCallback<Object> {

    public final void onResult(Object result, ParseException fetchError) {
        Post.onPostDeleted(this.post, this.postId, this.userId, this.jsonName, result, fetchError);
    }

    @Override
    public final void done(Object result, ParseException exception) {
        this.onResult(result, (ParseException) exception);
    }

    private final ServerModelUpdateJob post;
    private final String postId;
    private final String userId;
    private final TaskCompletionSource jsonName;


    public PostResultCallback(ServerModelUpdateJob post, String postId, String userId, TaskCompletionSource jsonName) {
        this.post = post;
        this.postId = postId;
        this.userId = userId;
        this.jsonName = jsonName;
    }
}
