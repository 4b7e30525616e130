/*
 * Stores a job, a user id, a friend id and a completer. When done fires, it passes them, the
 * untyped result and any error to AppUser.handleUnfriendResult.
 */
package app.chat.invite;

import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

public final class ProfileCallback implements FunctionCallback<Object> {
    private final String userId;
    private final TaskCompletionSource completer;
    private final String friendId;
    private final ServerModelUpdateJob job;

    public ProfileCallback(ServerModelUpdateJob job, String userId, String friendId, TaskCompletionSource completer) {
        this.job = job;
        this.userId = userId;
        this.friendId = friendId;
        this.completer = completer;
    }

    public final void onProfileResult(Object obj, ParseException parseException) {
        AppUser.handleUnfriendResult(this.job, this.userId, this.friendId, this.completer, obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // The result is passed without a cast, so no result type is rejected here.
        onProfileResult(obj, (ParseException) error);
    }
}
