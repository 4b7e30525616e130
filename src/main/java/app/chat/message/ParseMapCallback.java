package app.chat.message;

import c.n_2;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Relays the result and error to ChatMessage.onChatMessagesBeforeDateFetched with the stored
 * promise and key.
 */
public final class ParseMapCallback implements FunctionCallback {
    private final n_2 promise;
    private final String key;

    public ParseMapCallback(n_2 promise, String key) {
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
