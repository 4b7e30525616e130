/*
 * Parse cloud-function callback that casts the result to the Map interface, so any map
 * implementation passes. It forwards the result, the error and a captured id to
 * UserTipsObject.onUserTipsLoaded.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class IdMapCallbackAlt implements FunctionCallback<Object> {
    private final String id;

    public IdMapCallbackAlt(String id) {
        this.id = id;
    }

    @Override
    public final void done(Object result, ParseException e) {
        onResult((Map) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        UserTipsObject.onUserTipsLoaded(this.id, (Map) result, e);
    }
}
