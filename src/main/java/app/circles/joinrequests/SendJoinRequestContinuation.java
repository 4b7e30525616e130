/*
 * Stateless Bolts continuation, shared through INSTANCE, that hands a finished task to
 * SendJoinCircleRequestActivity.handleSendError and yields null.
 */
package app.circles.joinrequests;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.circles.join_circle_requests.SendJoinCircleRequestActivity;

public final class SendJoinRequestContinuation implements Continuation {
    public static final SendJoinRequestContinuation INSTANCE = new SendJoinRequestContinuation();

    private SendJoinRequestContinuation() {
    }

    @Override
    public final Object then(Task task) throws Exception {
        SendJoinCircleRequestActivity.handleSendError(task);
        // A chained task receives no value from this step.
        return null;
    }
}
