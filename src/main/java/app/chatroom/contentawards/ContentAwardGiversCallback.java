/*
 * A bolts Continuation that, when its task finishes, passes the adapter it was built with and the
 * finished task to ContentAwardGiversActivity.onAwardsFetched, then returns null as the
 * continuation's result.
 */
package app.chatroom.contentawards;

import bolts.Continuation;
import bolts.Task;

import app.ui.users.list.StandardUserAdapter;

import me.velvilio.velvilio.ui.chatroom.content_awards.ContentAwardGiversActivity;

public final class ContentAwardGiversCallback implements Continuation {
    private final StandardUserAdapter presenter;

    public ContentAwardGiversCallback(StandardUserAdapter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ContentAwardGiversActivity.onAwardsFetched(this.presenter, task);
        return null;
    }
}
