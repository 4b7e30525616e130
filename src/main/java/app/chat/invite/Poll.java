/*
 * Parse model for a poll that also serves as a CircleBundle, plus static calls that load votes and
 * cast a vote through cloud functions. createPoll builds a poll from a question and option texts
 * without saving it; the CircleBundle getters read poll fields under other names. fetchPollVotes
 * and votePoll capture the current user id, call the cloud function and return a
 * TaskCompletionSource task that their handlers complete, turning errors into ParseError. A
 * successful vote completes only after the poll inside it has been saved through Post.saveAsync
 * and PollVoteTask.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import android.content.res.Resources;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.realm.Post;
import j.b.a.h.cache.FetchTimeCache;
import app.model2.CircleBundle;
import bolts.Task;
import bolts.TaskCompletionSource;
import app.outline.ToStringHelper;
import app.parse.cache.ChatInviteCache;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

@ParseClassName("KCPoll")
public class Poll extends ParseObject implements CircleBundle {
    public Poll() {
        super("_Automatic");
    }

    public static Poll createPoll(String question, List<String> options, boolean allowMultipleSelection, boolean isAnonymous) {
        Poll pollQuestion = ParseObject.create(Poll.class);

        pollQuestion.put("question", question);

        List<KCPollOption> pollOptions = new ArrayList<>();
        for (String option : options) {
            pollOptions.add(KCPollOption.create(option));
        }

        pollQuestion.put("options", pollOptions);

        // Multiple selection only applies when there is more than one option
        allowMultipleSelection = allowMultipleSelection && pollQuestion.getUsers().size() > 1;

        // For example, a request for multiple selection with one option is stored as false; with
        // two options it stays true.
        pollQuestion.put("allowMultipleSelection", allowMultipleSelection);
        pollQuestion.put("isAnonymous", isAnonymous);

        return pollQuestion;
    }

    /**
     * The CircleBundle getters map onto poll fields: pinned means anonymous, users are the
     * options, editable means multiple selection is allowed, size is the overall voter count, and
     * the bundle name is the question.
     */
    @Override
    public boolean isPinned() {
        return getBoolean("isAnonymous");
    }

    @Override
    public List<KCPollOption> getUsers() {
        return getList("options");
    }

    @Override
    public boolean isEditable() {
        return getBoolean("allowMultipleSelection");
    }

    @Override
    public int getSize() {
        return getInt("overallVotersCount");
    }

    @Override
    public String getBundleName() {
        return getString("question");
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public static Task<List<KCPollVote>> fetchPollVotes(String pollId, boolean isAnonymous, String sessionKey, boolean checkEnabled) {
        final TaskCompletionSource<List<KCPollVote>> completion = new TaskCompletionSource<>();

        final String myId = AppUser.getCurrentUserId();

        Map<String, Object> params = ToStringHelper.mapOf("pollId", pollId);
        params.put("isAnonymous", isAnonymous);

        ParseCloud.callFunctionInBackground("getPollVotesWithPollId_v2", params, new PollVotesCallback(checkEnabled, myId, sessionKey, completion));

        return completion.getTask();
    }

    public static void handlePollVotesResult(boolean checkEnabled, String myId, String sessionKey, TaskCompletionSource<List<KCPollVote>> completion, List votes, ParseException error) {
        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, AppUser.isCurrentUser(myId));
            completion.setError(error2);
            return;
        }

        // A null vote list becomes an empty list, so neither the caller nor the cache receives
        // null.
        if (votes == null) {
            votes = new ArrayList<>();
        }

        // The list and the current time are stored under the same sessionKey, so the fetch-time
        // entry dates the cached votes; nothing is stored when the flag is off or the user changed
        // during the call.
        if (checkEnabled && AppUser.isCurrentUser(myId)) {
            ChatInviteCache.getInstance().put(sessionKey, votes);
            FetchTimeCache.getStarFetchTimes().put(sessionKey, new Date());
        }

        completion.setResult(votes);
    }

    public static Task<KCPollVote> votePoll(String pollId, List<String> selectedOptionIds, boolean isAnonymous, boolean currentUserNotJoined, boolean omitJoinedUsers, int numberOfJoinedUsers) {
        final TaskCompletionSource<KCPollVote> completion = new TaskCompletionSource<>();

        final String myId = AppUser.getCurrentUserId();

        Map<String, Object> params = new HashMap<>();

        params.put("pollId", pollId);
        params.put("selectedPollOptionIds", selectedOptionIds);

        // currentUserNotJoined is sent only for non-anonymous polls, and only when true; pollId
        // and the option ids above are always sent.
        if (!isAnonymous) {
            boolean notJoined = currentUserNotJoined;
            if (notJoined) {
                params.put("currentUserNotJoined", true);
            }
        }

        if (!omitJoinedUsers) {
            Resources resources = VelvilioApp.instance.getResources();
            int minimumJoinedUsers;

            // The minimum comes from integer resources, and for a non-anonymous poll a voter who
            // has not joined lowers it by one. For example, if that resource were 5, a non-joined
            // voter needs 4 joined users and a joined voter 5 before numberOfJoinedUsers is sent;
            // below the minimum the key is left out.
            if (isAnonymous) {
                minimumJoinedUsers = resources.getInteger(R.integer.KCCuratedPostMinimumJoinedUsersWithAnonymousPoll);
            } else {
                if (currentUserNotJoined) {
                    minimumJoinedUsers = resources.getInteger(R.integer.KCCuratedPostMinimumJoinedUsersWithoutConsideringPoll) - 1;
                } else {
                    minimumJoinedUsers = resources.getInteger(R.integer.KCCuratedPostMinimumJoinedUsersWithoutConsideringPoll);
                }
            }

            if (numberOfJoinedUsers >= minimumJoinedUsers) {
                params.put("numberOfJoinedUsers", numberOfJoinedUsers);
            }
        }

        ParseCloud.callFunctionInBackground("votePoll_v2", params, (FunctionCallback<Map>) (result, e) -> handleVoteResult(myId, completion, result, e));

        return completion.getTask();
    }

    public static void handleVoteResult(String myId, TaskCompletionSource<KCPollVote> completion, Map map, ParseException error) {
        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, AppUser.isCurrentUser(myId));
            completion.setError(error2);
            return;
        }

        KCPollVote pollVote = (KCPollVote)map.get("pollVote");

        // A missing vote, or one whose data is not loaded, is reported as a ParseException with
        // code -1 wrapped in ParseError.
        if (pollVote == null || !pollVote.isDataAvailable()) {
            error = new ParseException(-1, "Poll vote exception.");
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, AppUser.isCurrentUser(myId));
            completion.setError(error2);
            return;
        }

        Poll pollQuestion = (Poll)pollVote.getParseObject("poll");

        // The vote's poll is saved first, and PollVoteTask then runs on the UI thread executor, so
        // callers receive the vote only after that save finishes.
        Post.saveAsync(pollQuestion, myId).continueWith(new PollVoteTask(completion, pollVote), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The task argument is not read, so the completion gets the vote whatever the save outcome;
     * null is returned for the continuation.
     */
    public static Void handleVoteSaved(TaskCompletionSource<KCPollVote> completion, KCPollVote vote, Task task) throws Exception {
        completion.setResult(vote);
        return null;
    }
}
