/*
 * Stores the id and completer so the asynchronous cloud result can be paired with them. done,
 * called by the Parse SDK, casts the result and routes it through onMapTaskResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

/**
 * Hands a cloud map result, with id, to Post.onCuratedPostsResult.
 */
public final class MapTaskCallback implements FunctionCallback<Object> {
    private final String id;
    private final TaskCompletionSource completer;

    public MapTaskCallback(String id, TaskCompletionSource completer) {
        this.id = id;
        this.completer = completer;
    }

    public final void onMapTaskResult(Object obj, ParseException parseException) {
        Post.onCuratedPostsResult(this.id, this.completer, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result that is not a Map throws ClassCastException here; null is forwarded as null.
        onMapTaskResult((Map) obj, (ParseException) error);
    }
}
