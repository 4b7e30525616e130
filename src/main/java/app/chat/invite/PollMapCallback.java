/*
 * Parse function callback that stores a key and a completion source. It passes them, the result
 * cast to Map and any ParseException to Post.onExplorePostsResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

public final class PollMapCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public PollMapCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.onExplorePostsResult(this.key, this.completion, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // The cast happens before forwarding, so a non-Map reply never reaches the handler.
        handleResult((Map) obj, (ParseException) th);
    }
}
