/*
 * Keeps an id, a start date, an end date and a completer for a cloud function call. When done
 * fires, it forwards them with the returned map and the error to Post.onNewWallPostsResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Date;
import java.util.Map;

public final class DateRangeCallback implements FunctionCallback<Object> {
    private final Date startDate;
    private final Date endDate;
    private final TaskCompletionSource completer;
    private final String id;

    public DateRangeCallback(String id, Date startDate, Date endDate, TaskCompletionSource completer) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.completer = completer;
    }

    public final void onDateRangeResult(Object obj, ParseException parseException) {
        Post.onNewWallPostsResult(this.id, this.startDate, this.endDate, this.completer, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // Any result type other than Map throws ClassCastException at this cast, before Post is
        // reached; a null result is forwarded as null.
        onDateRangeResult((Map) obj, (ParseException) error);
    }
}
