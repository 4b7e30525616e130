/*
 * Address-book version of the matched-users screen. If the per-user outgoing or incoming cache has
 * an entry, it fills the lists from them. Otherwise it loads device contacts, asks for matches
 * and, on a positive count, reads the same caches. Sends go out with origin 300, and on destroy it
 * reports how many users were sent requests and how many were left.
 */
package me.velvilio.velvilio.ui.users.search.contacts;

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

public class ContactsActivity extends SearchMatchedUsersAbstractActivity {

    // -------------- INNER METHODS ---------------

    @Override
    public void cacheUsers(final String currentUserId) {
        // Keeps the outgoing cache in step with `items` after sends, so a later visit reloads only
        // the users still offered.
        PendingRecord.getOutgoingCache().put(currentUserId, items);
    }

    /**
     * Appends to the lists rather than replacing them, and skips null or empty cache entries. It
     * then calls `updateViews`, which derives the counts checked by the callers.
     */
    public final void loadCachedUsers() {
        final String currentUserId = AppUser.getCurrentUserId();
        if (!CollectionUtils.isEmpty(PendingRecord.getOutgoingCache().get(currentUserId))) {
            items.addAll(PendingRecord.getOutgoingCache().get(currentUserId));
        }
        if (!CollectionUtils.isEmpty(PendingRecord.getIncomingCache().get(currentUserId))) {
            friendUsers.addAll(PendingRecord.getIncomingCache().get(currentUserId));
        }

        updateViews();
    }

    // -------------- ON LIFE CYCLES ---------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._AddressBook_MobileContacts);

        // A non-null but empty cached list still counts as cached, so no fresh fetch runs. Both
        // counts stay 0 and the all-pending message shows.
        if (PendingRecord.getOutgoingCache().get(AppUser.getCurrentUserId()) != null
                || PendingRecord.getIncomingCache().get(AppUser.getCurrentUserId()) != null) {
            loadCachedUsers();

            // More than 0 matched records
            if (selectionLimit != 0 || maximumSelectionCount != 0) {
                mNoDataView.setHidden(true);
            } else {
                showNoDataMessage(R.string._AddressBook_AllFriendsPending);
            }
        } else {
            // Without contacts permission only an alert is shown and no fetch starts.
            if (AppUtils.hasContactsPermission(this)) {
                // Fetch contact data
                mNoDataView.setHidden(false);
                mNoDataView.showProgress();
                AppUtils.loadContacts(this).continueWith(task -> {
                    if (task.isFaulted()) {
                        AppUtils.showAlertDialog(ContactsActivity.this, R.string._AddressBook_AccessError);
                    } else {
                        AppUtils.fetchContactMatches(task.getResult()).continueWith(task12 -> {
                            if (task12.isFaulted()) {
                                // A fault with no error object is read as contacts that have no
                                // phone number or email.
                                if (task12.getError() != null) {
                                    final ParseError error = new ParseError(ContactsActivity.this, task12.getError(), true);
                                    AppUtils.showAlertDialog(ContactsActivity.this, error.getErrorStringRes());
                                } else {
                                    // No phone / email available in contacts data
                                    AppUtils.showAlertDialog(ContactsActivity.this, R.string._AddressBook_NoPhoneOrEmailInContacts);
                                }
                            } else {
                                // A null match count is treated as 0, which leads to the
                                // no-one-found message.
                                int count = 0;
                                if (task12.getResult() != null) {
                                    count = task12.getResult();
                                }
                                final int finalCount = count;
                                AnalyticsTracker.trackSearchContactsSuccess(false, finalCount);

                                // More than 0 matched records
                                if (finalCount > 0) {
                                    loadCachedUsers();
                                    updateTitleAndMenu();
                                    // Matches can exist while both lists are empty, for example
                                    // when everyone is already pending, so the lists are checked
                                    // again after loading.
                                    if (selectionLimit > 0 || maximumSelectionCount > 0) {
                                        adapter.notifyDataSetChanged();
                                        selectionListener.notifyDataSetChanged();
                                        mNoDataView.setHidden(true);
                                    } else {
                                        showNoDataMessage(R.string._AddressBook_AllFriendsPending);
                                    }
                                } else {
                                    showNoDataMessage(R.string._AddressBook_NoOneFound);
                                }
                            }
                            return null;

                        }, Task.UI_THREAD_EXECUTOR);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                AppUtils.showAlertDialog(this, R.string._AddressBook_AccessNotGrantedError);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports `listenerCount` as sent and the remainder of the suggested count as not sent.
        // For example, 5 suggested with 2 sent reports 3; with no suggested users it reports 0.
        AnalyticsTracker.trackAddFriendsFromContacts(false, listenerCount,
                maximumSelectionCount > 0 ? maximumSelectionCount - listenerCount : 0,
                0);
    }

    @Override
    public void onRightMenuItemClicked() {
        // Ignores the tap until at least `minimumSelectionCount` (1) users are selected.
        if (selectedObjectIds.size() >= minimumSelectionCount) {
            sendFriendRequests(300);
        }
    }
}
