package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ContactContinuation implements h_2 {
    private final String id;
    private final ServerModelUpdateJob conversation;
    private final Post contact;
    private final n_2 source;

    public ContactContinuation(String id, ServerModelUpdateJob conversation, Post contact, n_2 source) {
        this.id = id;
        this.conversation = conversation;
        this.contact = contact;
        this.source = source;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Post.fetchContactPost(this.id, this.conversation, this.contact, this.source, task);
        return null;
    }
}
