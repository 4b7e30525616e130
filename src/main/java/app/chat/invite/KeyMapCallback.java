/*
 * Parse cloud-function callback that keeps two strings, onKeyMap and key. It passes them in that
 * order, with the result cast to Map and the error, to Post.onLinkUpdateResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class KeyMapCallback implements FunctionCallback<Object> {
    private final String onKeyMap;
    private final String key;

    public KeyMapCallback(String onKeyMap, String key) {
        this.onKeyMap = onKeyMap;
        this.key = key;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-Map result throws ClassCastException here, while a null result passes through.
        onResult((Map) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        Post.onLinkUpdateResult(this.onKeyMap, this.key, (Map) result, e);
    }
}
