package app.chat.message;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Relays the result and error to ChatMessage.onDirectChatMessagesFetched with the stored
 * promise and key.
 */
public final class ParseMapCallback implements FunctionCallback<Object> {
    private final TaskCompletionSource promise;
    private final String key;

    public ParseMapCallback(TaskCompletionSource promise, String key) {
        this.promise = promise;
        this.key = key;
    }

    public final void handleResult(Object obj, ParseException exception) {
        ChatMessage.onDirectChatMessagesFetched(promise, key, (HashMap) obj, exception);
    }

    /**
     * Casts throw unless obj is a HashMap, or null.
     */
    @Override
    public final void done(Object obj, ParseException th) {
        handleResult((HashMap) obj, th);
    }
}
