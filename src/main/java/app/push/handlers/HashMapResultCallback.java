/*
 * Adapts a Parse cloud function callback to the owning RealtimeManager's onAuthorized, casting the
 * result to HashMap. A non-null result of another type fails that cast before onAuthorized runs,
 * while a null result passes through.
 */
package app.push.handlers;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public final class HashMapResultCallback implements FunctionCallback<Object> {
    private final RealtimeManager owner;

    public HashMapResultCallback(RealtimeManager owner) {
        this.owner = owner;
    }

    public final void handleResult(Object result, ParseException exception) {
        owner.onAuthorized((HashMap) result, exception);
    }

    @Override
    public final void done(Object object, ParseException throwable) {
        handleResult((HashMap) object, throwable);
    }
}
