/*
 * Pairs a user id with a ServerModelUpdateJob. When done fires, the result is cast to List and
 * handed, with the error, to FriendRequest.markRequestsHandled.
 */
package app.chat.invite;

import j.b.a.h.cache.ServerModelUpdateJob;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

public final class ListCallback2 implements FunctionCallback<Object> {
    private final String userId;
    private final ServerModelUpdateJob job;

    public ListCallback2(String userId, ServerModelUpdateJob job) {
        this.userId = userId;
        this.job = job;
    }

    public final void onListResult(Object obj, ParseException parseException) {
        FriendRequest.markRequestsHandled(this.userId, this.job, (List) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result of another type fails the List cast here with ClassCastException.
        onListResult((List) obj, (ParseException) error);
    }
}
