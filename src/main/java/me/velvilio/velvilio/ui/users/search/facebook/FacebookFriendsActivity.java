/*
 * Facebook version of the matched-users screen. It fills the lists from the per-user pending and
 * blocked caches when either has an entry. Otherwise it runs a chain of async steps on the UI
 * thread: friends permission, then token, then friend lookup. After that it reads the same caches
 * when the lookup returns a positive count. Sends go out with origin 301, and on destroy it
 * reports sent and unsent counts.
 */
package me.velvilio.velvilio.ui.users.search.facebook;

import android.os.Bundle;

import bolts.Task;

import app.contacts.model.PendingRecord;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.users.search.common.SearchMatchedUsersAbstractActivity;

public class FacebookFriendsActivity extends SearchMatchedUsersAbstractActivity {

    @Override
    public void cacheUsers(final String currentUserId) {
        // Keeps the pending cache in step with `items` after sends, so a later visit offers only
        // the users left.
        PendingRecord.getPendingCache().put(currentUserId, items);
    }

    /**
     * Appends cached entries, skipping null or empty ones, and then lets `updateViews` set the
     * counts and the preselection.
     */
    public final void loadCachedUsers() {
        final String currentUserId = AppUser.getCurrentUserId();
        if (!CollectionUtils.isEmpty(PendingRecord.getPendingCache().get(currentUserId))) {
            items.addAll(PendingRecord.getPendingCache().get(currentUserId));
        }
        if (!CollectionUtils.isEmpty(PendingRecord.getBlockedCache().get(currentUserId))) {
            friendUsers.addAll(PendingRecord.getBlockedCache().get(currentUserId));
        }

        updateViews();
    }

    // -------------- ON LIFE CYCLES ---------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._FacebookFriends_PageTitle);

        // A non-null empty entry in either cache counts as cached and skips the Facebook lookup,
        // ending on the all-pending message.
        if (PendingRecord.getPendingCache().get(AppUser.getCurrentUserId()) != null
                || PendingRecord.getBlockedCache().get(AppUser.getCurrentUserId()) != null) {
            loadCachedUsers();

            // More than 0 matched records
            if (selectionLimit != 0 || maximumSelectionCount != 0) {
                mNoDataView.setHidden(true);
            } else {
                showNoDataMessage(R.string._FacebookFriends_AllFriendsPending);
            }
        } else {
            // Fetch Facebook friends
            mNoDataView.setHidden(false);
            mNoDataView.showProgress();
            // Each later step starts only if the previous one succeeded. A fault at any step ends
            // in an alert and nothing further is fetched.
            AppUtils.fetchFacebookFriendPermission().continueWith(task -> {
                if (task.isFaulted()) {
                    AppUtils.showAlertDialog(FacebookFriendsActivity.this, R.string._FacebookFriends_FacebookRequestError);
                } else {
                    // A false result means the user declined the friends permission, so the token
                    // and friend lookups never run.
                    if (task.getResult()) {
                        // If user has granted permission
                        AppUtils.getFacebookTokenTask().continueWith(task1 -> {
                            if (task1.isFaulted()) {
                                AppUtils.showAlertDialog(FacebookFriendsActivity.this, R.string._FacebookFriends_FacebookRequestError);
                            } else {
                                AppUtils.fetchFacebookFriends(task1.getResult()).continueWith(task11 -> {
                                    if (task11.isFaulted()) {
                                        // A fault without an error object is read as the user
                                        // having no Facebook friends.
                                        if (task11.getError() != null) {
                                            final ParseError error = new ParseError(FacebookFriendsActivity.this, task11.getError(), true);
                                            AppUtils.showAlertDialog(FacebookFriendsActivity.this, error.getErrorStringRes());
                                        } else {
                                            // No friends on Facebook
                                            AppUtils.showAlertDialog(FacebookFriendsActivity.this, R.string._FacebookFriends_NoFriends);
                                        }
                                    } else {
                                        // A null count is treated as 0, which leads to the
                                        // no-one-found message.
                                        int count = 0;
                                        if (task11.getResult() != null) {
                                            count = task11.getResult();
                                        }
                                        final int finalCount = count;
                                        AnalyticsTracker.trackFacebookFriendsSearchSuccess(false, finalCount);

                                        // More than 0 matched records
                                        if (finalCount > 0) {
                                            loadCachedUsers();
                                            updateTitleAndMenu();
                                            // A positive count can still leave both lists empty,
                                            // for example when all friends are pending, so the
                                            // lists are checked again after loading.
                                            if (selectionLimit > 0 || maximumSelectionCount > 0) {
                                                adapter.notifyDataSetChanged();
                                                selectionListener.notifyDataSetChanged();
                                                mNoDataView.setHidden(true);
                                            } else {
                                                showNoDataMessage(R.string._FacebookFriends_AllFriendsPending);
                                            }
                                        } else {
                                            showNoDataMessage(R.string._FacebookFriends_NoOneFound);
                                        }
                                    }
                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        AppUtils.showAlertDialog(FacebookFriendsActivity.this, R.string._FacebookFriends_PermissionNotGranted);
                    }
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports `listenerCount` as sent and the rest of the suggested count as not sent, for
        // example 4 suggested with 1 sent reports 3.
        AnalyticsTracker.trackAddFriendsFromFacebook(false, listenerCount,
                maximumSelectionCount > 0 ? maximumSelectionCount - listenerCount : 0,
                0);
    }

    @Override
    public void onRightMenuItemClicked() {
        // Sends only when at least `minimumSelectionCount` (1) users are selected.
        if (selectedObjectIds.size() >= minimumSelectionCount) {
            sendFriendRequests(301);
        }
    }
}
