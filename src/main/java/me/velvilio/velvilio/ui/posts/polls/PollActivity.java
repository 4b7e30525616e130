/*
 * Displays one poll post and lets the user vote on it. onCreate loads the post and its bundle from
 * the local Realm and closes the screen if either is missing. It then fills one ComposerState per
 * poll option from one of three sources: cached votes, the voted option ids stored on the local
 * record, or a server fetch. applyVotes rebuilds options and optionsById through loadOptions and
 * tallies the counts, and PollAdapter draws them according to viewMode, which the overall and
 * friends buttons step between OVERALL_VOTES, COMPLETE_VOTES and FRIENDS_AND_ME_VOTES.
 * onPositionSelected toggles the finished flags while NOT_VOTED, and onVoteButtonClicked sends
 * those options to the server, then updates the counts, the vote cache and the stored ids. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package me.velvilio.velvilio.ui.posts.polls;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.collections4.CollectionUtils;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import app.chat.message.ComposerState;
import app.chat.message.EmojiAttachment;
import app.model2.CircleBundle;
import app.model2.Member;
import app.model2.Post;
import app.model2.User;
import app.chat.invite.AppUser;
import app.chat.invite.KCPollVote;
import app.chat.invite.News;
import app.chat.invite.Poll;
import app.ui.base.BaseActivity;
import app.news.list.PositionCallback;
import app.ui.base.popups.ActionSheet;
import app.poll.ui.PollActivityContinuation;
import app.poll.ui.PollActivityReceiver;
import app.poll.ui.PollAdapter;
import app.poll.ui.PollDataState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import j.b.a.h.cache.ServerModelUpdateJob;
import app.parse.cache.ChatInviteCache;
import app.parse.cache.FriendRequestCache;

public class PollActivity extends BaseActivity.ToolbarActivity implements PositionCallback {
    public String postId;
    public Post post;
    /**
     * Bundle of the post, read as the poll: its users are the options, getSize gives the total
     * vote count for pinned polls and each member's getJoinOrder gives that option's count.
     */
    public CircleBundle poll;

    /**
     * Bound through PollActivity_ViewBinding during ButterKnife.bind in onCreate, so it is null
     * before that call.
     */
    public PlaceholderView mNoDataView;

    public FrameLayout mWrapperFrameLayout;

    /**
     * Assigned only in onPrepareOptionsMenu, so it can still be null while votes are being
     * applied; updateRightMenuVisibility and applyVotes check for null before using it.
     */
    public MenuItem rightMenuItem;

    public PollAdapter adapter;

    public RecyclerView recyclerView;

    // Ids of all voters of the poll
    public final List<String> friendVoterIds = new ArrayList<>();
    // State of every poll option, in the order of the poll's options
    public final List<ComposerState> options = new ArrayList<>();
    // Option states keyed by poll option id
    public final Map<String, ComposerState> optionsById = new HashMap<>();

    /**
     * Copied into the adapter through updateState or adapter.state whenever it changes, so both
     * sides stay in the same mode.
     */
    public PollDataState viewMode = PollDataState.DATA_UNAVAILABLE;

    // The total number of votes
    public int voteCount = 0;

    // The number of friends and me votes
    public int userVoteCount = 0;

    /**
     * Toggled only for pinned polls and mirrored into adapter.isMyVoteShown.
     */
    public boolean showMyVotesOnly = false;

    /**
     * Null means no vote list has been loaded yet, which is what makes onCreate start a fetch;
     * shouldShowRightMenu also requires it to be non-null.
     */
    public List<KCPollVote> pollVotes;

    public BroadcastReceiver voteUpdateReceiver;

    /**
     * True while votePoll is in flight; handleUpdateJobFinished ignores job notifications during
     * that time.
     */
    public boolean isVoting = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is rebound and the list relaid out for the new configuration, which also
        // changes the header and wrapper sizes that layoutPlaceholder reads.
        adapter.notifyDataSetChanged();
        recyclerView.requestLayout();

        ViewTreeObserver observer = mWrapperFrameLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Counts layout passes for this listener instance only; the placeholder is resized on
            // the second pass and the listener then removes itself, so it fires once per
            // configuration change.
            public int layoutPasses = 0;

            @Override
            public void onGlobalLayout() {
                layoutPasses++;

                // Re-position the placeholder once the new layout has settled
                if (layoutPasses == 2) {
                    layoutPlaceholder();
                    mNoDataView.requestLayout();
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posts_poll);
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._Poll);

        // With no "postId" extra, post stays null and the check below closes the screen.
        postId = getIntent().getStringExtra("postId");

        if (!TextUtils.isEmpty(postId)) {
            post = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);
            poll = post != null ? post.getBundle() : null;
        }

        // Closing here, before any view or receiver setup, means the rest of the activity can
        // dereference post and poll without checks.
        if (!AppUtils.isPostLoaded(post) || !AppUtils.isBundleValid(poll)) {
            finish();
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.singlePollRecyclerView);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PollAdapter(post, options, this);
        recyclerView.setAdapter(adapter);

        // Cached votes are used only when FetchTimeCache reports that no fetch is due and the
        // cache holds a list for this postId; a non-null pollVotes then skips the fetch block
        // below.
        if (!FetchTimeCache.getInstance().isFetchDue(postId)) { // not due
            pollVotes = ChatInviteCache.getInstance().get(postId);
            if (pollVotes != null) {
                viewMode = PollDataState.NOT_VOTED;
                applyVotes(pollVotes);
                adapter.updateState(voteCount, userVoteCount, viewMode, true);
            }
        }

        // The label lets the pinned-poll case break out of the nested if and skip the network
        // fetch; the block runs only when no cached list was found.
        fetchVotes:
        if (pollVotes == null) {

            final String currentUserId = AppUser.getCurrentUserId();

            // The placeholder shows progress while loading, and its click listener is cleared so
            // taps do nothing during that time.
            mNoDataView.setHidden(false);
            mNoDataView.showProgress();
            mNoDataView.setOnClickListener(null);

            app.data.realm.Post realmPost = app.data.realm.Post.findByObjectId(VelvilioApp.instance.getRealm(), poll.getObjectId());

            // When the local record has stored voted option ids, results are shown at once instead
            // of waiting for the fetch.
            if (AppUtils.isRecordValid(realmPost) && !TextUtils.isEmpty(realmPost.getVotedPollOptionIdsList())) {
                loadOptions();

                voteCount = poll.getSize();

                // The stored ids are colon separated; for example "a1:b2" becomes ["a1", "b2"].
                List<String> votedOptionIds = !TextUtils.isEmpty(realmPost.getVotedPollOptionIdsList())
                        ? new ArrayList<>(Arrays.asList(realmPost.getVotedPollOptionIdsList().split(":")))
                        : new ArrayList<>();

                for (Member option : poll.getUsers()) {
                    if (option.isDataAvailable()) {
                        // optionsById was just rebuilt by loadOptions from the same
                        // poll.getUsers(), so each of these options has an entry.
                        ComposerState cs = optionsById.get(option.getObjectId());

                        cs.totalCount = option.getJoinOrder();
                        if (votedOptionIds.contains(option.getObjectId())) {
                            // The loading flag is what marks an option as one of the current
                            // user's choices, the same flag markOptionsVoted sets.
                            cs.setLoading(true);
                        }
                    }
                }

                viewMode = PollDataState.OVERALL_VOTES;
                hidePlaceholder();
                updateRightMenuVisibility();
                adapter.updateState(voteCount, userVoteCount, viewMode, true);

                // The stored votes are shown without fetching them again
                if (poll.isPinned()) {
                    break fetchVotes;
                }

                // Non-pinned polls still fetch, and the adapter's last item shows a loading state
                // until the callback clears isLoadingVotes.
                adapter.setLoadingVotes(true);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }

            // Runs on the UI thread. On success, applyVotes may raise viewMode from NOT_VOTED to
            // OVERALL_VOTES or COMPLETE_VOTES if the current user's vote is in the list, and
            // syncVoterIds first stores that vote's option ids locally.
            Poll.fetchPollVotes(poll.getObjectId(), poll.isPinned(), post.getObjectId(), post.isHidden()).continueWith(task -> {
                // Cleared whether the fetch succeeded or failed.
                adapter.isLoadingVotes = false;

                if (!task.isFaulted()) {
                    mNoDataView.setHidden(true);

                    pollVotes = task.getResult();

                    viewMode = PollDataState.NOT_VOTED;

                    syncVoterIds(pollVotes, currentUserId);

                    applyVotes(pollVotes);

                    adapter.updateState(voteCount, userVoteCount, viewMode, false);

                    // Dropping the current children makes the RecyclerView build its rows again
                    // for the new state.
                    recyclerView.removeAllViews();

                } else {
                    // The kind of alert depends on whether a vote list was already on screen when
                    // the fetch failed.
                    if (pollVotes == null) {
                        AppUtils.showAlert(this, R.string._Polls_DataFetchError);
                    } else { // we are showing previous version of the poll.
                        AppUtils.showAlertDialog(this, R.string._Polls_DataFetchError);
                    }
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        // Each action is a string resource; PollActivityReceiver is built with this activity and
        // handles these broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCOnePollDidUpdateAndFetchNotification));
        intentFilter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));
        intentFilter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));

        // An existing receiver is reused rather than registered a second time.
        if (voteUpdateReceiver == null) {
            voteUpdateReceiver = new PollActivityReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(voteUpdateReceiver, intentFilter);

        // Deferred until the wrapper has been laid out, because layoutPlaceholder reads its
        // height.
        mWrapperFrameLayout.post(this::initPlaceholder);

        AnalyticsTracker.trackEvent("View Poll",
                AnalyticsTracker.buildProperties("Multimedia View", poll.getObjectId()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(voteUpdateReceiver);
    }

    public void onFollowPostFooterButtonClicked(View view) {
        showFollowPostDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menuItemRight:
                // poll.isEditable() is read here as the multiple-selection flag: when it is true
                // the sheet offers to disable multiple selection, otherwise it offers to allow it.
                ActionSheet rightActionSheet = new ActionSheet(this, null, getWindow());

                if (poll.isEditable()) {
                    rightActionSheet.addItem(getString(R.string._Polls_DisableMultipleSelection), v -> {
                        setMultipleSelection(false);
                        rightActionSheet.dismiss();
                    });
                } else {
                    rightActionSheet.addItem(getString(R.string._Polls_AllowMultipleSelection), v -> {
                        // If votes already exist, enabling multiple selection asks for
                        // confirmation, and setMultipleSelection runs only on OK; the sheet is
                        // dismissed in either case.
                        if (voteCount > 0) {
                            AppUtils.showConfirmAlert(this, R.string._Polls_AllowMultipleSelectionConfirmation, R.string._OK, R.string._Cancel, (dialog, i) -> setMultipleSelection(true));

                        } else {
                            setMultipleSelection(true);
                        }

                        rightActionSheet.dismiss();
                    });
                }

                rightActionSheet.addItem(getString(R.string._Cancel), v -> rightActionSheet.dismiss());
                rightActionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is inflated once, on the first prepare. Visibility is then taken from the
        // current poll and vote state.
        if (menu.findItem(R.id.menuItemRight) == null) {
            getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        }
        rightMenuItem = menu.findItem(R.id.menuItemRight);
        rightMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.settings_icon_reverse, null));
        rightMenuItem.setTitle("…");
        rightMenuItem.setVisible(shouldShowRightMenu());

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only non-pinned polls with a non-empty vote list refresh on resume, and the adapter is
        // null-checked first.
        if (!poll.isPinned() && !CollectionUtils.isEmpty(pollVotes)) {
            if (adapter != null) {
                adapter.refreshData();
            }
        }
    }

    public void onShowMyVoteButtonClicked(View view) {
        // Has an effect only on a loaded, pinned poll; each tap flips the flag.
        if (AppUtils.isPostLoaded(post) && post.getBundle().isPinned()) {
            showMyVotesOnly = !showMyVotesOnly;

            adapter.isMyVoteShown = showMyVotesOnly;
            adapter.refreshData();
        }
    }

    public void onViewFriendsAndMeVotesButtonClicked(View view) {
        // Each tap moves one step toward friends-only: OVERALL_VOTES becomes COMPLETE_VOTES, which
        // becomes FRIENDS_AND_ME_VOTES. From NOT_VOTED the mode is unchanged but the adapter still
        // refreshes.
        if (viewMode == PollDataState.FRIENDS_AND_ME_VOTES) return;

        if (viewMode == PollDataState.COMPLETE_VOTES) {
            viewMode = PollDataState.FRIENDS_AND_ME_VOTES;
        } else if (viewMode == PollDataState.OVERALL_VOTES) {
            viewMode = PollDataState.COMPLETE_VOTES;
        }

        adapter.state = viewMode;

        adapter.refreshData();
    }

    public void onViewOverallVotesButtonClicked(View view) {
        // This is the reverse step of the friends button: FRIENDS_AND_ME_VOTES becomes
        // COMPLETE_VOTES, which becomes OVERALL_VOTES.
        if (viewMode == PollDataState.OVERALL_VOTES) return;

        if (viewMode == PollDataState.COMPLETE_VOTES) {
            viewMode = PollDataState.OVERALL_VOTES;
        } else if (viewMode == PollDataState.FRIENDS_AND_ME_VOTES) {
            viewMode = PollDataState.COMPLETE_VOTES;
        }

        adapter.state = viewMode;

        adapter.refreshData();
    }

    public void onVoteButtonClicked(View view) {
        if (!AppUtils.isPostLoaded(post)) return;

        // The method returns without voting when the post author's id is contained in either the
        // current user's chat id text or member id text.
        if (CachedUser.getCurrentUser().getChatIdText().contains(post.getAuthor().getObjectId()) ||
                CachedUser.getCurrentUser().getMemberIdText().contains(post.getAuthor().getObjectId())) return;

        WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        // The post is reloaded with a timeout of 600 before voting; the wait view stays up until
        // the vote request finishes or the reload fails.
        AppUtils.loadPostWithTimeout(post, 600).continueWith(task -> {
            if (!task.isFaulted()) {
                final String currentUserId = AppUser.getCurrentUserId();

                boolean shouldFollow = !post.isHidden();

                // The vote is made of the ids of the options whose finished flag
                // onPositionSelected set; if nothing is selected, the list is sent empty.
                List<String> votes = new ArrayList<>();
                for (ComposerState state : options) {
                    if (state.finished) {
                        votes.add(state.owner.getObjectId());
                    }
                }

                isVoting = true;

                Poll.votePoll(poll.getObjectId(), votes, poll.isPinned(), shouldFollow, post.getPublishedAt() != null, post.getReactions().size()).continueWith(task2 -> {
                    waitView.dismiss();

                    if (!task2.isFaulted()) {
                        KCPollVote vote = task2.getResult();

                        // Store the current user's voted options locally
                        syncVoterIds(Collections.singletonList(vote), currentUserId);

                        AnalyticsTracker.trackEvent("Vote Poll",
                                AnalyticsTracker.buildProperties("Multimedia View", poll.getObjectId()));

                        // hide the right menu
                        if (poll.isEditable()) {
                            rightMenuItem.setVisible(false);
                        }

                        // The new vote is appended to the list on screen and cached under postId,
                        // so a later open while no fetch is due shows it.
                        pollVotes.add(vote);
                        ChatInviteCache.getInstance().put(postId, pollVotes);
                        markOptionsVoted(vote.getVotes());

                        if (poll.isPinned()) {
                            // Pinned polls take their counts from the bundle instead of
                            // incrementing the local ones.
                            voteCount = poll.getSize();

                            // Reset the fetched poll options' data
                            for (Member option : poll.getUsers()) {
                                ComposerState cs = optionsById.get(option.getObjectId());

                                if (cs != null) {
                                    cs.totalCount = option.getJoinOrder();
                                }
                            }

                            viewMode = PollDataState.OVERALL_VOTES;

                            // Offer to follow the post
                            if (!post.isHidden()) {
                                // The follow prompt appears only if the post is not hidden and the
                                // current user's id is not among its tags.
                                if (!post.getPostTags().contains(AppUser.getCurrentUserId())) {
                                    AppUtils.showConfirmAlert(this, R.string._Polls_FollowPostAfterVotingPrompt,
                                            R.string._Polls_FollowPostAfterVotingProceedMenuItem,
                                            R.string._Polls_FollowPostAfterVotingCancelMenuItem,
                                            (dialog, which) -> showFollowPostDialog()
                                    );
                                }
                            }

                        } else {
                            // Non-pinned polls update the counts locally: for example, 4 votes
                            // with 1 from friends or me become 5 and 2.
                            voteCount++;
                            userVoteCount++;

                            friendVoterIds.add(currentUserId);

                            // The current user is counted as a friend-or-me voter on each chosen
                            // option.
                            addVoteToOptions(vote, true, CachedUser.getCurrentUser());

                            viewMode = PollDataState.COMPLETE_VOTES;

                            if (shouldFollow) {
                                AnalyticsTracker.trackEvent("Join Post",
                                        AnalyticsTracker.buildProperties(null, "Poll Vote"));

                                String friendRequestId = post.getLink();
                                // The link is treated as a friend-request id; it is marked
                                // want-to-chat only when the cache has that entry and it is not
                                // already marked.
                                if (!TextUtils.isEmpty(friendRequestId) && FriendRequestCache.getInstance().get(friendRequestId) != null
                                        && !FriendRequestCache.getInstance().get(friendRequestId).isCurrentUserWantToChat()) {
                                    News.markNewsWantToChat(friendRequestId, true);
                                    AnalyticsTracker.trackMarkNewsWantToChat("vote", FriendRequestCache.getInstance().get(friendRequestId).isCurrentUserNotInterested());
                                }
                            }
                        }

                        adapter.updateState(voteCount, userVoteCount, viewMode, false);

                        recyclerView.removeAllViews();

                    } else {
                        // The failure is assumed to be a ParseError, and its string resource is
                        // shown.
                        AppUtils.showAlertDialog(this, ((ParseError) task2.getError()).getErrorStringRes());
                    }

                    // Reset after both the success path and the failure path of votePoll.
                    isVoting = false;

                    return null;
                }, Task.UI_THREAD_EXECUTOR);

            } else {
                // When the post reload fails, no vote is sent and isVoting was never set.
                waitView.dismiss();
                AppUtils.showAlertDialog(this, R.string._Error_Generic);
            }

            return null;
        });
    }

    /**
     * Sizes the placeholder to cover the wrapper below the header row, when one exists. For
     * example, a wrapper of 1200 with a 200 header and a 16 top margin gives a height of 984 and a
     * y of 216.
     */
    public final void layoutPlaceholder() {

        int extraOffset = 0;

        if (adapter.hasHeader) {
            // findViewByPosition returns null if row 0 is not laid out, and in that case the
            // placeholder covers the whole wrapper.
            final View firstChild = recyclerView.getLayoutManager().findViewByPosition(0);

            if (firstChild != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) firstChild.getLayoutParams();

                extraOffset += firstChild.getHeight() + lp.topMargin;
            }
        }

        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - extraOffset;
        mNoDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mNoDataView.setY(extraOffset);
    }

    public final void initPlaceholder() {
        mNoDataView.setProgressBarColor(R.color.DEEP_BLUE_COLOR_2E4C6A);

        layoutPlaceholder();
    }

    /**
     * Saves the multiple-selection setting on the server while a saving wait view is shown. On
     * success, enabling hides the right menu when votes exist, which matches shouldShowRightMenu,
     * and disabling clears every current selection.
     */
    public final void setMultipleSelection(boolean multipleSelection) {
        final WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
        waitView.show();

        app.core.main.data.parse.Post.setPollAllowMultipleSelection(postId, multipleSelection).continueWith(task -> {
            waitView.dismiss();

            if (!task.isFaulted()) {
                if (multipleSelection) {

                    if (voteCount > 0) {
                        rightMenuItem.setVisible(false);
                    }

                    adapter.refreshData();

                } else {
                    // change the option to single select mode.
                    clearOptionSelections();

                    adapter.refreshData();
                }
            } else {
                AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void hidePlaceholder() {
        mNoDataView.setHidden(true);
    }

    /**
     * Resets the finished flag of each option; onPositionSelected calls it to keep single
     * selection, and setMultipleSelection calls it when switching to single select.
     */
    public final void clearOptionSelections() {
        for (ComposerState state : options) {
            state.finished = false;
        }
    }

    /**
     * Rebuilds the option states in the order of poll.getUsers(), discarding the earlier states
     * and their counts, and clears friendVoterIds so tallies start again from zero; the final
     * lists are refilled in place rather than replaced.
     */
    public final void loadOptions() {
        friendVoterIds.clear();

        options.clear();
        optionsById.clear();

        for (Member option : poll.getUsers()) {
            ComposerState cs = new ComposerState(option);
            options.add(cs);
            optionsById.put(option.getObjectId(), cs);
        }
    }

    public final void showFollowPostDialog() {
        if (!AppUtils.isPostLoaded(post)) return;

        // Show follow options
        ActionSheet actionSheet = new ActionSheet(PollActivity.this, null, getWindow());

        // One menu entry is added for each emoji code. The chosen emoji is passed to
        // app.core.main.data.parse.Post.modifyPost.
        for (String emoji : EmojiAttachment.EMOJI_CODES) {
            // The label uses the chat wording when the post is reported and the post wording
            // otherwise.
            actionSheet.addItem(String.format(getString(post.isReported() ?
                    R.string._ChatRoom_FollowChatWithEmojiMenuItem :
                    R.string._ChatRoom_FollowPostWithEmojiMenuItem), emoji), v -> {
                if (AppUtils.isPostLoaded(post)) {
                    Post followedPost = post;
                    String userId = AppUser.getCurrentUserId();

                    // The job is started under task name "followPost" before the reload, which is
                    // the name handleUpdateJobFinished matches; if the reload fails, the job is
                    // finished right away.
                    ServerModelUpdateJob updateJob = ServerModelUpdateJob.startTaskUpdate(followedPost.getObjectId(), "followPost");

                    // 10 * 60 gives the same timeout of 600 used for voting.
                    AppUtils.loadPostWithTimeout(followedPost, 10 * 60).continueWith(task -> {
                        if (!task.isFaulted()) {
                            String objectId = followedPost.getObjectId();
                            // The post is modified with the chosen emoji and its circle status,
                            // and the result continues on the UI thread with
                            // PollActivityContinuation, given the user and post ids.
                            app.core.main.data.parse.Post.modifyPost(followedPost.getObjectId(), emoji, AppUtils.getCircleStatus(followedPost)).continueWith(
                                    new PollActivityContinuation(userId, objectId), Task.UI_THREAD_EXECUTOR
                            );
                        } else {
                            // Removes from the pending jobs
                            updateJob.finishTaskUpdate();
                        }

                        return null;
                    });

                    // Tracked when the item is chosen, before the reload or modification
                    // completes.
                    AnalyticsTracker.trackEvent("Join Post",
                            AnalyticsTracker.buildProperties(null, "Follow on Anonymous Poll After Vote Footer"));
                }

                actionSheet.dismiss();
            });
        }

        actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
        actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    // Removes the adapter's last item when the follow job of this post is reported
    public static void handleUpdateJobFinished(PollActivity context,
                                               Intent intent) {
        // It acts only for pinned polls with an adapter, a loaded post and a valid bundle, and
        // never while a vote is being sent.
        if (context.adapter != null && AppUtils.isPostLoaded(context.post) && AppUtils.isBundleValid(context.poll) && context.poll.isPinned() && !context.isVoting) {
            String objectId = intent.getStringExtra("serverModelUpdateJobId");
            String taskName = intent.getStringExtra("serverModelUpdateJobTaskName");

            // The job id extra is compared with this post's id, so jobs for other posts are
            // ignored.
            if (!TextUtils.isEmpty(taskName) && objectId.equals(context.post.getObjectId())) {
                if (taskName.equals("followPost")) {
                    // Only the last adapter item is redrawn.
                    context.adapter.notifyItemChanged(context.adapter.getItemCount() - 1);
                }
            }
        }
    }

    /**
     * True only for the post's author, on a poll with more than one option, once votes are loaded,
     * and when either there are no votes yet or multiple selection is off. For example, the author
     * of a 3-option poll with 2 votes and isEditable true gets no menu.
     */
    public final boolean shouldShowRightMenu() {
        return AppUtils.isUserAvailable(post.getAuthor()) &&
                post.getAuthor().getObjectId().equals(AppUser.getCurrentUserId()) &&
                AppUtils.isBundleValid(poll) &&
                poll.getUsers().size() > 1 &&
                pollVotes != null &&
                (voteCount == 0 || !poll.isEditable());
    }

    public final void updateRightMenuVisibility() {
        if (rightMenuItem != null) {
            rightMenuItem.setVisible(shouldShowRightMenu());
        }
    }

    @Override
    public void onPositionSelected(int position) {
        if (!AppUtils.isPostLoaded(post) || !AppUtils.isBundleValid(poll)) {
            return;
        }

        ComposerState option = options.get(position);

        // Toggle the voting state
        if (viewMode == PollDataState.NOT_VOTED) {
            // In single-selection mode, picking an unselected option clears the others first;
            // tapping the option that is already selected skips the clear, so the toggle just
            // deselects it.
            if (!poll.isEditable() && !option.finished) {
                // Implement mutually exclusive selection
                clearOptionSelections();
            }

            option.finished = !option.finished;

            adapter.notifyDataSetChanged();

        } else if (viewMode != PollDataState.OVERALL_VOTES) { // voters list
            if (!option.pendingIds.isEmpty()) {
                final ArrayList<String> voterIds = option.pendingIds;
                final ArrayList<String> nonVoterIds = new ArrayList<>();

                // Non-voters are the other voters of the poll: for example, friendVoterIds [a, b,
                // c] with this option's pendingIds [a] gives [b, c].
                for (String friendVoterId : friendVoterIds) {
                    if (!option.pendingIds.contains(friendVoterId)) {
                        nonVoterIds.add(friendVoterId);
                    }
                }

                Intent intent = new Intent(this, PollOptionVotersActivity.class);
                intent.putExtra("postId", post.getObjectId());
                intent.putExtra("pollOptionId", option.owner.getObjectId());
                intent.putStringArrayListExtra("voterIds", voterIds);
                intent.putStringArrayListExtra("nonVoterIds", nonVoterIds);
                startActivity(intent);
            }
        }
    }

    /**
     * Sets the loading flag, used here as the voted marker, on each given option; every id is
     * expected to be in optionsById.
     */
    public final void markOptionsVoted(List<? extends Member> options) {
        for (Member option : options) {
            ComposerState cs = optionsById.get(option.getObjectId());
            cs.loading = true;
        }
    }

    // Stores the options of the user's vote in the local poll record
    public final void syncVoterIds(List<KCPollVote> votes, String userId) {
        // Only the first vote whose voter id equals userId is stored; if there is no such vote,
        // nothing is written.
        KCPollVote vote = null;

        for (KCPollVote kcPollVote : votes) {
            if (kcPollVote.getVoter().getObjectId().equals(userId)) {
                vote = kcPollVote;
                break;
            }
        }

        if (vote == null) return;

        final String finalPollId = poll.getObjectId();
        // The transaction runs asynchronously, and the Realm is closed in both the success and the
        // error callback.
        Realm realm = ParseCloud.getRealm(userId);
        final KCPollVote finalVote = vote;
        realm.executeTransactionAsync(r -> {

            app.data.realm.Post realmPost = app.data.realm.Post.findByObjectId(r, finalPollId);

            if (ParseCloud.isManagedValid(realmPost)) {
                List<String> items = new ArrayList<>();

                for (Member votedOption : finalVote.getVotes()) {
                    items.add(votedOption.getObjectId());
                }

                // The voted option ids are stored on the record found by the poll's object id, and
                // only if that record is managed and valid.
                realmPost.setTagList(items);
            }
        }, realm::close, error -> realm.close());
    }

    public final void applyVotes(List<KCPollVote> votes) {
        loadOptions();

        if (poll.isPinned()) {
            // Pinned polls take the total and the per-option counts from the bundle, and only the
            // current user's vote is looked at, setting OVERALL_VOTES and marking its options.
            voteCount = poll.getSize();

            // Reset the fetched poll options' data
            for (Member option : poll.getUsers()) {
                ComposerState cs = optionsById.get(option.getObjectId());
                cs.totalCount = option.getJoinOrder();
            }

            // Mark the current user's selection
            for (KCPollVote vote : votes) {
                if (vote.getVoter().getObjectId().equals(AppUser.getCurrentUserId())) {
                    viewMode = PollDataState.OVERALL_VOTES;
                    markOptionsVoted(vote.getVotes());
                    break;
                }
            }

        } else {
            // Non-pinned polls tally from the vote list. For example, 5 votes with one of mine and
            // two from contacts give voteCount 5, userVoteCount 3 and viewMode COMPLETE_VOTES.
            voteCount = votes.size();

            userVoteCount = 0;

            final CachedUser currentUser = CachedUser.getCurrentUser();
            final List<String> friendIds = currentUser.getContactIds();
            final Set<String> missingUserIds = new HashSet<>();

            // Count the votes of friends and me
            for (KCPollVote vote : votes) {
                User author = AppUtils.findUserById(vote.getVoter().getObjectId(), null);

                // Authors whose isOnline returns true are collected, and once their profiles have
                // been fetched the adapter refreshes.
                if (author.isOnline()) {
                    missingUserIds.add(author.getObjectId());
                }

                boolean isMe = author.getObjectId().equals(currentUser.getObjectId());
                boolean isMyFriend = friendIds.contains(author.getObjectId());

                if (isMe) {
                    userVoteCount++;
                    viewMode = PollDataState.COMPLETE_VOTES;

                    markOptionsVoted(vote.getVotes());

                } else if (isMyFriend) {
                    userVoteCount++;
                }

                boolean shouldAdd = isMyFriend || isMe;

                // Fill in the options data
                addVoteToOptions(vote, shouldAdd, author);

                // Every voter is added here, whether or not they are the current user or a
                // contact.
                friendVoterIds.add(author.getObjectId());
            }

            if (!missingUserIds.isEmpty()) {
                // The continuation runs on the UI thread with no cancellation token.
                AppUser.fetchUserProfiles(new ArrayList<>(missingUserIds)).continueWith(task -> {
                    if (!task.isFaulted()) {
                        // refresh
                        if (adapter != null) {
                            adapter.refreshData();
                        }
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
            }
        }

        // Menu visibility depends on pollVotes and voteCount, so it is recomputed after every
        // tally.
        if (rightMenuItem != null) {
            rightMenuItem.setVisible(shouldShowRightMenu());
        }
    }

    // Adds a vote to the counts and voter lists of its options
    public final void addVoteToOptions(KCPollVote vote,
                                       boolean shouldAdd,
                                       User author) {

        // A vote for several options counts once on each of them, and each voted option id is
        // expected to be in optionsById.
        for (Member voteOption : vote.getVotes()) {
            ComposerState cs = optionsById.get(voteOption.getObjectId());

            // totalCount grows for every vote, while loadedCount grows only for the current user
            // and contacts.
            cs.totalCount++;

            if (shouldAdd) {
                cs.loadedCount++;
            }

            cs.items.add(author);
            cs.pendingIds.add(author.getObjectId());
        }
    }

    /**
     * Always returns null. When the task succeeded, it creates a hidden Chat of type 1 keyed by
     * objectId, unless a valid one already exists. If the local post is loaded, the chat copies
     * its createdAt as the last activity, is muted when the post's attachments contain the current
     * user's id, and takes a LocalPost as content, creating or updating one from a parse Post. A
     * faulted task writes nothing, and the Realm is closed on both outcomes.
     */
    public static Void cacheVoteModel(String userId, String objectId, Task task) throws Exception {
        if (!task.isFaulted()) {

            Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(r -> {

                if (!ParseCloud.isManagedValid(Chat.findByChatId(r, objectId))) {
                    Post localPost = AppUtils.findPost(objectId, r);

                    Chat chat = r.createObject(Chat.class, objectId);
                    chat.setType(1);
                    chat.setHidden(true);

                    if (AppUtils.isPostLoaded(localPost)) {
                        chat.setLastActivityAt(localPost.getCreatedAt());
                        chat.setMuted(localPost.getAttachments().contains(AppUser.getCurrentUserId()));

                        if (localPost instanceof app.core.main.data.parse.Post) {
                            chat.setContent(LocalPost.createOrUpdate(r, (app.core.main.data.parse.Post) localPost));
                        } else if (localPost instanceof LocalPost) {
                            chat.setContent((LocalPost) localPost);
                        }
                    }
                }

            }, realm::close, error -> {
                realm.close();
            });
        }

        return null;
    }
}
