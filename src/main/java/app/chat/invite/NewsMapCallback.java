/*
 * Parse cloud-function callback holding two strings and a completion source; done casts the result
 * to Map and, through handleResult, passes the key, target, completion, map and error to
 * AppUser.handleMutualFriendIds.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import bolts.TaskCompletionSource;

public final class NewsMapCallback implements FunctionCallback<Object> {
    private final String key;
    private final String target;
    private final TaskCompletionSource completion;

    public NewsMapCallback(String key, String target, TaskCompletionSource completion) {
        this.key = key;
        this.target = target;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        AppUser.handleMutualFriendIds(key, target, completion, (Map)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        handleResult((Map) result, (ParseException) error);
    }
}
