/*
 * Parse cloud-function callback that stores an owner id, a target id, a label and a completion
 * source; done casts the result to Map and forwards everything, with the error, to
 * ContentAwardObject.onGiveAwardResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import bolts.TaskCompletionSource;

public final class MapResultCallback implements FunctionCallback<Object> {
    private final String ownerId;
    private final String targetId;
    private final String label;
    private final TaskCompletionSource completion;

    public MapResultCallback(String ownerId, String targetId, String label, TaskCompletionSource completion) {
        this.ownerId = ownerId;
        this.targetId = targetId;
        this.label = label;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        ContentAwardObject.onGiveAwardResult(ownerId, targetId, label, completion, (Map)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        // Casting null yields null, so an error response with no result still reaches the handler.
        handleResult((Map) result, (ParseException) error);
    }
}
