/*
 * Parse function callback that passes a recall result and any error to onRecallReceived on the
 * owning app.chat.message.ChatMessage, with the stored key and promise. The result is cast to the
 * imported app.chat.invite.ChatMessage.
 */
package app.chat.message;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.chat.invite.ChatMessage;

public final class ParseResultCallback implements FunctionCallback<Object> {
    private final app.chat.message.ChatMessage owner;
    private final String key;
    private final TaskCompletionSource promise;

    public ParseResultCallback(app.chat.message.ChatMessage chatMessage, String recallKey, TaskCompletionSource taskCompletionSource) {
        this.owner = chatMessage;
        this.key = recallKey;
        this.promise = taskCompletionSource;
    }

    public final void handleResult(Object recall, ParseException exception) {
        this.owner.onRecallReceived(this.key, this.promise, (ChatMessage) recall, exception);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A non-null result of another type throws ClassCastException here, so onRecallReceived is
        // not reached.
        handleResult((ChatMessage) obj, th);
    }
}
