/*
 * Parse cloud-function callback that receives the function's result and error and forwards them,
 * with a captured ServerModelUpdateJob, id and completion source, to
 * KCSignUpInvite.handleAcceptResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.TaskCompletionSource;

public final class ConversationMapCallback implements FunctionCallback<Object> {
    private final ServerModelUpdateJob conversation;
    private final String id;
    private final TaskCompletionSource source;

    public ConversationMapCallback(ServerModelUpdateJob conversation, String id, TaskCompletionSource source) {
        this.conversation = conversation;
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-null result that is not a HashMap throws ClassCastException inside the callback
        // before the delegate runs. A null result passes the cast and reaches the delegate
        // unchanged.
        onResult((HashMap) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        KCSignUpInvite.handleAcceptResult(this.conversation, this.id, this.source, (HashMap) result, e);
    }
}
