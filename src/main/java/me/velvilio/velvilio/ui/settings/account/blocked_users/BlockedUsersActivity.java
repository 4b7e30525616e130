/*
 * Lists the users from the current user's id list and lets the user unblock one. loadBlockedUsers
 * rebuilds the shared blockedUsers list, which the adapter displays and both tap handlers index by
 * position. A row tap opens that user's profile; the adapter's action callback asks for
 * confirmation and then calls AppUser.blockUser with false. A local broadcast receiver, registered
 * in onCreate and removed in onDestroy, listens for current-user updates, and refreshBlockedUsers
 * reloads the list and closes the screen once it is empty.
 */
package me.velvilio.velvilio.ui.settings.account.blocked_users;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import app.model2.User;
import app.news.list.ItemRef;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.ui.base.BaseActivity;
import app.ui.blockedusers.BlockedUsersAdapter;
import app.ui.blockedusers.UnblockReceiver;
import app.ui.base.popups.ActionSheet;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class BlockedUsersActivity extends BaseActivity.NavToolbarActivity
        implements PositionCallback, NewsActionListener {
    /**
     * Holds the rows by position; it is shared with the adapter through setUsers and read by both
     * tap handlers, and it is rebuilt in place rather than replaced.
     */
    public final List<ItemRef> blockedUsers = new ArrayList<>();
    public BlockedUsersAdapter adapter;
    public BroadcastReceiver unblockReceiver;

    public final void loadBlockedUsers() {
        // Cleared first so a repeat call rebuilds the list rather than appending duplicates.
        blockedUsers.clear();

        List<String> chatIds = CachedUser.getCurrentUser().getChatIdList();
        List<String> unknownUserIds = new ArrayList<>();

        // Every id yields one row, in list order, whether or not it is also queued for fetching
        // below.
        for (String userId : chatIds) {
            User user = AppUtils.findUserById(userId, null);

            // Ids whose user reports isOnline() are collected so their profiles can be fetched in
            // one request.
            if (user.isOnline()) {
                unknownUserIds.add(userId);
            }

            blockedUsers.add(new ItemRef(user, 2));
        }

        if (!unknownUserIds.isEmpty()) {
            AppUser.fetchUserProfiles(unknownUserIds).continueWith(task -> {
                // The adapter is refreshed only when task.isFaulted() is false. Rows for the collected ids
                // keep their first data until then.
                if (!task.isFaulted()) {
                    adapter.refreshData();
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_modal_recycler_view);

        initToolbar();
        setTitleRes(R.string._Settings_BlockedUsers);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Created before loadBlockedUsers runs, because the fetch callback in that method calls
        // adapter.refreshData.
        adapter = new BlockedUsersAdapter(BlockedUsersActivity.this, BlockedUsersActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f, false, false));

        loadBlockedUsers();
        adapter.setUsers(blockedUsers);

        // Listen for current user updates
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));

        // Created only when unset, so the instance registered here is the same one unregistered in
        // onDestroy.
        if (unblockReceiver == null) {
            unblockReceiver = new UnblockReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(unblockReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unblockReceiver);
    }

    @Override
    public void onPositionSelected(int position) {
        // position indexes blockedUsers, whose items are all User objects, as added by
        // loadBlockedUsers.
        User user = (User) blockedUsers.get(position).item;
        UserProfileActivity.start(this, user.getObjectId(), 0, null);
        AnalyticsTracker.trackEnterUserProfile(user, 0, null);
    }

    @Override
    public void onNewsAction(Object object, NewsActionListener.NewsAction action) {
        // The adapter passes the row position boxed as the object; the action value is not read.
        int position = (Integer) object;
        User user = (User) blockedUsers.get(position).item;

        // Show unblock confirmation
        ActionSheet actionSheet = new ActionSheet(this,
                getString(R.string._Settings_BlockedUsersUnblockConfirmationTitle), getWindow());
        actionSheet.addItem(getString(R.string._Settings_BlockedUsersUnblockConfirmationMenuItem), v -> {
            WaitView waitView = new WaitView(BlockedUsersActivity.this, R.string._WaitView_OneMoment, false);
            waitView.show();

            // The request starts and the sheet closes right away, and this handler leaves
            // blockedUsers unchanged. A failed task's error is cast to ParseError to get its
            // message.
            AppUser.blockUser(user.getObjectId(), false).continueWith(task -> {
                waitView.dismiss();

                if (task.isFaulted()) {
                    AppUtils.showAlertDialog(BlockedUsersActivity.this,
                            ((ParseError) task.getError()).getErrorStringRes());
                } else {
                    AppUtils.showToastResId(R.string._BlockUsers_UserContentUnblocked);
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);

            actionSheet.dismiss();
        });
        actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
        actionSheet.showAtLocation(findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Reloads the rows; when none remain the screen finishes, otherwise the adapter gets the
     * rebuilt list.
     */
    public static void refreshBlockedUsers(BlockedUsersActivity activity) {
        activity.loadBlockedUsers();
        if (activity.blockedUsers.isEmpty()) {
            activity.finish();
        } else {
            activity.adapter.setUsers(activity.blockedUsers);
        }
    }
}
