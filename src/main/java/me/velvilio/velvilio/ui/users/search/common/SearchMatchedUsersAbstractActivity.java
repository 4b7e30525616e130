/*
 * Shows matched users in two lists: suggested users in `items`, which are selectable and shown
 * through `adapter`, and a second list in `friendUsers`, shown through `selectionListener`. A
 * subclass fills both lists and then calls `updateViews`, which preselects every suggested user.
 * Its send action calls `sendFriendRequests`. That method removes from the selection anyone
 * already in a pending request, the chat list or the friend list, sends requests to whoever is
 * left, records them in Realm and prunes `items`. `onCreate` here must run first, because it
 * creates both adapters that the other methods use. `cacheUsers` lets each subclass write the
 * pruned `items` back to its own cache.
 */
package me.velvilio.velvilio.ui.users.search.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseCloud;

import app.contacts.model.PendingRecord;
import app.chat.invite.AppUser;
import app.chat.invite.FriendRequest;
import app.data.realm.CachedUser;
import app.data.realm.CloseOnErrorCallback;
import app.data.realm.FriendRequestList;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.news.list.NewsItemDecoration.VerticalSpacingDecoration;
import ui.users.selectable.SelectableUsersAdapter;
import ui.users.selectable.SelectableUsersBaseFragment;

import io.realm.Realm;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.WaitView;

public abstract class SearchMatchedUsersAbstractActivity extends SelectableUsersBaseFragment {

    @BindView(R.id.noDataView)
    public PlaceholderView mNoDataView;

    @BindView(R.id.nonFriendsRecyclerView)
    public RecyclerView mNonFriendsRecyclerView;

    @BindView(R.id.friendsRecyclerView)
    public RecyclerView mFriendsRecyclerView;

    @BindView(R.id.nonFriendsTextView)
    public TextView mNonFriendsTextView;

    @BindView(R.id.friendsTextView)
    public TextView mFriendsTextView;

    /**
     * Second list, shown in the lower recycler view. Its size becomes `selectionLimit` in
     * `updateViews`. Sending never shrinks it, so the no-data page appears only once both it and
     * `items` are empty.
     */
    public final List<PendingRecord> friendUsers = new ArrayList<>();

    /**
     * Called after `items` may have shrunk, with the user id captured at the start of the send, so
     * the subclass cache matches what is on screen.
     */
    public abstract void cacheUsers(String currentUserId);

    // -------------- SEND FRIEND REQUESTS ---------------

