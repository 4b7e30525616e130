/*
 * Receives the result of a Parse cloud function call and routes it to
 * ChatMessage.onChatMessagesForReceiversFetched, together with the fetch arguments captured at
 * construction. The Parse SDK calls done, and onContactsResult does the hand-off.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the arguments of a receivers fetch so that ChatMessage.onChatMessagesForReceiversFetched gets them
 * back along with the cloud result.
 */
public final class ContactUpdateCallback implements FunctionCallback<Object> {
    private final int messageType;
    private final String id;
    private final List receivers;
    private final Map params;
    private final TaskCompletionSource completer;

    public ContactUpdateCallback(String id, List receivers, int messageType, Map params, TaskCompletionSource completer) {
        this.id = id;
        this.receivers = receivers;
        this.messageType = messageType;
        this.params = params;
        this.completer = completer;
    }

    public final void onContactsResult(Object obj, ParseException parseException) {
        ChatMessage.onChatMessagesForReceiversFetched(this.id, this.receivers, this.messageType, this.params, this.completer, (HashMap) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // The result is cast to HashMap here and again in onContactsResult, so a result that is
        // not a map throws ClassCastException before ChatMessage sees it; a null result passes
        // through as null.
        onContactsResult((HashMap) obj, (ParseException) error);
    }
}
