/*
 * Builds the screen for picking which users to invite to a post. Candidates come from one or more
 * circles or, when no valid circle is given, from the current user's friends. onCreate fills the
 * circles, the selection, the included ids and the checked ids from an existing post or from the
 * intent extras. It picks the mode from whether any circle passed validation, and registers a
 * local broadcast receiver that shows an alert when the user leaves one of those circles.
 * loadUsers builds the candidate list, narrowed to included users where any exist, and sets
 * maxSelection. getSelectedUsers keeps only the selected ids that are still candidates by circle
 * membership or friendship.
 */
package me.velvilio.velvilio.ui.create_posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.R;
import app.chat.invite.AppUser;
import me.velvilio.velvilio.backend.models.Circle;
import me.velvilio.velvilio.backend.models.Post;
import me.velvilio.velvilio.backend.users.CurrentUser;
import me.velvilio.velvilio.common.utils.CircleUtils;
import me.velvilio.velvilio.common.utils.DialogUtils;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

/**
 * Lets the user choose which circle members or friends to invite to a post.
 */
public class InviteUsersActivity extends SelectUsersAbstractActivity {

    private BroadcastReceiver leaveCircleReceiver;

    private Post post;
    /**
     * Holds the users already included in the post. When non-empty, they narrow the single-circle
     * and friends candidate lists and cap maxSelection.
     */
    private List<String> includedUserIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        String postId = bundle.getString("postId");
        if (!TextUtils.isEmpty(postId)) {
            post = CircleUtils.getPost(postId, null);
        }

        if (CircleUtils.isValid(post)) {  // Editing an existing post
            buttonText = getString(R.string._ChatSettings_Invite);

            if (!CollectionUtils.isEmpty(post.getCircles())) {
                circles = new ArrayList<>();
                // Invalid circles are skipped, so circles can end up empty even when the post has
                // circles, which switches the screen to friends mode.
                for (Circle c : post.getCircles()) if (CircleUtils.isValid(c)) circles.add(c);
            }

            // The selection starts from a new list holding the post's invited ids.
            selectedUserIds = new ArrayList<>(post.getInvitedUserIds());
            includedUserIds = post.getIncludedUserIds();
            checkedUserIds = new ArrayList<>(post.getInvitedUserIds());
            // Excluded ids join the checked list without duplicates; invited [a, b] and excluded
            // [b, c] give checked [a, b, c].
            for (String excludedUserId : post.getExcludedUserIds()) if (!checkedUserIds.contains(excludedUserId)) checkedUserIds.add(excludedUserId);
            // This is the invited count plus one, so two invitees give 3; a new post starts at 0.
            initialCount = post.getInvitedUserIds().size() + 1;
        } else {  // Creating a new post
            buttonText = getString(R.string._OK);

            List<String> circleIds = bundle.getStringArrayList("circleIds");
            if (!CollectionUtils.isEmpty(circleIds)) {
                circles = new ArrayList<>();
                for (String circleId : circleIds) {
                    Circle circle = CircleUtils.getCircle(circleId);
                    if (CircleUtils.isValid(circle)) circles.add(circle);
                }
            }

            selectedUserIds = bundle.getStringArrayList("selectedUserIds");
            initialCount = 0;
            includedUserIds = bundle.getStringArrayList("includedUserIds");
            // Defaults to an empty list so that loadUsers can call isEmpty and size on it.
            if (includedUserIds == null) includedUserIds = new ArrayList<>();
        }

        // The mode follows the validated circle list rather than the raw extras, so ids that
        // resolve to no valid circle fall back to friends mode.
        if (!CollectionUtils.isEmpty(circles)) {  // Members from a circle we can invite
            setToolbarTitle(R.string._InviteMembers);
            searchView.setQueryHint(getString(R.string._Users_SearchMembers));
            membersMode = true;
        } else {
            setToolbarTitle(R.string._InviteFriends);
            searchView.setQueryHint(getString(R.string._Users_SearchFriends));
            membersMode = false;
        }

