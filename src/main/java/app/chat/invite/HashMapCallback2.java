/*
 * Parse function callback that keeps a key plus skip and limit integers. On completion it forwards
 * them, the result cast to HashMap and any error to Post.onJoinedPostsResult. The class holds no
 * completion source of its own.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public final class HashMapCallback2 implements FunctionCallback<Object> {
    private final String key;
    private final int skip;
    private final int limit;

    public HashMapCallback2(String key, int skip, int limit) {
        this.key = key;
        this.skip = skip;
        this.limit = limit;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.onJoinedPostsResult(this.key, this.skip, this.limit, (HashMap) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A reply that is a Map but not a HashMap fails this cast.
        handleResult((HashMap) obj, (ParseException) th);
    }
}
