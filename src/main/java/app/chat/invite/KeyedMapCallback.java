package app.chat.invite;

import c.n_2;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

/**
 * Adapts a Parse callback to News.handleLatestNewsResult, keeping the key and callback given at
 * construction.
 */
public final class KeyedMapCallback implements FunctionCallback {
    private final String key;
    private final n_2 callback;

    public KeyedMapCallback(String key, n_2 callback) {
        this.key = key;
        this.callback = callback;
    }

    public final void onResult(Object obj, ParseException parseException) {
        News.handleLatestNewsResult(this.key, this.callback, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, Throwable th) {
        // A Map result and a ParseException or null error are required for these casts.
        onResult((Map) obj, (ParseException) th);
    }
}
