/*
 * Runs hashtag post searches limited to one user's posts and tracks the friend request state with
 * that user. onCreate resolves the user from the intent and finishes the activity when that user
 * is not loaded and available; onResume sets the title, adapter fields and friend state once. Two
 * local broadcasts drive updates: friend changes go through refreshResults, which reruns, rebuilds
 * or prunes the results depending on followState, and sent-request changes only refresh the friend
 * state. reloadFriendState feeds updateFollowState from the realm friend request list and reports
 * whether anything changed.
 */
package me.velvilio.velvilio.ui.posts.search;

import app.data.realm.CachedUser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseCloud;

import app.chat.message.PostChatState;
import app.model2.Post;
import app.model2.User;
import app.chat.invite.AppUser;
import app.data.realm.FriendRequestList;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.list.NewsActionListener;
import app.posts.hashtag.PostHashtagSearchFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;

public class SearchUserPostsFragment extends PostHashtagSearchFragment {
    public BroadcastReceiver friendsUpdateReceiver;

    public FriendRequestList friendRequestStore;
    /**
     * Read from the "source" extra, 0 when absent, and passed on when opening
     * SendFriendRequestActivity.
     */
    public int sourceType;
    public String sourceId;

    public User user;

    @Override
    public void onNewsAction(Object target, NewsActionListener.NewsAction action) {
        if (action == NewsActionListener.NewsAction.SEARCH && target instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) target;
            String hashtag = (String) map.get("hashtag");

            searchView.setQuery(hashtag, false);
            List<String> hashtags = AppUtils.parseHashtags(hashtag, getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable));
            // Searches here are never circle-scoped, so the circle argument is null in every
            // comparison and search.
            if (hasSearchChanged(hashtags, null)) {
                onInitialHashtags(hashtags);
            } else {
                shakeRecyclerView();
            }
        } else if (action == NewsActionListener.NewsAction.PRESENT_SEND_FRIEND_REQUEST && target instanceof String) {
            // A string target is sent to SendFriendRequestActivity together with this screen's
            // source type, source id and the constant 3.
            SendFriendRequestActivity.start(getContext(), (String) target, sourceType, sourceId, 3);
        } else {
            super.onNewsAction(target, action);
        }
    }

    @Override
    public void reloadData() {
        // contains is a substring check on both text fields: when either holds the searched user's
        // id, the screen closes.
        if (CachedUser.getCurrentUser().getChatIdText().contains(user.getObjectId()) || CachedUser.getCurrentUser().getMemberIdText().contains(user.getObjectId())) {
            getActivity().finish();
        }
    }

    @Override
    public void onInitialHashtags(List<String> hashtags) {
        AnalyticsTracker.trackHashtagSearch(TextUtils.join(" ", hashtags), user.getObjectId());

        // The user id goes in the third argument and the circle argument stays null.
        search(hashtags, null, user.getObjectId());
    }

    @Override
    public void onHashtagsSubmitted(List<String> hashtags) {
        if (hashtags.isEmpty() || !hasSearchChanged(hashtags, null)) {
            shakeRecyclerView();
            return;
        }
        onInitialHashtags(hashtags);
    }

    @Override
    public void registerReceiver() {
        super.registerReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));

        if (friendsUpdateReceiver == null) {
            friendsUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
                            refreshResults(SearchUserPostsFragment.this);
                        } else if (action.equals(context.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
                            // Sent-request updates that arrive before the first onResume are
                            // ignored because displayItems is still null.
                            if (adapter != null && displayItems != null) {
                                reloadFriendState();
                            }
                        }
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(friendsUpdateReceiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(friendsUpdateReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();

        String userId = intent.getStringExtra("userId");
        if (!TextUtils.isEmpty(userId)) {
            user = AppUtils.findUserById(userId, null);
        }

        // On a failed lookup the activity finishes, and the source fields and friendRequestStore
        // are left unset.
        if (!AppUtils.isUserLoadedAndAvailable(user)) {
            getActivity().finish();
        } else {
            sourceType = intent.getIntExtra("source", 0);
            sourceId = intent.getStringExtra("sourceId");

            // Queried once per fragment creation from the app realm for the current user's id.
            friendRequestStore = FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (displayItems == null) {
            ((BaseActivity) getActivity()).setTitle2(String.format(getString(R.string._SearchPosts_SearchHashtagsWithUserPageTitle), AppUtils.getDisplayName(user, null, R.string._ThisUser_Small)));

            displayItems = new ArrayList<>();

            adapter.mode = 4;
            // No source given: fall back to the default source type
            adapter.loadedCount = sourceType == 0 ? 101 : sourceType;
            // sourceId is null when start left the extra out.
            adapter.nextPageToken = sourceId;

            // The initial friend state is loaded here once; later changes arrive through the
            // broadcasts.
            reloadFriendState();
        }
    }

    @Override
    public void onEndOfList() {
        List<String> hashtags = AppUtils.parseHashtags(searchView.getQuery().toString(), getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable));
        if (!hasSearchChanged(hashtags, null)) {
            loadNextPage(this.hashtags, null, user.getObjectId());
        }
    }

    public final boolean reloadFriendState() {
        boolean friendStateChanged = updateFollowState(user.getObjectId(),
                ParseCloud.isManagedValid(friendRequestStore) ? friendRequestStore.getSentRequestsOrEmpty() : "");

        if (displayItems != null) {
            adapter.refreshData();
            if (friendStateChanged) {
                // After a change that leaves followState nonzero, endless scrolling is turned off;
                // nothing in this class turns it back on.
                if (followState != 0) {
                    setEndlessScrollEnabled(false);
                }
            }
        }

        // The result lets refreshResults skip all further work when the friend state did not
        // change.
        return friendStateChanged;
    }

    public static void refreshResults(SearchUserPostsFragment fragment) {
        if (fragment.adapter != null && fragment.displayItems != null) {
            // A user who is no longer loaded and available leaves the results untouched.
            if (!AppUtils.isUserLoadedAndAvailable(fragment.user)) {
                return;
            }

            if (!fragment.reloadFriendState()) {
                return;
            }

            // With followState 0 the search reruns from the search box text.
            if (fragment.followState == 0) {
                fragment.onInitialHashtags(AppUtils.parseHashtags(fragment.searchView.getQuery().toString(), fragment.getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable)));
            } else {
                // For verified users every wrapper is dropped and displayItems is rebuilt and
                // handed to the adapter; other users only lose posts with empty text.
                if (fragment.user.isVerifiedUser()) {
                    fragment.wrappers.clear();
                    fragment.displayItems = fragment.buildDisplayItems();

                    fragment.adapter.setItems(fragment.displayItems);
                } else {
                    fragment.removeEmptyTextPosts();
                }

                // If nothing remains the search reruns; otherwise the stored hashtags that
                // onEndOfList pages with are emptied.
                if (fragment.displayItems.isEmpty()) {
                    fragment.onInitialHashtags(AppUtils.parseHashtags(fragment.searchView.getQuery().toString(), fragment.getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable)));
                } else {
                    fragment.hashtags.clear();
                }
            }
        }
    }

    @Override
    public void removePostsOfCircle(String gid) {
        if (adapter != null && displayItems != null) {
            boolean changed = false;
            // Iterating a copy lets the loop remove entries from this.wrappers without disturbing
            // the iteration.
            List<PostChatState> wrappers = new ArrayList<>(this.wrappers);
            for (PostChatState wrapper : wrappers) {
                LocalPost post = wrapper.post;
                // && binds tighter than ||: a wrapper goes when its post is not loaded, or when
                // its link id text contains gid as a substring and isPostExcluded is false. For
                // example, link text holding gid among other ids still matches.
                if (!AppUtils.isLocalPostLoaded(post) || !TextUtils.isEmpty(post.getLinkIdsText()) && post.getLinkIdsText().contains(gid)
                        && !AppUtils.isPostExcluded(post)) {
                    this.wrappers.remove(wrapper);
                    changed = true;
                }
            }
            if (changed) {
                resetSearch();
            }
        }
    }

    @Override
    public void followPost(Post post, String source) {
        super.followPost(post, source);

        // The follow is tracked only after the superclass has handled it.
        AnalyticsTracker.trackJoinPost();
    }
}
