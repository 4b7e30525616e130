/*
 * Builds a post with a poll through the post and poll editors, then votes on it as two users
 * against the test server. A second user votes for one option; the asker votes for the other, and
 * the test checks the stored vote, the voters screen started from the voted option, and the poll
 * screen's view-mode buttons. Last, Clone poll must open a new post on the poll while a saved
 * draft is kept for the next new post, where deleting it leaves no draft. waitFor polls the server
 * and texts reads the text on screen.
 */
package me.velvilio.velvilio.ui.posts.polls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.create_post.CreatePostActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.create_post.poll.CreatePollActivity;

/** A poll made in the poll editor of a new post, then voted on in the poll screen. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    /**
     * Queries the class with the where JSON every 300 ms for up to 15 seconds and returns the
     * first non-empty result; on timeout it returns an empty array, so a length assertion sees
     * zero instead of an exception.
     */
    static JSONArray waitFor(String className, String where) throws Exception {
        JSONArray rows = new JSONArray();
        long end = System.currentTimeMillis() + 15000;
        while (rows.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(300);
            rows = Server.find(className, where);
        }
        return rows;
    }

    /**
     * Depth-first walk that appends each TextView's text and a newline; EditText and Button extend
     * TextView, so their text counts, and other leaf views add nothing.
     */
    static void texts(android.view.View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void pollIsCreatedWithPostAndVoted() throws Exception {
        JSONObject user = Server.createUser(new JSONObject().put("displayName", "Asker")
                .put("languageFilterCodes", new JSONArray().put("en")));
        ParseUser.logIn(user.getString("username"), "secret12");
        Server.await(AppUser.prepareSession());

        CreatePostActivity post = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent().putExtra("ignoreDraft", true)).setup().get();
        post.findViewById(R.id.addPollImageButton).performClick();
        // The poll editor is started for result; the recorded request is kept, so its result can
        // be delivered back by hand.
        ShadowActivity.IntentForResult editorRequest = shadowOf(post).getNextStartedActivityForResult();
        CreatePollActivity editor = Robolectric.buildActivity(CreatePollActivity.class, editorRequest.intent).setup().get();
        String question = "Tea or coffee " + System.nanoTime() + "?";
        ((EditText) editor.findViewById(R.id.pollQuestionEditText)).setText(question);
        editor.findViewById(R.id.addPollOptionsImageButton).performClick();
        RecyclerView options = editor.findViewById(R.id.pollOptionsRecyclerView);
        // A measure spec of 0 is UNSPECIFIED with size 0; measuring and laying out creates the two
        // option rows that getChildAt(0) and getChildAt(1) need.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 1000);
        ((EditText) options.getChildAt(0).findViewById(R.id.pollOptionEditText)).setText("Tea");
        ((EditText) options.getChildAt(1).findViewById(R.id.pollOptionEditText)).setText("Coffee");
        CreatePostTest.pressToolbarItem(editor);
        // Robolectric does not deliver results between activities by itself, so the editor's
        // result code and intent are passed to the post screen with receiveResult.
        shadowOf(post).receiveResult(editorRequest.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Opened again, the editor's Delete button asks first; the poll is kept
        post.findViewById(R.id.editPollImageButton).performClick();
        CreatePollActivity again = Robolectric.buildActivity(CreatePollActivity.class, shadowOf(post).getNextStartedActivityForResult().intent).setup().get();
        again.findViewById(R.id.deleteButton).performClick();
        androidx.appcompat.app.AlertDialog keep = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(true, keep.isShowing());
        keep.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();

        CreatePostTest.pressToolbarItem(post);
        Server.settle(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // If an alert shows after posting, its negative button (-2) is pressed when visible (0 is
        // View.VISIBLE), otherwise the neutral one (-3).
        if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
            androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog;
            alert.getButton(alert.getButton(-2).getVisibility() == 0 ? -2 : -3).performClick();
        }
        JSONArray posts = waitFor("KCPost", new JSONObject().put("poster", new JSONObject().put("__type", "Pointer")
                .put("className", "_User").put("objectId", user.getString("objectId"))).toString());
        // Exactly one post by this user must exist, and it carries a pointer to its poll.
        assertEquals(1, posts.length());
        String postId = posts.getJSONObject(0).getString("objectId");
        String pollId = posts.getJSONObject(0).getJSONObject("poll").getString("objectId");
        JSONObject poll = Server.rest("GET", "classes/KCPoll/" + pollId, null);
        assertEquals(question, poll.getString("question"));
        Server.settle(500);

        // Another user, who has not voted, sees no Clone poll button; they vote for Tea
        String askerSession = ParseUser.getCurrentUser().getSessionToken();
        ParseUser.become(Server.createUser(null).getString("sessionToken"));
        Server.await(AppUser.prepareSession());
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(postId));
        PollActivity other = Robolectric.buildActivity(PollActivity.class, new Intent().putExtra("postId", postId)).setup().get();
        Server.settle(1000);
        RecyclerView otherList = other.findViewById(R.id.singlePollRecyclerView);
        otherList.measure(0, 0);
        otherList.layout(0, 0, 1000, 3000);
        assertEquals(android.view.View.GONE, otherList.findViewById(R.id.clonePollButton).getVisibility());
        // Adapter position 1 is picked, and the list is laid out again before the vote button is
        // looked up.
        otherList.findViewHolderForAdapterPosition(1).itemView.performClick();
        otherList.layout(0, 0, 1000, 3000);
        otherList.findViewById(R.id.voteButton).performClick();
        // Any vote on the poll appearing shows the other user's vote was stored before switching
        // back.
        waitFor("KCPollVote", new JSONObject().put("poll", new JSONObject().put("__type", "Pointer")
                .put("className", "KCPoll").put("objectId", pollId)).toString());
        ParseUser.become(askerSession);
        Server.await(AppUser.prepareSession());

        // The poll screen: pick the first option, vote
        PollActivity screen = Robolectric.buildActivity(PollActivity.class, new Intent().putExtra("postId", postId)).setup().get();
        Server.settle(1000);
        RecyclerView list = screen.findViewById(R.id.singlePollRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Position 2 is picked, and the stored vote must be options index 1, Coffee: adapter
        // positions run one above the options array, with 1 for index 0 (Tea) and 2 for index 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.layout(0, 0, 1000, 3000);
        list.findViewById(R.id.voteButton).performClick();
        // Filtering on both poll and voter selects only the asker's vote, leaving out the other
        // user's.
        JSONArray votes = waitFor("KCPollVote", new JSONObject().put("poll", new JSONObject().put("__type", "Pointer")
                .put("className", "KCPoll").put("objectId", pollId)).put("voter", new JSONObject().put("__type", "Pointer")
                .put("className", "_User").put("objectId", user.getString("objectId"))).toString());
        assertEquals(1, votes.length());
        String coffeeId = poll.getJSONArray("options").getJSONObject(1).getString("objectId");
        assertEquals(coffeeId, votes.getJSONObject(0).getJSONArray("votes").getJSONObject(0).getString("objectId"));

        // The voted option's voters: the current user
        Server.settle(500);
        // Drains the intents recorded earlier, so the next getNextStartedActivity returns the one
        // started by the tap below.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the screens started before
        }
        list.layout(0, 0, 1000, 3000);
        // After voting, a tap on the voted option must start PollOptionVotersActivity, with
        // voterIds holding only the asker's id.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent votersIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PollOptionVotersActivity.class.getName(), votersIntent.getComponent().getClassName());
        assertEquals(java.util.Collections.singletonList(user.getString("objectId")), votersIntent.getStringArrayListExtra("voterIds"));
        PollOptionVotersActivity voters = Robolectric.buildActivity(PollOptionVotersActivity.class, votersIntent).setup().get();
        // The voters screen stays open with the ids it was given.
        assertEquals(false, voters.isFinishing());
        RecyclerView rows = voters.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        StringBuilder shown = new StringBuilder();
        texts(rows, shown);
        org.junit.Assert.assertTrue(shown.toString(), shown.toString().contains("Asker"));
        // The other user, who voted for Tea, is counted as such
        org.junit.Assert.assertTrue(shown.toString(), shown.toString().contains("1 person voted for another option"));

        // The footer's buttons step between the voters and the overall votes
        list.findViewById(R.id.overallVotesButton).performClick();
        // Each footer button switches the poll screen's viewMode: overall votes, then friends and
        // me, which maps to COMPLETE_VOTES.
        assertEquals(app.poll.ui.PollDataState.OVERALL_VOTES, screen.viewMode);
        list.findViewById(R.id.friendsAndMeVotesButton).performClick();
        assertEquals(app.poll.ui.PollDataState.COMPLETE_VOTES, screen.viewMode);

        // With a draft saved, "Clone poll" opens the create-post screen on the poll, not on the draft
        CreatePostActivity drafting = Robolectric.buildActivity(CreatePostActivity.class, new Intent()).setup().get();
        String draftWords = "Half a thought " + System.nanoTime();
        ((EditText) drafting.findViewById(R.id.wordsEditText)).setText(draftWords);
        // The next new post below finds these words, so leaving with the positive button keeps the
        // draft.
        CreatePostTest.leave(drafting, androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        list.layout(0, 0, 1000, 3000);
        list.findViewById(R.id.clonePollButton).performClick();
        CreatePostActivity clone = Robolectric.buildActivity(CreatePostActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(question, ((android.widget.TextView) clone.findViewById(R.id.pollQuestionTextView)).getText().toString());
        assertEquals(android.view.View.VISIBLE, clone.findViewById(R.id.pollSectionLinearLayout).getVisibility());
        // The clone's words field is empty, so the draft's text was not loaded into it.
        assertEquals("", ((EditText) clone.findViewById(R.id.wordsEditText)).getText().toString());
        // The draft is kept for the next new post; deleted there, it leaves nothing behind
        CreatePostActivity next = Robolectric.buildActivity(CreatePostActivity.class, new Intent()).setup().get();
        assertEquals(draftWords, ((EditText) next.findViewById(R.id.wordsEditText)).getText().toString());
        // Leaving with the negative button deletes the draft, after which findCurrentDraft finds
        // none in Realm.
        CreatePostTest.leave(next, androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE);
        assertEquals(null, app.core.main.model.realm.PostDraft.findCurrentDraft(me.velvilio.velvilio.VelvilioApp.instance.getRealm()));
    }
}
