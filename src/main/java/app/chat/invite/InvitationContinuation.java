/*
 * Continuation that, once its chained task completes, passes a captured completion source, a
 * KCSignUpInvite and that task to KCSignUpInvite.completeWithInvite. It returns null and leaves
 * the source for the delegate to settle.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class InvitationContinuation implements Continuation {
    private final TaskCompletionSource source;
    private final KCSignUpInvite invitation;

    public InvitationContinuation(TaskCompletionSource source, KCSignUpInvite invitation) {
        this.source = source;
        this.invitation = invitation;
    }

    @Override
    public final Object then(Task task) throws Exception {
        KCSignUpInvite.completeWithInvite(this.source, this.invitation, task);
        return null;
    }
}
