/*
 * Parse cloud-function callback that casts the raw result to a HashMap and forwards it, the error
 * and four values captured at construction to Circle.handleQuitCircle, which does all the
 * handling.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.List;

public final class InvitesFetchCallback implements FunctionCallback<Object> {
    
    @Override
    public final void done(Object result, ParseException exception) {
        // A null result passes through the cast as null; a non-null result that is not a HashMap
        // throws ClassCastException here.
        this.onResult((HashMap)result, (ParseException)exception);
    }

    public final void onResult(Object v, ParseException fetchError) {
        // The two user id fields are passed in the order they were stored.
        Circle.handleQuitCircle(this.sendChatInvites, this.userId, this.userId0, this.replyMessage, (HashMap) v, fetchError);
    }

    private final List sendChatInvites;
    private final String userId;
    private final String userId0;
    private final TaskCompletionSource replyMessage;


    public InvitesFetchCallback(List sendChatInvites, String userId, String userId0, TaskCompletionSource replyMessage) {
        this.sendChatInvites = sendChatInvites;
        this.userId = userId;
        this.userId0 = userId0;
        this.replyMessage = replyMessage;
    }
}
