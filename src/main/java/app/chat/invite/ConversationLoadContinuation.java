package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ConversationLoadContinuation implements h_2 {
    private final ServerModelUpdateJob conversation;
    private final n_2 source;

    public ConversationLoadContinuation(ServerModelUpdateJob conversation, n_2 source) {
        this.conversation = conversation;
        this.source = source;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Post.fetchConversation(this.conversation, this.source, task);
        return null;
    }
}
