/*
 * Bolts continuation that hands the finished task and its stored completion source to
 * AppUser.completeLogin and returns null to the chain.
 */
package app.chat.invite;

public final class CircleTaskContinuation2 implements bolts.Continuation {
    private final bolts.TaskCompletionSource taskSource;

    public CircleTaskContinuation2(bolts.TaskCompletionSource taskSource) {

        this.taskSource = taskSource;
    }

    @java.lang.Override
    public final java.lang.Object then(bolts.Task task) throws java.lang.Exception {
        AppUser.completeLogin(this.taskSource, task);
        return null;
    }
}
