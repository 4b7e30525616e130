package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class InvitationContinuation implements h_2 {
    private final n_2 source;
    private final KCSignUpInvite invitation;

    public InvitationContinuation(n_2 source, KCSignUpInvite invitation) {
        this.source = source;
        this.invitation = invitation;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        KCSignUpInvite.completeWithInvite(this.source, this.invitation, task);
        return null;
    }
}
