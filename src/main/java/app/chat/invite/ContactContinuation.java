/*
 * Bolts continuation that holds an id, a ServerModelUpdateJob, a Post and a completion source
 * until its chained task completes, then passes all four and that task to Post.finishQuitPostChat.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ContactContinuation implements Continuation {
    private final String id;
    private final ServerModelUpdateJob conversation;
    private final Post contact;
    private final TaskCompletionSource source;

    public ContactContinuation(String id, ServerModelUpdateJob conversation, Post contact, TaskCompletionSource source) {
        this.id = id;
        this.conversation = conversation;
        this.contact = contact;
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishQuitPostChat(this.id, this.conversation, this.contact, this.source, task);
        // The source is never completed here, so anyone waiting on it depends on the delegate;
        // null becomes this continuation's own task result.
        return null;
    }
}
