/*
 * Keeps the id, update job and completer for a cloud call whose answer is cast to Post. The Parse
 * SDK calls done, which casts the result and forwards it through onSyncObjectFinished.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

/**
 * Passes a cloud result, cast to Post, with id and job to Post.onHiddenStatusResult.
 */
public final class PostSyncFinishedCallback implements FunctionCallback<Object> {
    private final String id;
    private final ServerModelUpdateJob job;
    private final TaskCompletionSource completer;

    public PostSyncFinishedCallback(String id, ServerModelUpdateJob job, TaskCompletionSource completer) {
        this.id = id;
        this.job = job;
        this.completer = completer;
    }

    public final void onSyncObjectFinished(Object obj, ParseException parseException) {
        Post.onHiddenStatusResult(this.id, this.job, this.completer, (Post) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // If the cloud function returns anything other than a Post, this cast throws
        // ClassCastException. A null result is forwarded as null, so Post.onHiddenStatusResult can
        // receive a null post together with the error.
        onSyncObjectFinished((Post) obj, (ParseException) error);
    }
}
