package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Adapts a Parse callback to Post.handlePostResult, forwarding the owning update job, key and
 * callback unchanged.
 */
public final class ItemCallback implements FunctionCallback {
    private final ServerModelUpdateJob owner;
    private final String key;
    private final TaskCompletionSource callback;

    public ItemCallback(ServerModelUpdateJob owner, String key, TaskCompletionSource callback) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
    }

    public final void onResult(Object obj, ParseException parseException) {
        Post.handlePostResult(this.owner, this.key, this.callback, (Post) obj, parseException);
    }

    @Override
    public final void done(Object obj, Throwable th) {
        // The result must be a Post or null, and the error a ParseException or null.
        onResult((Post) obj, (ParseException) th);
    }
}
