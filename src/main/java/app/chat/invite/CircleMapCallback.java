/*
 * Forwards a Parse cloud-function reply to ChatInvitation.onChatInvitesFetched, along with the
 * circle id and task source captured when the callback was built.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class CircleMapCallback implements FunctionCallback<Object> {
    private final String circleId;
    private final TaskCompletionSource callback;

    public CircleMapCallback(String circleId, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.callback = callback;
    }

    public final void handleResult(Object result, ParseException e) {
        ChatInvitation.onChatInvitesFetched(this.circleId, this.callback, (Map) result, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A null result passes the Map cast unchanged, but any other non-map value throws
        // ClassCastException here.
        handleResult((Map) obj, (ParseException) th);
    }
}
