/*
 * Shared stateless Bolts continuation that passes the finished task to
 * SendFriendRequestActivity.checkAcceptError and yields null as its own result.
 */
package app.friendrequests.ui;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;

public final class SendFriendRequestContinuation implements Continuation {
	public static final SendFriendRequestContinuation INSTANCE = new SendFriendRequestContinuation();
	
	private SendFriendRequestContinuation() {}
	
	@Override
	public final Object then(Task task) throws Exception {
		SendFriendRequestActivity.checkAcceptError(task);
		return null;
	}
}