    public void sendFriendRequests(final int origin) {
        // Read once so that both async callbacks cache and store under the same user, even though
        // they run later.
        final String currentUserId = AppUser.getCurrentUserId();
        // Every path through both callbacks below dismisses this dialog exactly once: the fetch
        // fault, the inner send completion, or the all-skipped branch.
        final WaitView progressDialogView = new WaitView(this, R.string._WaitView_OneMoment, false);
        progressDialogView.show();

        // Fetch all pending requests before sending new ones
        FriendRequest.fetchAllPendingRequests().continueWith(task -> {
            if (task.isFaulted()) {
                progressDialogView.dismiss();

                // The fault is treated as a ParseError so its string resource can be shown; no
                // request is sent and the selection is left as it was.
                final ParseError error = (ParseError) task.getError();
                AppUtils.showMessage(this, error.getErrorStringRes());
            } else {
                boolean skipped = false;

                // Get all the requests and remove all of the existing ones from the selected records
                final List<FriendRequest> requests = task.getResult();
                // A pending request in either direction blocks a new one. Both the requester and
                // the recipient are dropped from the selection and from `items`. For example, with
                // selection {A, B, C} and a pending request from B, B goes and `skipped` becomes
                // true.
                if (!CollectionUtils.isEmpty(requests)) {
                    for (final FriendRequest request : requests) {
                        if (selectedObjectIds.contains(request.getRequester().getObjectId())) {
                            selectedObjectIds.remove(request.getRequester().getObjectId());
                            PendingRecord.removeByObjectId(request.getRequester().getObjectId(), items);
                            skipped = true;
                        }

                        if (selectedObjectIds.contains(request.getRecipientId())) {
                            selectedObjectIds.remove(request.getRecipientId());
                            PendingRecord.removeByObjectId(request.getRecipientId(), items);
                            skipped = true;
                        }
                    }

                    // Re-cached only here and after a successful send, because these are the only
                    // places `items` changes.
                    cacheUsers(currentUserId);
                }

                // Remove users already in the chat list
                final List<String> chatIds = CachedUser.getCurrentUser().getChatIdList();
                if (!CollectionUtils.isEmpty(chatIds)) {
                    selectedObjectIds.removeAll(chatIds);
                }

                // Remove all the existing friends
                final List<String> friendIds = CachedUser.getCurrentUser().getFriendIdList();
                if (!CollectionUtils.isEmpty(friendIds)) {
                    selectedObjectIds.removeAll(friendIds);
                }

                // Send friend requests to the remaining selected users
                if (!selectedObjectIds.isEmpty()) {
                    for (final String objectId : selectedObjectIds) {
                        // Tracked for each remaining recipient before sending, so the events are
                        // logged even if the send below fails.
                        AnalyticsTracker.trackSendFriendRequest(objectId, origin, null, 13);
                    }

                    // Copied into an effectively final local so the completion lambda can read it.
                    final boolean finalSkipped = skipped;
                    FriendRequest.createFriendRequests(selectedObjectIds, origin).continueWith(task1 -> {
                        progressDialogView.dismiss();

                        if (task1.isFaulted()) {
                            AppUtils.showMessage(this, R.string._MatchedUsers_FriendRequestsSendFailed);
                        } else {
                            // Running total of requests sent during this screen's lifetime. The
                            // subclasses' `onDestroy` reports it, and it must be added before the
                            // selection is cleared.
                            listenerCount += selectedObjectIds.size();

                            final List<String> toUserIds = new ArrayList<>(selectedObjectIds);    // Rescues the selected user IDs, before they get reset
                            // The transaction runs off the UI thread on a copy of the ids. The
                            // realm is handed to both the success and the error callback.
                            final Realm realm = ParseCloud.getRealm(currentUserId);
                            realm.executeTransactionAsync(realm1 ->
                                            FriendRequestList.addAll(currentUserId, toUserIds, realm1),
                                    () -> FriendRequestList.closeAndNotifyRequestsLater(realm),
                                    new CloseOnErrorCallback(realm)
                            );

                            // Remove these users from the suggest friends list
                            for (final String objectId : selectedObjectIds) {
                                PendingRecord.removeByObjectId(objectId, items);
                            }
                            cacheUsers(currentUserId);

                            // Reset the selection
                            selectedObjectIds.clear();
                            updateTitleAndMenu();
                            adapter.setUsers(items);
                            // The adapter is given the same set instance, so later selection
                            // changes are shared between screen and adapter.
                            adapter.selectedObjectIds = selectedObjectIds;
                            adapter.refreshData();
                            AppUtils.showMessage(this,
                                    finalSkipped
                                            ? R.string._MatchedUsers_FriendRequestsSentWithSkips
                                            : R.string._MatchedUsers_FriendRequestsSent
                            );

                            // Check to see if there's any users left to invite..If not, display NO USERS page
                            if (items.isEmpty() && friendUsers.isEmpty()) {
                                // 300 is the origin `ContactsActivity` passes and 301 the one
                                // `FacebookFriendsActivity` passes, which picks the matching
                                // message.
                                if (origin == 300) {
                                    showNoDataMessage(R.string._AddressBook_AllFriendsPending);
                                } else {
                                    showNoDataMessage(R.string._FacebookFriends_AllFriendsPending);
                                }
                            }
                        }

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    // Every selected user was filtered out, so nothing is sent. The list is still
                    // refreshed because the pending-request loop may have shrunk `items`.
                    progressDialogView.dismiss();
                    updateTitleAndMenu();
                    adapter.setUsers(items);
                    adapter.selectedObjectIds = selectedObjectIds;
                    adapter.refreshData();
                    AppUtils.showMessage(this, R.string._MatchedUsers_FriendRequestsAllSkipped);

                    // Check to see if there's any users left to invite..If not, display NO USERS page
                    if (items.isEmpty() && friendUsers.isEmpty()) {
                        if (origin == 300) {
                            showNoDataMessage(R.string._AddressBook_AllFriendsPending);
                        } else {
                            showNoDataMessage(R.string._FacebookFriends_AllFriendsPending);
                        }
                    }
                }
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Switches the placeholder from its progress state to text content and passes null as the
     * button text.
     */
    public void showNoDataMessage(final int errorMessageRes) {
        mNoDataView.setHidden(false);
        mNoDataView.showContent();
        mNoDataView.setDisplayText(getString(errorMessageRes));
        mNoDataView.setButtonText(null);
    }

    /**
     * Sets `maximumSelectionCount` to the size of `items` and `selectionLimit` to the size of
     * `friendUsers`, then preselects every suggested user. Example: 3 items and 0 friend users
     * give 3 selected ids, a visible suggested row and a hidden friends row. Call this after both
     * lists are filled.
     */
    public void updateViews() {
        maximumSelectionCount = items.size();
        selectionLimit = friendUsers.size();

        if (maximumSelectionCount > 0) {
            for (final PendingRecord record : items) {
                // Add all users by default
                selectedObjectIds.add(record.parseObject.getObjectId());
            }

            // Display suggested friends
            mNonFriendsTextView.setVisibility(View.VISIBLE);
            mNonFriendsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // Hide the suggested friends row
            mNonFriendsTextView.setVisibility(View.GONE);
            mNonFriendsRecyclerView.setVisibility(View.GONE);
        }

        if (selectionLimit > 0) {
            // Display existing friends
            mFriendsTextView.setVisibility(View.VISIBLE);
            mFriendsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // Hide the existing friends row
            mFriendsTextView.setVisibility(View.GONE);
            mFriendsRecyclerView.setVisibility(View.GONE);
        }

        // Display Users
        adapter.setUsers(items);
        adapter.selectedObjectIds = selectedObjectIds;
        adapter.refreshData();
        // `selectionListener` is the adapter of the lower list, created in `onCreate`.
        selectionListener.setUsers(friendUsers);
    }

    // -------------- ACTIVITY ---------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds the fields below.
        setContentView(R.layout.activity_matched_users);
        ButterKnife.bind(this);
        initToolbar();

        mNoDataView.setProgressBarColor(R.color.DEEP_BLUE_COLOR_2E4C6A);
        mNoDataView.setupBackgroundColor(R.color.SILVER_COLOR_EFEFF4);

        // At least one selected user is needed before the subclasses' menu handler will send.
        minimumSelectionCount = 1;
        emptyTitleRes = R.string._MatchedUsers_AddButtonDefault;
        selectedTitleRes = R.string._MatchedUsers_AddButton;

        // Setup suggested friends recycler view
        final LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mNonFriendsRecyclerView.setLayoutManager(layoutManager1);
        mNonFriendsRecyclerView.setNestedScrollingEnabled(false);
        // Created here because `updateViews` and `sendFriendRequests` use it without a null check.
        adapter = new SelectableUsersAdapter(this, true);
        mNonFriendsRecyclerView.addItemDecoration(
                new VerticalSpacingDecoration(1F, false, false)
        );
        mNonFriendsRecyclerView.setAdapter(adapter);

        // Setup friends recycler view
        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mFriendsRecyclerView.setLayoutManager(layoutManager2);
        mFriendsRecyclerView.setNestedScrollingEnabled(false);
        // The second adapter is stored in `selectionListener` and fed `friendUsers` by
        // `updateViews`.
        selectionListener = new SelectableUsersAdapter(this, false);
        mFriendsRecyclerView.addItemDecoration(
                new VerticalSpacingDecoration(1F, false, false)
        );
        mFriendsRecyclerView.setAdapter(selectionListener);
    }
}
