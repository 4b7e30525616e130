/*
 * Builds the screen for picking which users a post includes. It works in members mode when the
 * inherited circle is valid and in friends mode otherwise. onCreate picks the mode and seeds the
 * selection from an existing post or from the launching intent. It then sets the inherited list
 * state and registers a local broadcast receiver that closes the screen once the current user
 * leaves the circle; onDestroy unregisters that receiver. loadUsers supplies the candidate list,
 * and getSelectedUsers trims the selection to users who are still candidates.
 */
package me.velvilio.velvilio.ui.create_posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.backend.models.Post;
import me.velvilio.velvilio.backend.users.CurrentUser;
import me.velvilio.velvilio.common.utils.CircleUtils;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

/**
 * Lets the user choose which circle members or friends to include in a post.
 */
public class IncludeUsersActivity extends SelectUsersAbstractActivity {

    private BroadcastReceiver leaveCircleReceiver;

    private Post post;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is neither a post id nor a preselection to work from, so the screen
        // closes before any other setup runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        // The mode depends only on the inherited circle; the post is looked up afterwards and does
        // not change it.
        if (CircleUtils.isValid(circle)) {
            setToolbarTitle(R.string._IncludeMembers);
            searchView.setQueryHint(getString(R.string._Users_SearchMembers));
            membersMode = true;
        } else {
            setToolbarTitle(R.string._IncludeFriends);
            searchView.setQueryHint(getString(R.string._Users_SearchFriends));
            membersMode = false;
        }

        String postId = bundle.getString("postId");
        if (!TextUtils.isEmpty(postId)) {
            post = CircleUtils.getPost(postId, null);
        }

        if (CircleUtils.isValid(post)) {  // Editing an existing post
            buttonText = getString(R.string._Save);
            selectedUserIds = post.getIncludedUserIds();
            // checkedUserIds gets its own ArrayList built from the included ids, rather than the
            // list the post returned.
            checkedUserIds = new ArrayList<>(selectedUserIds);
            // This is the post's included count plus one, so a post including three users gives 4;
            // a new post starts from 0.
            initialCount = post.getIncludedUserIds().size() + 1;
        } else {  // Creating a new post
            buttonText = getString(R.string._OK);
            selectedUserIds = bundle.getStringArrayList("selectedUserIds");
            initialCount = 0;
        }

        // Set to zero here, whereas the invite screen computes its limit in loadUsers.
        maxSelection = 0;

        singleChoice = false;
        // The adapter gets the mode and checked ids before setupAdapter and setupViews run, so
        // both calls see these values.
        adapter.membersMode = membersMode;
        adapter.checkedUserIds = checkedUserIds;
        setupAdapter();
        setupViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        // The receiver is built only if none exists yet, and that same instance is unregistered in
        // onDestroy.
        if (leaveCircleReceiver == null) {
            leaveCircleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                            String circleId = intent.getStringExtra("circleId");
                            if (circle != null) {
                                // The screen closes when the broadcast names this circle, or when
                                // the user is no longer a member of it at all. A broadcast naming
                                // another circle leaves it open while membership still holds.
                                if (!circle.isCurrentUserMember() || circle.getObjectId().equals(circleId)) finish();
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

    @Override
    protected final void loadUsers() {
        // Returns circle members when the circle is valid and the current user's friends
        // otherwise, matching the mode chosen in onCreate.
        users = (CircleUtils.isValid(circle)) ? circle.getMembers() : CurrentUser.getFriends();
    }

    @Override
    protected final ArrayList<String> getSelectedUsers() {
        boolean isForCircleMember = CircleUtils.isValid(circle);
        List<String> myFriendUserIds = CurrentUser.getInstance().getFriendIds();
        ArrayList<String> selectedFriendUserIds = new ArrayList<>();
        // Keeps, in their original order, the selected ids that are still circle members, or still
        // friends in friends mode, and drops the rest. For example, a selection of [a, b, c] with
        // members [a, c] returns [a, c].
        for (String _userId : selectedUserIds) {
            if (isForCircleMember) {
                if (circle.getMemberIds().contains(_userId)) selectedFriendUserIds.add(_userId);
            } else {
                if (myFriendUserIds.contains(_userId)) selectedFriendUserIds.add(_userId);
            }
        }
        return selectedFriendUserIds;
    }

}
