/*
 * Parse cloud-function callback that captures an id, two ServerModelUpdateJob instances and a
 * completion source. It forwards them, together with the result cast to Post and the error, to
 * Post.onLockAndHiddenResult.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.TaskCompletionSource;

public final class ConversationPairCallback implements FunctionCallback<Object> {
    private final String id;
    private final ServerModelUpdateJob conversation;
    private final ServerModelUpdateJob otherConversation;
    private final TaskCompletionSource source;

    public ConversationPairCallback(String id, ServerModelUpdateJob conversation, ServerModelUpdateJob otherConversation, TaskCompletionSource source) {
        this.id = id;
        // The two jobs are kept as separate fields and passed in constructor order, so swapping
        // the arguments at construction swaps them in the delegate call.
        this.conversation = conversation;
        this.otherConversation = otherConversation;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        onResult((Post) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        Post.onLockAndHiddenResult(this.id, this.conversation, this.otherConversation, this.source, (Post) result, e);
    }
}
