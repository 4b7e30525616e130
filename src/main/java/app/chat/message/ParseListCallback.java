/*
 * Parse cloud-function callback that forwards the result list and any error to
 * ChatMessage.onChatMessagesFetched. It passes along the promise, key, name and text captured at
 * construction.
 */
package app.chat.message;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

public final class ParseListCallback implements FunctionCallback<Object> {
    private final TaskCompletionSource promise;
    private final String key;
    private final String name;
    private final String text;

    public ParseListCallback(TaskCompletionSource promise, String key, String name, String text) {
        this.promise = promise;
        this.key = key;
        this.name = name;
        this.text = text;
    }

    /**
     * Makes no calls on the list, so a null result goes on to onChatMessagesFetched as it is.
     */
    public final void handleResult(Object obj, ParseException exception) {
        ChatMessage.onChatMessagesFetched(promise, key, name, text, (List) obj, exception);
    }

    /**
     * Casts throw unless obj is a List, or null.
     */
    @Override
    public final void done(Object obj, ParseException th) {
        handleResult((List) obj, th);
    }
}
