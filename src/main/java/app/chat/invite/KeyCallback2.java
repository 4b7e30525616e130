/*
 * Parse function callback holding a user id. When the cloud function returns, it hands that id,
 * the reply as a Map and any ParseException to Post.onPostPollResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class KeyCallback2 implements FunctionCallback<Object> {
    private final String userId;

    public KeyCallback2(String userId) {
        this.userId = userId;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.onPostPollResult(this.userId, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A non-Map reply throws ClassCastException here.
        handleResult((Map) obj, (ParseException) th);
    }
}
