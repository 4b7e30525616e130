/*
 * Parse cloud-function callback that forwards a captured id, with the result cast to HashMap and
 * the error, to UserTipsObject.onUserTipsFetched. It completes no task source.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public final class IdMapCallback implements FunctionCallback<Object> {
    private final String id;

    public IdMapCallback(String id) {
        this.id = id;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-HashMap result throws ClassCastException here, while a null result passes through.
        onResult((HashMap) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        UserTipsObject.onUserTipsFetched(this.id, (HashMap) result, e);
    }
}
