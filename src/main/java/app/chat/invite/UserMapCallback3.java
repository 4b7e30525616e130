/*
 * Parse function callback that keeps a completion source and a key, and hands them, the reply cast
 * to Map and any ParseException to AppUser.handleMutualFriendsResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

public final class UserMapCallback3 implements FunctionCallback<Object> {
    private final TaskCompletionSource completion;
    private final String key;

    public UserMapCallback3(TaskCompletionSource completion, String key) {
        this.completion = completion;
        this.key = key;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        AppUser.handleMutualFriendsResult(this.completion, this.key, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A reply of another type throws ClassCastException at this cast, while null passes
        // through.
        handleResult((Map) obj, (ParseException) th);
    }
}
