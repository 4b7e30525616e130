package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

import app.chat.model.CircleModel;

public final class RequestMapCallback implements FunctionCallback {
    private final String key;
    private final CircleModel request;
    private final TaskCompletionSource completion;

    public RequestMapCallback(String key, CircleModel request, TaskCompletionSource completion) {
        this.key = key;
        this.request = request;
        this.completion = completion;
    }

    /**
     * The request captured at construction goes to the handler unchanged, between the key and the
     * completion, with the map result.
     */
    public final void handleResult(Object obj, ParseException parseException) {
        Post.handleCircleMapResult(this.key, this.request, this.completion, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, Throwable th) {
        handleResult((Map) obj, (ParseException) th);
    }
}
