/*
 * Parse function callback that keeps one key and passes it, the result cast to Map and any error
 * to JoinCircleRequest.refreshPendingRequests. Parse calls done(), and handleResult forwards.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class KeyCallback implements FunctionCallback<Object> {
    private final String key;

    public KeyCallback(String key) {
        this.key = key;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        JoinCircleRequest.refreshPendingRequests(this.key, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        handleResult((Map) obj, (ParseException) th);
    }
}
