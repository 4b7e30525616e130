/*
 * Parse cloud-function callback that captures an id, a boolean flag, a text string and a
 * completion source. It forwards them, with the result cast to Map and the error, to
 * AppUser.handleBlockUserResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import bolts.TaskCompletionSource;

public final class TextMapCallback implements FunctionCallback<Object> {
    private final String id;
    private final boolean flag;
    private final String text;
    private final TaskCompletionSource source;

    public TextMapCallback(String id, boolean flag, String text, TaskCompletionSource source) {
        this.id = id;
        this.flag = flag;
        this.text = text;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-Map result throws ClassCastException here, and a null result passes through to the
        // delegate.
        onResult((Map) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        AppUser.handleBlockUserResult(this.id, this.flag, this.text, this.source, (Map) result, e);
    }
}
