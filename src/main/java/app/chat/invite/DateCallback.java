/*
 * Parse cloud-function callback that keeps an int count, a key, a date and a phone number. It
 * forwards them, together with the function's result cast to Map and any error, to
 * ChatMessage.onChatMessagesForTaskFetched. done() is the entry point Parse calls, and
 * handleResult does the forwarding.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Date;
import java.util.Map;

public final class DateCallback implements FunctionCallback<Object> {
    private final int count;
    private final String key;
    private final Date date;
    private final String phoneNumber;

    public DateCallback(int count, String key, Date date, String phoneNumber) {
        this.count = count;
        this.key = key;
        this.date = date;
        this.phoneNumber = phoneNumber;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        ChatMessage.onChatMessagesForTaskFetched(this.count, this.key, this.date, this.phoneNumber, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A result that is not a Map throws ClassCastException here before the handler runs, while
        // a null result passes through as null.
        handleResult((Map) obj, (ParseException) th);
    }
}
