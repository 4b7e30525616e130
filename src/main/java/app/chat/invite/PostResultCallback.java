package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Only the error is cast. The result goes to Post.onCloudFunctionDone uncast, together with the
 * update job, post id and user id.
 */
public final class PostResultCallback implements FunctionCallback {

    public final void onResult(Object result, ParseException fetchError) {
        Post.onCloudFunctionDone(this.post, this.postId, this.userId, this.jsonName, result, fetchError);
    }

    @Override
    public final void done(Object result, Throwable exception) {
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
