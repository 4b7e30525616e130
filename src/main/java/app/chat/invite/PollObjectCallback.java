/*
 * Parse function callback that holds a key, an update job and a completion source. When the
 * function returns, it forwards all three, the reply cast to Post and any error to
 * Post.onQuitPostChatResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class PollObjectCallback implements FunctionCallback<Object> {
    private final String key;
    private final ServerModelUpdateJob request;
    private final TaskCompletionSource completion;

    public PollObjectCallback(String key, ServerModelUpdateJob request, TaskCompletionSource completion) {
        this.key = key;
        this.request = request;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.onQuitPostChatResult(this.key, this.request, this.completion, (Post) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // Only a Post or null passes this cast, and any other reply throws ClassCastException. The
        // job is still passed on to the handler unchanged.
        handleResult((Post) obj, (ParseException) th);
    }
}
