/*
 * Remembers the limit, since-date and user id of a message fetch. When the SDK calls done, it
 * passes them with the map result and any error to ChatMessage.onChatMessagesSinceDateFetched.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Date;
import java.util.Map;

public final class DateMapCallback2 implements FunctionCallback<Object> {
    private final int limit;
    private final Date sinceDate;
    private final String userId;
    private final TaskCompletionSource completer;

    public DateMapCallback2(int limit, Date sinceDate, String userId, TaskCompletionSource completer) {
        this.limit = limit;
        this.sinceDate = sinceDate;
        this.userId = userId;
        this.completer = completer;
    }

    public final void onDateMapResult(Object obj, ParseException parseException) {
        ChatMessage.onChatMessagesSinceDateFetched(this.limit, this.sinceDate, this.userId, this.completer, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result that is not a Map throws ClassCastException here; null is passed on unchanged.
        onDateMapResult((Map) obj, (ParseException) error);
    }
}
