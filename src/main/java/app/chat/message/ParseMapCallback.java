package app.chat.message;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Relays the result and error to ChatMessage.onChatMessagesBeforeDateFetched with the stored
 * promise and key.
 */
public final class ParseMapCallback implements FunctionCallback {
    private final TaskCompletionSource promise;
    private final String key;

    public ParseMapCallback(TaskCompletionSource promise, String key) {
        this.promise = promise;
        this.key = key;
    }

    public final void handleResult(Object obj, ParseException exception) {
        ChatMessage.onChatMessagesBeforeDateFetched(promise, key, (HashMap) obj, exception);
    }

    /**
     * Casts throw unless obj is a HashMap and th a ParseException, or null.
     */
    @Override
    public final void done(Object obj, Throwable th) {
        handleResult((HashMap) obj, (ParseException) th);
    }
}
