package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class KeyMapCallback implements FunctionCallback {
    private final String onKeyMap;
    private final String key;

    public KeyMapCallback(String onKeyMap, String key) {
        this.onKeyMap = onKeyMap;
        this.key = key;
    }

    @Override
    public final void done(Object result, Throwable e) {
        onResult((Map) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        Post.handleKeyMap(this.onKeyMap, this.key, (Map) result, e);
    }
}
