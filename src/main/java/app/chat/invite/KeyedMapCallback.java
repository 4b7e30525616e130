/*
 * Passes a Parse cloud-function reply, cast to Map, with its error to News.handleLatestNewsResult,
 * adding the key and completion source fixed at construction. The key goes before the callback
 * there, unlike in FriendRequestCallback.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class KeyedMapCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource callback;

    public KeyedMapCallback(String key, TaskCompletionSource callback) {
        this.key = key;
        this.callback = callback;
    }

    public final void onResult(Object obj, ParseException parseException) {
        News.handleLatestNewsResult(this.key, this.callback, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        onResult((Map) obj, (ParseException) th);
    }
}
