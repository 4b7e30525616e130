/*
 * Lists who voted for one poll option and who did not, using ids passed in the launching intent,
 * as section labels followed by user rows. onCreate closes the screen early when an extra is
 * missing or the post or its bundle is not loaded. Otherwise it builds votersRows, hands it to the
 * adapter along with friend-request data, and registers a local broadcast receiver that onDestroy
 * unregisters. Tapping a user row opens that profile, and tapping a label opens a chat for the
 * post that mentions that section's users.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.model2.Member;
import app.model2.Post;
import app.model2.User;
import app.data.realm.FriendRequestList;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.poll.ui.PollOptionVotersAdapter;
import app.poll.ui.PollOptionVotersReceiver;
import app.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class PollOptionVotersActivity extends BaseActivity.NavToolbarActivity implements PositionCallback
{
    public String    postId;
    public Post      post;
    /**
     * Holds the bundle member whose object id equals the intent's pollOptionId. It stays null when
     * no member matches and is passed to the adapter as it is.
     */
    public Member    pollOption;
    public ArrayList<String> voterIds;
    public ArrayList<String> nonVoterIds;

    public PollOptionVotersAdapter adapter;
    /**
     * Rows in display order. A String item with type 0 is a section label and a User item with
     * type 2 is a person. onPositionSelected indexes this list directly by adapter position.
     */
    public final List<ItemRef> votersRows = new ArrayList<>();

    public BroadcastReceiver updateReceiver;

    /**
     * Appends one user row per id, in the given order and without checking the lookup result;
     * duplicate ids give duplicate rows.
     */
    public final void addVoters(List<String> voterIds)
    {
        for(String voterId : voterIds) {

            User voter;
            voter = AppUtils.findUserById(voterId, null);
            votersRows.add(new ItemRef(voter, 2));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        postId = intent.getStringExtra("postId");
        String pollOptionId = intent.getStringExtra("pollOptionId");
        voterIds = intent.getStringArrayListExtra("voterIds");
        nonVoterIds = intent.getStringArrayListExtra("nonVoterIds");

        // All four extras are required. A missing one closes the screen before any layout is set.
        if(postId == null || pollOptionId == null || voterIds == null || nonVoterIds == null) {

            finish();
            return;
        }

        post = AppUtils.findPostById(postId, (Realm) null);

        // The bundle is needed because the poll option is looked up among its users below.
        if(!AppUtils.isPostLoaded(post) || post.getBundle() == null) {

            finish();
            return;
        }

        setContentView(R.layout.activity_generic_navigation_recycler_view);
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._Polls_Voters);

        for(Member member : post.getBundle().getUsers()) {

            // Stops at the first member with a matching id.
            if(member.getObjectId().equals(pollOptionId)) {

                pollOption = member;
                break;
            }
        }

        Resources resources = getResources();

        // Add "Voters" Section Header
        boolean hasVoted = voterIds.contains(AppUser.getCurrentUserId());
        // This is false only when the current user is the sole voter. For example, [me] gives
        // false, while [me, x] and [] both give true.
        boolean hasOtherVoters = !hasVoted || voterIds.size() > 1;
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        String voters = resources.getQuantityString(R.plurals._Polls_UsersWhoVoted, voterIds.size(), voterIds.size());
        // The voters label is always row 0, even when nobody voted, and onPositionSelected relies
        // on that.
        votersRows.add(new ItemRef(voters, 0));
        addVoters(voterIds);

        boolean hasOtherNonVoters = false;
        // The non-voters label and its rows are added only for a non-empty list, so the label sits
        // at position 1 plus the number of voters.
        if(!nonVoterIds.isEmpty()) {

            // Add "Non-Voters" Section Header and append non-voters at the end
            boolean didNotVote = !nonVoterIds.contains(AppUser.getCurrentUserId());
            // Mirrors the voter check: this is false only when the current user is the only
            // non-voter.
            hasOtherNonVoters = didNotVote || nonVoterIds.size() > 1;
            String nonVoters = resources.getQuantityString(R.plurals._Polls_UsersWhoDidNotVote, nonVoterIds.size(), nonVoterIds.size());
            votersRows.add(new ItemRef(nonVoters, 0));
            addVoters(nonVoterIds);
        }

        FriendRequestList friendRequestList = FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        adapter = new PollOptionVotersAdapter(post, pollOption, votersRows, hasOtherVoters, hasOtherNonVoters, friendRequestList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f, true, false));

        // Disable change animations
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // With change animations off, rows updated in place are redrawn without the change
        // animation.
        if(animator instanceof SimpleItemAnimator) {

            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // Listen for friend, post and circle updates
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        filter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));
        filter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));

        // The receiver is created once per instance and registered for all four actions. onDestroy
        // must unregister this same object.
        if(updateReceiver == null) {

            updateReceiver = new PollOptionVotersReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebinding every row on resume picks up any changes made while another screen was in
        // front.
        adapter.notifyDataSetChanged();
    }

    // ==============================================================
    // region PositionCallback
    // ==============================================================

    @Override
    public void onPositionSelected(int position)
    {
        // The item is either a User for a person row or a String for a label.
        Object profileOrLabel = votersRows.get(position).item;
        if(profileOrLabel instanceof User) {

            User voter = (User) profileOrLabel;
            UserProfileActivity.start(this, voter.getObjectId(), 704, postId);
            AnalyticsTracker.trackEnterUserProfile(voter, 704, postId);
        }
        else {

            // Position 0 is the voters label. Any other label position must be the non-voters
            // label, since only two labels are ever added.
            ArrayList<String> voters = position == 0 ? this.voterIds : this.nonVoterIds;
            // This removes the current user's id from the stored list itself, so later taps and
            // the chat both get the list without it. remove drops only the first match.
            voters.remove(AppUser.getCurrentUserId());

            Intent intent = new Intent(this, ChatRoomActivity.class);
            intent.putExtra("postId", postId);
            // The chat opens for this post with the section's remaining user ids passed as
            // mentioned users.
            intent.putStringArrayListExtra("mentionedUserIds", voters);
            startActivity(intent);
        }
    }

    // endregion
}
