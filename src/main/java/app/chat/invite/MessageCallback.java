/*
 * Parse cloud-function callback that casts the result to News and passes it, with the error, a
 * captured id and a completion source, to News.handleWantToChatResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class MessageCallback implements FunctionCallback<Object> {
    private final String id;
    private final TaskCompletionSource source;

    public MessageCallback(String id, TaskCompletionSource source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-null result of any type other than News throws ClassCastException. A null result
        // passes through unchanged.
        onResult((News) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        News.handleWantToChatResult(this.id, this.source, (News) result, e);
    }
}
