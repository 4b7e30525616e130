/*
 * Parse cloud-function callback that passes a captured list, id and completion source, with the
 * HashMap result and error, to JoinCircleRequest.onRequestsCreated.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.List;

import bolts.TaskCompletionSource;

public final class GroupMapCallback implements FunctionCallback<Object> {
    private final List items;
    private final String id;
    private final TaskCompletionSource source;

    public GroupMapCallback(List items, String id, TaskCompletionSource source) {
        this.items = items;
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-HashMap result throws ClassCastException here. A null result passes through to the
        // delegate.
        onResult((HashMap) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        JoinCircleRequest.onRequestsCreated(this.items, this.id, this.source, (HashMap) result, e);
    }
}
