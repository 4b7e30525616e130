/*
 * Parse function callback that stores a key and a completion source. It forwards them, the reply
 * cast to Map and any ParseException to Poll.handleVoteResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

public final class UserMapCallback2 implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public UserMapCallback2(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Poll.handleVoteResult(this.key, this.completion, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // Any reply that is neither a Map nor null throws ClassCastException here before the
        // handler runs.
        handleResult((Map) obj, (ParseException) th);
    }
}
