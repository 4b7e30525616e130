/*
 * Parse cloud-function callback that forwards a captured id and completion source, with the result
 * cast to Map and the error, to News.handleMyNewsResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import bolts.TaskCompletionSource;

public final class MapCallback5 implements FunctionCallback<Object> {
    private final String id;
    private final TaskCompletionSource source;

    public MapCallback5(String id, TaskCompletionSource source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A null result passes the cast. Any non-Map value throws ClassCastException before the
        // delegate runs.
        onResult((Map) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        News.handleMyNewsResult(this.id, this.source, (Map) result, e);
    }
}
