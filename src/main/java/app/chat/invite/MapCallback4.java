/*
 * Keeps a circle id, a user id, a boolean flag and a completer. done passes them, with the HashMap
 * result and any error, to JoinCircleRequest.handleJoinResult.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public final class MapCallback4 implements FunctionCallback<Object> {
    private final String circleId;
    private final boolean flag;
    private final TaskCompletionSource completer;
    private final String userId;

    /**
     * The parameter order (circleId, userId, flag, completer) differs from the field order.
     * handleJoinResult receives the values in this constructor order.
     */
    public MapCallback4(String circleId, String userId, boolean flag, TaskCompletionSource completer) {
        this.circleId = circleId;
        this.userId = userId;
        this.flag = flag;
        this.completer = completer;
    }

    public final void onMapResult(Object obj, ParseException parseException) {
        JoinCircleRequest.handleJoinResult(this.circleId, this.userId, this.flag, this.completer, (HashMap) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        onMapResult((HashMap) obj, (ParseException) error);
    }
}
