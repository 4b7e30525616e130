package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

/**
 * Hands a cloud map result, with id, to Post.handleMapResult.
 */
public final class MapTaskCallback implements FunctionCallback {
    private final String id;
    private final TaskCompletionSource completer;

    public MapTaskCallback(String id, TaskCompletionSource completer) {
        this.id = id;
        this.completer = completer;
    }

    public final void onMapTaskResult(Object obj, ParseException parseException) {
        Post.handleMapResult(this.id, this.completer, (Map) obj, parseException);
    }

    /**
     * obj must be a Map or null and error a ParseException or null.
     */
    @Override
    public final void done(Object obj, Throwable error) {
        onMapTaskResult((Map) obj, (ParseException) error);
    }
}
