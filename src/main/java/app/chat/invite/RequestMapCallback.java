/*
 * Parse function callback that keeps a key, a Circle and a completion source, and forwards them,
 * the reply cast to Map and any error to Post.onCirclePostsResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

import app.model2.Circle;

public final class RequestMapCallback implements FunctionCallback<Object> {
    private final String key;
    /**
     * The single-type import makes this app.model2.Circle, which takes precedence over any Circle
     * in this package.
     */
    private final Circle request;
    private final TaskCompletionSource completion;

    public RequestMapCallback(String key, Circle request, TaskCompletionSource completion) {
        this.key = key;
        this.request = request;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.onCirclePostsResult(this.key, this.request, this.completion, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A non-Map reply throws ClassCastException here.
        handleResult((Map) obj, (ParseException) th);
    }
}
