/*
 * Parse cloud-function callback for Poll.fetchPollVotes; done casts the result to List and
 * forwards the flag, the two stored strings and the completion to Poll.handlePollVotesResult in
 * constructor order.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

import bolts.TaskCompletionSource;

public final class PollVotesCallback implements FunctionCallback<Object> {
    private final boolean checkEnabled;
    /**
     * Receives the user id from fetchPollVotes, and the next field receives its cache key; both
     * keep these positions when forwarded.
     */
    private final String sessionKey;
    private final String pollId;
    private final TaskCompletionSource completion;

    public PollVotesCallback(boolean checkEnabled, String sessionKey, String pollId, TaskCompletionSource completion) {
        this.checkEnabled = checkEnabled;
        this.sessionKey = sessionKey;
        this.pollId = pollId;
        this.completion = completion;
    }

    public final void handleResult(Object result, ParseException error) {
        Poll.handlePollVotesResult(checkEnabled, sessionKey, pollId, completion, (List)result, error);
    }

    @Override
    public final void done(Object result, ParseException error) {
        handleResult((List) result, (ParseException) error);
    }
}