        singleChoice = false;
        adapter.membersMode = membersMode;
        adapter.checkedUserIds = checkedUserIds;
        setupAdapter();
        setupViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        if (leaveCircleReceiver == null) {
            leaveCircleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                            String circleId = intent.getStringExtra("circleId");
                            if (!CollectionUtils.isEmpty(circles)) {
                                for (Circle c : circles) {
                                    // The first circle the user left, or no longer belongs to,
                                    // triggers one alert, worded for one or several circles
                                    // according to the list's size. The break stops further alerts
                                    // for the same broadcast, and unlike the include screen this
                                    // one stays open.
                                    if (!CircleUtils.isCurrentUserMember(c) || c.getObjectId().equals(circleId)) {
                                        DialogUtils.showAlert(InviteUsersActivity.this, (circles.size() == 1) ? R.string._SelectUsers_NoLongerCircleMemberAlert : R.string._SelectUsers_NoLongerCirclesMemberAlert);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(leaveCircleReceiver, intentFilter);
    }

    @Override
	public void onDestroy() {
    	super.onDestroy();
        // Unregisters the receiver from onCreate so this activity stops getting leave-circle
        // broadcasts once destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(leaveCircleReceiver);
    }

    /**
     * Sets users first and then maxSelection. maxSelection is the smallest of the candidate count,
     * the app's invitee limit and, when anyone is included, the included count. With 10
     * candidates, a limit of 5 and 3 included users it is 3; with nobody included it is 5.
     */
    @Override
	protected final void loadUsers() {
    	if (!CollectionUtils.isEmpty(circles)) {  // Invite members from the same circle(s)
            if (circles.size() > 1) {  // Multiple circles have been selected. Include members from all selected circles.
                // The HashSet merges members shared by several circles into one entry, and its
                // order is not kept. Included ids do not narrow the candidates in this branch.
                Set<String> userIdsFromAllCircles = new HashSet<>();
                for (Circle c : circles) userIdsFromAllCircles.addAll(c.getMemberIds());
                userIdsFromAllCircles.remove(AppUser.getCurrentUserId());  // Remove the current user
                users = CircleUtils.getUsers(new ArrayList<>(userIdsFromAllCircles));
            } else {  // Only 1 circle has been selected. Filter only who are the members of that circle.
                if (CollectionUtils.isEmpty(includedUserIds)) {  // Nobody is included yet
                    users = new ArrayList<>(circles.get(0).getMembers());
                } else {  // There are some included user(s)
                    // Only included users who are also members of the circle are offered.
                    users = CircleUtils.getUsers(CircleUtils.intersect(includedUserIds, circles.get(0).getMemberIds()));
                }
                // The current user is removed in two forms: the object from AppUser.getCurrentUser
                // and the CurrentUser instance.
                users.remove(AppUser.getCurrentUser());
                // Remove me
                users.remove(CurrentUser.getInstance());
            }
        } else {  // Invite friends
            // In friends mode this offers all friends, or only the friends who are also included.
            users = (CollectionUtils.isEmpty(includedUserIds)) ? CurrentUser.getFriends() : CircleUtils.getUsers(CircleUtils.intersect(includedUserIds, CurrentUser.getInstance().getFriendIds()));
        }

        // Limit how many can be invited
        maxSelection = Math.min(users.size(), (!includedUserIds.isEmpty()) ? Math.min(AppUser.getMaxInvitees(getResources()), includedUserIds.size()) : AppUser.getMaxInvitees(getResources()));
    }

    @Override
    protected final ArrayList<String> getSelectedUsers() {
        // The result keeps the order of selectedUserIds.
        ArrayList<String> filteredSelectedUserIds = new ArrayList<>();
        // If we are inviting from circles, find all selected users which are the members of any of the circles
        if (!CollectionUtils.isEmpty(circles)) {
            // A selected id is kept if any circle lists it as a member; the break adds it only
            // once even when several circles share that member.
            for (String _userId : selectedUserIds) {
                for (Circle c : circles) {
                    if (c.getMemberIds().contains(_userId)) {
                        filteredSelectedUserIds.add(_userId);
                        break;
                    }
                }
            }
        } else {
            // In friends mode, only selected ids still found among the current user's friend ids
            // are kept.
            List<String> myFriendUserIds = CurrentUser.getInstance().getFriendIds();
            for (String _userId : selectedUserIds) {
                if (myFriendUserIds.contains(_userId)) filteredSelectedUserIds.add(_userId);
            }
        }
        return filteredSelectedUserIds;
    }

}
