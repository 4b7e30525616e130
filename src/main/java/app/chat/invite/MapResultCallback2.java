/*
 * Keeps a circle id and a completer. When the cloud call finishes, done casts the result to Map
 * and forwards it with the error to Circle.handleCircleFromMap.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class MapResultCallback2 implements FunctionCallback<Object> {
    private final String circleId;
    private final TaskCompletionSource completer;

    public MapResultCallback2(String circleId, TaskCompletionSource completer) {
        this.circleId = circleId;
        this.completer = completer;
    }

    public final void onMapResultDone(Object obj, ParseException parseException) {
        Circle.handleCircleFromMap(this.circleId, this.completer, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result that is not a Map fails this cast with ClassCastException.
        onMapResultDone((Map) obj, (ParseException) error);
    }
}
