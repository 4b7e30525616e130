/*
 * Picks users to invite to a post, from the members of one or more circles or from contacts.
 * onCreate fills circles, the preselection and the excluded ids, either from an existing post or
 * from intent extras. It then chooses members or friends mode depending on whether circles is
 * non-empty. fetchUsers builds candidates, narrowing them by includedUserIds where that applies,
 * and caps maxSelectable. getSelectedUserIds filters the final picks. A leave-circle receiver is
 * registered in onCreate and removed in onDestroy.
 */
package me.velvilio.velvilio.ui.create_post;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import app.data.realm.CachedUser;
import app.model2.Circle;
import app.model2.Post;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.main.core.ui.posts.InviteUsersLeaveReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

/**
 * Activity for people invitation (rather than being included)
 */
public class InviteUsersActivity extends SelectUsersAbstractActivity {
    public Post post;
    public List<String> includedUserIds;
    public BroadcastReceiver leaveReceiver;

    /**
     * Walks circles and stops at the first one that is not loaded or is the circle just left. It
     * shows an alert, with the single-circle text when exactly one circle is set. The screen
     * itself is not closed, and nothing happens when circles is null or empty.
     */
    public static void finishIfNoLongerMember(InviteUsersActivity activity, String leftCircleId) {
        if (!CollectionUtils.isEmpty(activity.circles)) {
            for (Circle circle : activity.circles) {
                if (AppUtils.isUserLoaded(circle) && !circle.getObjectId().equals(leftCircleId)) {
                    continue;
                }

                AppUtils.showAlertDialog(activity, activity.circles.size() == 1 ?
                        R.string._SelectUsers_NoLongerCircleMemberAlert :
                        R.string._SelectUsers_NoLongerCirclesMemberAlert);
                return;
            }
        }
    }

