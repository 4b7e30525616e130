/*
 * Bolts continuation that Poll.handleVoteResult chains after saving the voted poll; it passes the
 * stored completion source, the vote and the finished task to Poll.handleVoteSaved.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class PollVoteTask implements Continuation {
    private final TaskCompletionSource completion;
    private final KCPollVote vote;

    public PollVoteTask(TaskCompletionSource completion, KCPollVote vote) {
        this.completion = completion;
        this.vote = vote;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Poll.handleVoteSaved(completion, vote, task);
        return null;
    }
}
