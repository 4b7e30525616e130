/*
 * Parse cloud-function callback that forwards the result as a Map, with the error and the captured
 * user id, post id and completion source, to News.handleNewsFetchedForUpdate.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class MapResultCallback3 implements FunctionCallback<Object> {

    public final void onResult(Object result, ParseException fetchError) {
        News.handleNewsFetchedForUpdate(this.userId, this.postId, this.completion, (Map)result, fetchError);
    }

    @Override
    public final void done(Object result, ParseException exception) {
        // A null result passes through as null; a non-null result that is not a Map throws
        // ClassCastException.
        onResult((Map) result, (ParseException) exception);
    }

    private final String userId;
    private final String postId;
    private final TaskCompletionSource completion;


    public MapResultCallback3(String userId, String postId, TaskCompletionSource completion) {
        this.userId = userId;
        this.postId = postId;
        this.completion = completion;
    }
}
