/*
 * Bolts continuation that, when its chained task completes, passes a captured name, list and
 * completion source with that task to AppUser.cacheUsersAndFetchProfiles, and returns null as its
 * own result.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ChatRoomContinuation implements Continuation {
    private final String name;
    private final List items;
    private final TaskCompletionSource source;

    public ChatRoomContinuation(String name, List items, TaskCompletionSource source) {
        this.name = name;
        this.items = items;
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.cacheUsersAndFetchProfiles(this.name, this.items, this.source, task);
        return null;
    }
}
