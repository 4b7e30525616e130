/*
 * Parse cloud-function callback that casts the returned object to Post and passes it, with the
 * error, a captured id, ServerModelUpdateJob and completion source, to Post.onMuteStatusResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.TaskCompletionSource;

public final class ConversationObjectCallback implements FunctionCallback<Object> {
    private final String id;
    private final ServerModelUpdateJob conversation;
    private final TaskCompletionSource source;

    public ConversationObjectCallback(String id, ServerModelUpdateJob conversation, TaskCompletionSource source) {
        this.id = id;
        this.conversation = conversation;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-null result of any type other than Post throws ClassCastException here. A null
        // result, paired with a non-null error, still reaches the delegate.
        onResult((Post) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        Post.onMuteStatusResult(this.id, this.conversation, this.source, (Post) result, e);
    }
}