    @Override
    public ArrayList<String> getSelectedUserIds() {
        //Filter out invalid user IDs
        ArrayList<String> userIds = new ArrayList<>();
        // With circles set, an id is kept if any circle's getTags() holds it, and the break adds
        // it only once. With u1 in both circles, u2 in one and u3 in none, picks [u1,u2,u3] yield
        // [u1,u2].
        if (!CollectionUtils.isEmpty(circles)) {
            for (String userId : selectedUserIds) {
                for (Circle circle : circles) {
                    if (circle.getTags().contains(userId)) {
                        userIds.add(userId);
                        break;
                    }
                }
            }
        } else {
            // Without circles, only ids found among the cached contacts remain.
            List<String> currentUserIds = CachedUser.getCurrentUser().getContactIds();
            for (String userId : selectedUserIds) {
                if (currentUserIds.contains(userId)) {
                    userIds.add(userId);
                }
            }
        }

        return userIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no configuration, so the screen closes at once.
        if (extras == null) {
            finish();
            return;
        }

        //Initialize the post
        String postId = extras.getString("postId");
        if (!TextUtils.isEmpty(postId)) {
            post = AppUtils.findPostById(postId, (Realm) null);
        }

        // Existing post: circles come from post.getCircles(), keeping only those for which
        // isUserActive holds, so the list can end up empty.
        if (AppUtils.isPostLoaded(post)) {
            //Specify finish button text
            title = getString(R.string._ChatSettings_Invite);

            //Initialize invitation circles
            if (!CollectionUtils.isEmpty(post.getCircles())) {
                circles = new ArrayList<>();
                for (Circle circle : post.getCircles()) {
                    if(AppUtils.isUserActive(circle)) {
                        circles.add(circle);
                    }
                }
            }

            //Pick already included/invited users if any
            selectedUserIds = new ArrayList<>(post.getImages());
            includedUserIds = post.getVideos();

            //Populate excluded users
            excludedUserIds = new ArrayList<>(post.getImages());
            for (String userId : post.getReactions()) {
                if (!excludedUserIds.contains(userId)) {
                    excludedUserIds.add(userId);
                }
            }

            // One more than the getImages() count already present, so 2 give 3.
            minSelectable = post.getImages().size() + 1;
        } else {
            //Specify finish button text
            title = getString(R.string._OK);

            //Initialize invitation circles
            List<String> circleIds = extras.getStringArrayList("circleIds");
            // New post: circle ids from the extras are resolved and kept only when active. A
            // missing extra leaves circles unset.
            if (!CollectionUtils.isEmpty(circleIds)) {
                circles = new ArrayList<>();
                for (String circleId : circleIds) {
                    Circle circle = AppUtils.findCircleById(circleId, (Realm) null);
                    if (AppUtils.isUserActive(circle)) {
                        circles.add(circle);
                    }
                }
            }

            //Pick already included/invited users if any
            selectedUserIds = extras.getStringArrayList("selectedUserIds");

            minSelectable = 0;

            //Restrict candidates to these users if given
            includedUserIds = extras.getStringArrayList("includedUserIds");
            // Defaults to an empty list because fetchUsers calls includedUserIds.isEmpty().
            if (includedUserIds == null) includedUserIds = new ArrayList<>();
        }

        //Specify page title
        if (!CollectionUtils.isEmpty(circles)) {
            setTitleRes(R.string._InviteMembers);
            searchView.setQueryHint(getString(R.string._Users_SearchMembers));
            includeCircles = true;
        } else {
            setTitleRes(R.string._InviteFriends);
            searchView.setQueryHint(getString(R.string._Users_SearchFriends));
            includeCircles = false;
        }

        refreshEnabled = false;
        // selectMode follows whether circles are used, and the adapter receives the excluded ids
        // as disabledIds.
        userAdapter.selectMode = includeCircles;
        userAdapter.disabledIds = excludedUserIds;

        //Set up view
        loadSelectedUsers();
        refreshSelectedUsersView();

        //Register leave circle (current user) listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        if (leaveReceiver == null) {
            leaveReceiver = new InviteUsersLeaveReceiver(this);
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
        //Build the candidate list from circle members or contacts
        if (!CollectionUtils.isEmpty(circles)) {
            // Several circles: members are merged in a HashSet, so a user in two circles appears
            // once. The current user, chat ids and friend ids are then removed. includedUserIds
            // does not narrow this case, and the resulting order follows the set.
            if (circles.size() > 1) {
                Set<String> allUserIdSet = new HashSet<>();
                for (Circle circle : circles) {
                    allUserIdSet.addAll(circle.getTags());
                }
                allUserIdSet.remove(AppUser.getCurrentUserId());
                allUserIdSet.removeAll(CachedUser.getCurrentUser().getChatIdList());
                allUserIdSet.removeAll(CachedUser.getCurrentUser().getFriendIdList());
                userIds = new ArrayList<>(allUserIdSet);
            } else {
                //Comparing included user ids vs. circle member ids
                List<String> allCircleMemberIds = CollectionUtils.isEmpty(includedUserIds) ?
                        circles.get(0).getTags() : AppUtils.intersectLists(includedUserIds,
                                circles.get(0).getTags());
                // One circle: when includedUserIds is non-empty the members are first intersected
                // with it, and the same three removals follow.
                allCircleMemberIds.remove(AppUser.getCurrentUserId());
                allCircleMemberIds.removeAll(CachedUser.getCurrentUser().getChatIdList());
                allCircleMemberIds.removeAll(CachedUser.getCurrentUser().getFriendIdList());
                userIds = allCircleMemberIds;
            }
        } else {
            // No circles: the candidates are the contacts, narrowed to includedUserIds when that
            // list is non-empty.
            userIds = CollectionUtils.isEmpty(includedUserIds) ?
                    CachedUser.getCurrentUser().getContactIds() :
                    AppUtils.intersectLists(includedUserIds, CachedUser.getCurrentUser().getContactIds());
        }

        // The cap is the smaller of the candidate count and getMaxInvitees, and also of
        // includedUserIds.size() when that list is non-empty. With 10 candidates, getMaxInvitees
        // returning 5 and 3 included ids, the cap is 3; with no included ids it is 5.
        maxSelectable = Math.min(userIds.size(), includedUserIds.isEmpty() ?
                AppUser.getMaxInvitees(getResources()) : Math.min(AppUser.getMaxInvitees(getResources()), includedUserIds.size()));
    }

    @Override
    public void onRefreshRequested() {
        //Do nothing
    }
}
