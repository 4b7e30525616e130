package app.chatroom.contentawards;

import c.h_2;
import c.i_2;

import app.ui.users.list.StandardUserAdapter;

import me.velvilio.velvilio.ui.chatroom.content_awards.ContentAwardGiversActivity;

/**
 * Forwards the finished task and this adapter to ContentAwardGiversActivity.onAwardsFetched; then
 * always returns null.
 */
public final class ContentAwardGiversCallback implements h_2 {
    private final StandardUserAdapter presenter;

    public ContentAwardGiversCallback(StandardUserAdapter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        ContentAwardGiversActivity.onAwardsFetched(this.presenter, task);
        return null;
    }
}
