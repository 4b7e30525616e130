/*
 * Parse cloud-function callback that holds a key, a date and a completion source. When the
 * function returns, it hands them, the result as a Map and any ParseException to
 * Circle.handleJoinedCircles. Parse calls done(), which delegates to handleResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Date;
import java.util.Map;

public final class DateMapCallback implements FunctionCallback<Object> {
    private final String key;
    private final Date date;
    private final TaskCompletionSource completion;

    public DateMapCallback(String key, Date date, TaskCompletionSource completion) {
        this.key = key;
        this.date = date;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Circle.handleJoinedCircles(this.key, this.date, this.completion, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // The cast runs before forwarding, so a non-Map reply fails here with ClassCastException
        // instead of reaching the handler.
        handleResult((Map) obj, (ParseException) th);
    }
}
