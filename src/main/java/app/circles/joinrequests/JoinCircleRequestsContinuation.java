/*
 * Stateless Bolts continuation, shared through INSTANCE, that hands a finished task to
 * AbstractJoinCircleRequestsActivity.showErrorIfFailed and yields null as its result.
 */
package app.circles.joinrequests;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.circles.join_circle_requests.AbstractJoinCircleRequestsActivity;

public final class JoinCircleRequestsContinuation implements Continuation {
    public static final JoinCircleRequestsContinuation INSTANCE = new JoinCircleRequestsContinuation();

    private JoinCircleRequestsContinuation() {
    }

    @Override
    public final Object then(Task task) throws Exception {
        AbstractJoinCircleRequestsActivity.showErrorIfFailed(task);
        // A chained task therefore receives no value from this step.
        return null;
    }
}
