/*
 * Shared stateless Bolts continuation that hands the finished task to
 * FriendRequestsActivity.onAcceptCompleted and yields null as its own result.
 */
package app.friendrequests.ui;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.users.friend_requests.FriendRequestsActivity;

public final class FriendRequestsContinuation implements Continuation {
	public static final FriendRequestsContinuation INSTANCE = new FriendRequestsContinuation();
	
	private FriendRequestsContinuation() {}
	
	@Override
	public final Object then(Task task) throws Exception {
		FriendRequestsActivity.onAcceptCompleted(task);
		return null;
	}
}
