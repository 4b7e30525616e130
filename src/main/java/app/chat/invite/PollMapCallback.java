package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import c.n_2;

import java.util.Map;

public final class PollMapCallback implements FunctionCallback {
    private final String key;
    private final n_2 completion;

    public PollMapCallback(String key, n_2 completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Post.handlePostMapResult(this.key, this.completion, (Map) obj, parseException);
    }

    /**
     * Null passes both casts unchanged, while a result that is not a Map, or any other Throwable,
     * throws ClassCastException.
     */
    @Override
    public final void done(Object obj, Throwable th) {
        handleResult((Map) obj, (ParseException) th);
    }
}
