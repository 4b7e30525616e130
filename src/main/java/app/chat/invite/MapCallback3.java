/*
 * Parse function callback that holds a key and a completion source. When the cloud function
 * returns, it hands them, the reply as a Map and any error to Post.onHashtagPostsResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

public final class MapCallback3 implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public MapCallback3(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.onHashtagPostsResult(this.key, this.completion, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A reply of any other type fails this cast with ClassCastException.
        handleResult((Map) obj, (ParseException) th);
    }
}
