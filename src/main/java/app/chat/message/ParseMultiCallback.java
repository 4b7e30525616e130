/*
 * Parse function callback that hands a publish result back to the ChatMessage instance that
 * created it, through onPublished with the stored key, name, text and promise. Two ChatMessage
 * types are involved: owner is app.chat.message.ChatMessage, while the result is cast to the
 * imported app.chat.invite.ChatMessage.
 */
package app.chat.message;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.chat.invite.ChatMessage;

public final class ParseMultiCallback implements FunctionCallback<Object> {
    private final app.chat.message.ChatMessage owner;
    private final String key;
    private final String name;
    private final String text;
    private final TaskCompletionSource promise;

    public ParseMultiCallback(app.chat.message.ChatMessage chatMessage, String messageKey, String messageName, String messageText, TaskCompletionSource taskCompletionSource) {
        this.owner = chatMessage;
        this.key = messageKey;
        this.name = messageName;
        this.text = messageText;
        this.promise = taskCompletionSource;
    }

    public final void handleResult(Object multi, ParseException exception) {
        this.owner.onPublished(this.key, this.name, this.text, this.promise, (ChatMessage) multi, exception);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A non-null result of any other type throws ClassCastException here, before onPublished
        // runs.
        ChatMessage multi = (ChatMessage) obj;
        handleResult(multi, th);
    }
}
