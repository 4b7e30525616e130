/*
 * Lets a Parse cloud function hand its reply to post-deletion handling. The result is cast to Post
 * in done and again in onResult, so any other result type throws ClassCastException before
 * Post.onPostContentDeleted runs.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Adapts a Parse callback to Post.onPostContentDeleted, forwarding the owning update job, key and
 * callback unchanged.
 */
public final class ItemCallback implements FunctionCallback<Object> {
    private final ServerModelUpdateJob owner;
    private final String key;
    private final TaskCompletionSource callback;

    public ItemCallback(ServerModelUpdateJob owner, String key, TaskCompletionSource callback) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
    }

    public final void onResult(Object obj, ParseException parseException) {
        Post.onPostContentDeleted(this.owner, this.key, this.callback, (Post) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // done is the FunctionCallback entry Parse invokes; onResult does the forwarding and can
        // also be called directly.
        onResult((Post) obj, (ParseException) th);
    }
}
