/*
 * Parse function callback that stores a completion source and a key. It passes both, the reply
 * cast to HashMap and any ParseException to AppUser.handleMutualFriendsMap.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.HashMap;

public final class HashMapCallback22 implements FunctionCallback<Object> {
    private final TaskCompletionSource completion;
    private final String key;

    public HashMapCallback22(TaskCompletionSource completion, String key) {
        this.completion = completion;
        this.key = key;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        AppUser.handleMutualFriendsMap(this.completion, this.key, (HashMap) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // Only a HashMap, or null, survives this cast, and any other reply type throws
        // ClassCastException before the handler is called.
        handleResult((HashMap) obj, (ParseException) th);
    }
}
