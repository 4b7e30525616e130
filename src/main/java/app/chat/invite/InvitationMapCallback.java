/*
 * Parse cloud-function callback that forwards a captured id and completion source, with the result
 * cast to HashMap and the error, to KCSignUpInvite.handleInviteList.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

import bolts.TaskCompletionSource;

public final class InvitationMapCallback implements FunctionCallback<Object> {
    private final String id;
    private final TaskCompletionSource source;

    public InvitationMapCallback(String id, TaskCompletionSource source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-null result that is not a HashMap throws ClassCastException here. A null result
        // passes the cast, so the delegate must handle null.
        onResult((HashMap) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        KCSignUpInvite.handleInviteList(this.id, this.source, (HashMap) result, e);
    }
}
