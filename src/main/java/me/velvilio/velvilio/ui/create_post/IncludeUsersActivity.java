/*
 * Picks friends, or members of one circle, to include in a post. It builds on
 * SelectUsersAbstractActivity state such as circle, selectedUserIds, excludedUserIds, title and
 * the selection limits. onCreate chooses members mode when circle is active and friends mode
 * otherwise. It then sets the preselection either from an existing post or from intent extras.
 * fetchUsers builds the candidate ids, getSelectedUserIds filters the final picks against current
 * membership, and a leave-circle broadcast receiver is held from onCreate to onDestroy.
 */
package me.velvilio.velvilio.ui.create_post;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import app.data.realm.CachedUser;
import app.model2.Post;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.main.core.ui.posts.IncludeUsersLeaveReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

/**
 * Activity for selecting friends / circle members to be included
 */
public class IncludeUsersActivity extends SelectUsersAbstractActivity {
    public Post post;
    public BroadcastReceiver leaveReceiver;

    /**
     * Closes the screen when there is a circle and it is either no longer joined or is the one
     * just left; without a circle it does nothing.
     */
    public static void finishIfCircleLeft(IncludeUsersActivity activity, String leftCircleId) {
        if (activity.circle != null && (!activity.circle.isJoined() || activity.circle.getObjectId().equals(leftCircleId))) {
            activity.finish();
        }
    }

    @Override
    public ArrayList<String> getSelectedUserIds() {
        // Filters the picks against current membership. In circle mode an id stays only if
        // circle.getTags() still holds it; otherwise it must be among the cached user's contact
        // ids. Picks [u1,u2] with only u1 in the tags return [u1].
        ArrayList<String> userIds = new ArrayList<>();
        List<String> currentUserIds = CachedUser.getCurrentUser().getContactIds();
        boolean isCircle = AppUtils.isUserActive(circle);

        for (String userId : selectedUserIds) {
            if (isCircle) {
                if (circle.getTags().contains(userId)) {
                    userIds.add(userId);
                }
            } else if (currentUserIds.contains(userId)) {
                userIds.add(userId);
            }
        }

        return userIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // Without extras there is no configuration, so the screen closes before any post or
        // selection state is set.
        if (extras == null) {
            finish();
            return;
        }

        //Specify page title
        if (AppUtils.isUserActive(circle)) {
            setTitleRes(R.string._IncludeMembers);
            searchView.setQueryHint(getString(R.string._Users_SearchMembers));
            includeCircles = true;
        } else {
            setTitleRes(R.string._IncludeFriends);
            searchView.setQueryHint(getString(R.string._Users_SearchFriends));
            includeCircles = false;
        }

        //Initialize the post
        final String postId = extras.getString("postId");
        if (!TextUtils.isEmpty(postId)) {
            post = AppUtils.findPostById(postId, (Realm) null);
        }

        // Editing a loaded post: the ids from post.getVideos() are preselected and also copied
        // into excludedUserIds, which the adapter then receives as disabledIds.
        if (AppUtils.isPostLoaded(post)) {
            //Specify finish button text
            title = getString(R.string._Save);

            //Pick saved included users
            selectedUserIds = post.getVideos();

            //Populate excluded users
            excludedUserIds = new ArrayList<>(selectedUserIds);

            // One more than the saved count, so 3 saved ids give 4.
            minSelectable = post.getVideos().size() + 1;
        } else {
            //Specify finish button text
            title = getString(R.string._OK);

            //Receive selected user ids if any
            selectedUserIds = extras.getStringArrayList("selectedUserIds");

            // For a new post the preselection comes from the selectedUserIds extra, which may be
            // absent.
            minSelectable = 0;
        }

        // Refresh is off and onRefreshRequested is empty, so the candidates are only what
        // fetchUsers builds.
        maxSelectable = 0;
        refreshEnabled = false;
        userAdapter.selectMode = includeCircles;
        userAdapter.disabledIds = excludedUserIds;

        //Set up view
        loadSelectedUsers();
        refreshSelectedUsersView();

        //Register leave circle (current user) listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        if (leaveReceiver == null) {
            leaveReceiver = new IncludeUsersLeaveReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(leaveReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Unregister leave circle (current user) listener
        LocalBroadcastManager.getInstance(this).unregisterReceiver(leaveReceiver);
    }

    @Override
    public void fetchUsers() {
        // Circle mode: members from circle.getTags() minus the current user, chat ids and friend
        // ids. Otherwise the candidates are all cached contact ids.
        if (AppUtils.isUserActive(circle)) {
            List<String> allCircleMemberIds = circle.getTags();
            allCircleMemberIds.remove(AppUser.getCurrentUserId());
            allCircleMemberIds.removeAll(CachedUser.getCurrentUser().getChatIdList());
            allCircleMemberIds.removeAll(CachedUser.getCurrentUser().getFriendIdList());
            userIds = allCircleMemberIds;
        } else {
            userIds = CachedUser.getCurrentUser().getContactIds();
        }
    }

    @Override
    public void onRefreshRequested() {
        //Do nothing
    }
}
