package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

import j.b.a.h.cache.ServerModelUpdateJob;
import me.velvilio.velvilio.VelvilioApp;

import bolts.TaskCompletionSource;

/**
 * Parse cloud-function callback that keeps five values from its constructor: an id, a
 * ServerModelUpdateJob, a title, the VelvilioApp instance and a completion source. It forwards
 * them, with the result cast to HashMap and the error, to JoinCircleRequest.onAcceptResult.
 */
public final class GroupCreateCallback implements FunctionCallback<Object> {
    private final String id;
    private final ServerModelUpdateJob conversation;
    private final String title;
    private final VelvilioApp app;
    private final TaskCompletionSource source;

    public GroupCreateCallback(String id, ServerModelUpdateJob conversation, String title, VelvilioApp app, TaskCompletionSource source) {
        this.id = id;
        this.conversation = conversation;
        this.title = title;
        this.app = app;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A null result passes the cast unchanged. Any non-null value that is not a HashMap throws
        // ClassCastException before the delegate is reached.
        onResult((HashMap) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        JoinCircleRequest.onAcceptResult(this.id, this.conversation, this.title, this.app, this.source, (HashMap) result, e);
    }
}
