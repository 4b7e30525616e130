/*
 * Stores the id, update job and completer so the result of an asynchronous cloud call can be
 * paired with them. done is the SDK entry point and delegates to onSyncObjectResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

/**
 * Passes a cloud result, cast to Post, with id and job to Post.onFollowPostResult.
 */
public final class SyncObjectCallback implements FunctionCallback<Object> {
    private final String id;
    private final ServerModelUpdateJob job;
    private final TaskCompletionSource completer;

    public SyncObjectCallback(String id, ServerModelUpdateJob job, TaskCompletionSource completer) {
        this.id = id;
        this.job = job;
        this.completer = completer;
    }

    public final void onSyncObjectResult(Object obj, ParseException parseException) {
        Post.onFollowPostResult(this.id, this.job, this.completer, (Post) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result that is not a Post throws ClassCastException here. A null result reaches
        // Post.onFollowPostResult as a null post, alongside the error.
        onSyncObjectResult((Post) obj, (ParseException) error);
    }
}
