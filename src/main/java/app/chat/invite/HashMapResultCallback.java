/*
 * Keeps a circle id and a completer. When the cloud function returns, it forwards the result, cast
 * to HashMap, and the error to Circle.handleCircleFromHashMap.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public final class HashMapResultCallback implements FunctionCallback<Object> {
    private final String circleId;
    private final TaskCompletionSource completer;

    public HashMapResultCallback(String circleId, TaskCompletionSource completer) {
        this.circleId = circleId;
        this.completer = completer;
    }

    public final void onCircleHashMapResult(Object obj, ParseException parseException) {
        Circle.handleCircleFromHashMap(this.circleId, this.completer, (HashMap) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result that is not a HashMap raises ClassCastException at this cast; null passes
        // through.
        onCircleHashMapResult((HashMap) obj, (ParseException) error);
    }
}
