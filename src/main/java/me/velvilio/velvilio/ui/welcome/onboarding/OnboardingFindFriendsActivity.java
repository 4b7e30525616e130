package me.velvilio.velvilio.ui.welcome.onboarding;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.Realm;

import app.data.realm.CachedUser;
import app.data.realm.CloseOnErrorCallback;
import app.data.realm.FriendRequestList;
import app.contacts.model.PendingRecord;
import app.chat.invite.AppUser;
import app.chat.invite.Circle;
import app.chat.invite.FriendRequest;
import app.helpers.AppPreferences;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.news.list.NewsItemDecoration;
import app.ui.base.popups.ActionSheet;
import ui.users.selectable.SelectableUsersAdapter;
import ui.users.selectable.SelectableUsersBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;

/** Finding friends during onboarding, with the matched users of 3 categories selected by default */
public class OnboardingFindFriendsActivity extends SelectableUsersBaseFragment {
    /**
     * Counts of loaded records per category, used only for analytics.
     */
    public int firstCategoryCount = 0, secondCategoryCount = 0, thirdCategoryCount = 0;
    public boolean shouldSelectCircles = false, isOnboarding;

    /** Saves the sent friend requests locally and removes the users from the matched records
     *
     * @param matchedContactsMap The map of the matched records by user ID
     * @param objectIds The IDs of the users the friend requests were sent to */
    public static void addFriendsToList(final Map<String, List<PendingRecord>> matchedContactsMap,
                                        final List<String> objectIds, final String targetAppUserId) {
        // Save the sent requests in the background
        final Realm backgroundRealm = ParseCloud.getRealm(targetAppUserId);

        backgroundRealm.executeTransactionAsync(realm -> FriendRequestList.addAll(targetAppUserId, objectIds, realm), () -> {
            FriendRequestList.closeAndNotifyRequestsLater(backgroundRealm);
        }, new CloseOnErrorCallback(backgroundRealm));

        // Remove the added users from the matched records
        List<PendingRecord> contactRecords = matchedContactsMap.get(targetAppUserId);

        // Pruning does not depend on the save above. Every ID in objectIds is removed from the
        // current user's list.
        for (String objectId : objectIds) {
            PendingRecord.removeByObjectId(objectId, contactRecords);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_navigation_recycler_view);

        initToolbar();

        setTitleRes(R.string._FindFriends_PageTitle);

        // Defaults to true when the extra is missing, so a plain launch counts as onboarding.
        isOnboarding = getIntent().getBooleanExtra("onboarding", true);

        // No minimum
        minimumSelectionCount = 0;

        // We need different wording for the 'Empty' and 'Selected" states
        emptyTitleRes = R.string._MatchedUsers_AddButtonSkip;
        selectedTitleRes = R.string._MatchedUsers_AddButton;

        final String targetAppUserId = AppUser.getCurrentUserId();

        // Grab the cached records of the 3 categories
        List<PendingRecord> resultsContacts = PendingRecord.getOutgoingCache().get(targetAppUserId);

        // Items hold the outgoing, pending and archived records in that order. A missing or empty
        // list leaves its count at 0.
        if (!CollectionUtils.isEmpty(resultsContacts)) {
            items.addAll(resultsContacts);

            // Set the count for this first category (used for analytics later)
            firstCategoryCount = resultsContacts.size();
        }

        resultsContacts = PendingRecord.getPendingCache().get(targetAppUserId);

        if (!CollectionUtils.isEmpty(resultsContacts)) {
            items.addAll(resultsContacts);

            // Set the count for this second category (used for analytics later)
            secondCategoryCount = resultsContacts.size();
        }

        resultsContacts = PendingRecord.getArchivedCache().get(targetAppUserId);

        if (!CollectionUtils.isEmpty(resultsContacts)) {
            items.addAll(resultsContacts);

            // Set the count for this third category (used for analytics later)
            thirdCategoryCount = resultsContacts.size();
        }

        // Select every matched user by default
        for (PendingRecord record : items) {
            final String contactUserId = record.parseObject.getObjectId();

            // The contains check keeps each ID only once, even when the same user appears in more
            // than one category.
            if (!selectedObjectIds.contains(contactUserId)) {
                selectedObjectIds.add(contactUserId);
            }

            // If any user has joined circles, suggested circles may be shown
            if (!shouldSelectCircles && !record.parseObject.getCachedJoinedCircleIds().isEmpty()) {
                shouldSelectCircles = true;
            }
        }

        if (shouldSelectCircles) {
            // Check if there are suggested circles
            Circle.fetchSuggestedCircles().continueWith(task -> {
                // Cleared only when the fetch succeeds with an empty result. On failure the flag
                // stays set.
                if (!task.isFaulted() && CollectionUtils.isEmpty(task.getResult())) {
                    shouldSelectCircles = false;
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR); // Data returned on the UI thread
        }

        // Hide the "NoData" Empty view displayed by default
        findViewById(R.id.noDataView).setVisibility(View.GONE);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new SelectableUsersAdapter(this, true);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));
        recyclerView.setAdapter(adapter);

        // Set the data and select everyone by default!
        adapter.setUsers(items);
        // The adapter gets the same set object, not a copy, so selections in the list change
        // selectedObjectIds directly.
        adapter.selectedObjectIds = selectedObjectIds;
        // Now repopulate the adapter
        adapter.refreshData();

        AnalyticsTracker.trackEvent("Enter Onboarding Find Friends", isOnboarding ? AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), null) : null);
    }

    /** Sends the friend requests to the selected users, or asks whether to skip if none is selected */
    @Override
    public void onRightMenuItemClicked() {
        // With minimumSelectionCount at 0, this needs at least one selection. Zero selections lead
        // to the skip sheet instead.
        if (selectedObjectIds.size() > minimumSelectionCount) { // We're now definitely adding friends!
            // Classify the selected object IDs into the 3 categories
            final List<String> outgoingFriendRequestIds = new ArrayList<>();
            final List<String> pendingFriendRequestIds = new ArrayList<>();
            final List<String> archivedFriendRequestIds = new ArrayList<>();
            final String currentUserContactIds = CachedUser.getCurrentUser().getChatIdText();
            final String currentUserMemberIds = CachedUser.getCurrentUser().getMemberIdText();

            for (final String objectId : selectedObjectIds) {
                // Ignore users that are already in the chat or member IDs of the current user
                if (currentUserContactIds.contains(objectId) || currentUserMemberIds.contains(objectId)) {
                    continue;
                }

                // Every record is scanned, so an ID found in several categories is added to each
                // matching list.
                for (final PendingRecord record : items) {
                    // Use record object ID to get the right import status (category)
                    if (record.parseObject.getObjectId().equals(objectId)) {
                        // Add the selected object ID to the right category list
                        switch (record.status) {
                            // Statuses 0, 1 and 2 map to the outgoing, pending and archived lists.
                            // Any other status leaves the ID unsent.
                            case 0:
                                outgoingFriendRequestIds.add(objectId);
                                break;
                            case 1:
                                pendingFriendRequestIds.add(objectId);
                                break;
                            case 2:
                                archivedFriendRequestIds.add(objectId);
                                break;
                        }
                    }
                }
            }

            // Track the number of users imported and skipped
            final int firstPopulationSize = firstCategoryCount;
            // Snapshots of the category counts, taken before any request is sent, for the
            // continuations below.
            final int secondPopulationSize = secondCategoryCount;
            final int thirdPopulationSize = thirdCategoryCount;

            final String targetAppUserId = AppUser.getCurrentUserId();

            // Process each category separately
            if (!outgoingFriendRequestIds.isEmpty()) {
                trackFriendsAction(outgoingFriendRequestIds, 300);

                FriendRequest.createFriendRequests(outgoingFriendRequestIds, 300).continueWith(task -> {
                    if (!task.isFaulted()) {
                        // Save the pending request locally
                        addFriendsToList(PendingRecord.getOutgoingCache(), outgoingFriendRequestIds, targetAppUserId);

                        final int outgoingFriendRequestIdsSize = outgoingFriendRequestIds.size();

                        // Example: 5 records in the first category with 3 sent reports 3 added and
                        // 2 skipped. A failure reports all 5 in the last argument.
                        AnalyticsTracker.trackAddFriendsFromContacts(isOnboarding, outgoingFriendRequestIdsSize, firstPopulationSize - outgoingFriendRequestIdsSize, 0);
                    } else {
                        AnalyticsTracker.trackAddFriendsFromContacts(isOnboarding, 0, 0, firstPopulationSize);
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR); // Handle on the UI thread
            }

            if (!pendingFriendRequestIds.isEmpty()) {
                // Exclude the IDs already handled in the first category
                final List<String> nonImportedIds = new ArrayList<>(pendingFriendRequestIds);
                // Removing the outgoing IDs keeps a user found in both categories from getting a
                // second request.
                if (!outgoingFriendRequestIds.isEmpty()) {
                    nonImportedIds.removeAll(outgoingFriendRequestIds);
                }

                trackFriendsAction(nonImportedIds, 301);

                FriendRequest.createFriendRequests(nonImportedIds, 301).continueWith(task -> {
                    if (!task.isFaulted()) {
                        // Save the pending request locally: same behavior as above
                        addFriendsToList(PendingRecord.getPendingCache(), pendingFriendRequestIds, targetAppUserId);

                        final int pendingFriendRequestIdsSize = pendingFriendRequestIds.size();

                        AnalyticsTracker.trackAddFriendsFromFacebook(isOnboarding, pendingFriendRequestIdsSize, secondPopulationSize - pendingFriendRequestIdsSize, 0);
                    } else {
                        AnalyticsTracker.trackAddFriendsFromFacebook(isOnboarding, 0, 0, secondPopulationSize);
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR); // Handle on the UI thread
            }

            // IDs already in either earlier list are excluded before sending.
            if (!archivedFriendRequestIds.isEmpty()) {
                // Exclude the IDs already handled in the first and second categories
                final List<String> nonImportedIds = new ArrayList<>(archivedFriendRequestIds);
                nonImportedIds.removeAll(outgoingFriendRequestIds);
                nonImportedIds.removeAll(pendingFriendRequestIds);

                trackFriendsAction(nonImportedIds, 300);

                FriendRequest.createFriendRequests(nonImportedIds, 300).continueWith(task -> {
                    if (!task.isFaulted()) {
                        // Save the archived request locally: same behavior as above
                        addFriendsToList(PendingRecord.getArchivedCache(), archivedFriendRequestIds, targetAppUserId);

                        final int archivedFriendRequestIdsSize = archivedFriendRequestIds.size();

                        AnalyticsTracker.trackAddFriendsFromReverseSearch(isOnboarding, archivedFriendRequestIdsSize, thirdPopulationSize - archivedFriendRequestIdsSize, 0);
                    } else {
                        AnalyticsTracker.trackAddFriendsFromReverseSearch(isOnboarding, 0, 0, thirdPopulationSize);
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR); // Handle on the UI thread
            }

            // Runs right after the requests are started, without waiting for any of their results.
            goToNextScreen();
        } else {
            // Show skip confirmation action sheet
            final ActionSheet actionSheet = new ActionSheet(
                    this, getString(CachedUser.getCurrentUser().getContactIds().size() > 1 ? R.string._FindFriends_SkipConfirmationWithFriends : R.string._FindFriends_SkipConfirmation)
                    , getWindow());
            // Skipping reports every loaded user of each non-empty category as skipped.
            actionSheet.addItem(getString(R.string._FindFriends_SkipMenuItem), v -> {
                // Track the number of users imported and skipped if there are some actually!
                if (firstCategoryCount > 0) {
                    AnalyticsTracker.trackAddFriendsFromContacts(isOnboarding, 0, firstCategoryCount, 0);
                }

                if (secondCategoryCount > 0) {
                    AnalyticsTracker.trackAddFriendsFromFacebook(isOnboarding, 0, secondCategoryCount, 0);
                }

                if (thirdCategoryCount > 0) {
                    AnalyticsTracker.trackAddFriendsFromReverseSearch(isOnboarding, 0, thirdCategoryCount, 0);
                }

                AnalyticsTracker.trackEvent("Find Friends Skip Confirmation Choice", AnalyticsTracker.buildProperties(isOnboarding ? AnalyticsTracker.buildOnboardingLabel() : null, "Skip"));

                goToNextScreen();
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._FindFriends_AddFriendsMenuItem), v -> {
                AnalyticsTracker.trackEvent("Find Friends Skip Confirmation Choice", AnalyticsTracker.buildProperties(isOnboarding ? AnalyticsTracker.buildOnboardingLabel() : null, "Not to Skip"));

                actionSheet.dismiss();
            });
            actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    /** Track sent friend request events */
    public final void trackFriendsAction(final List<String> objectIds, final int contentId) {
        // Sends one event per ID. An empty list sends none.
        for (final String objectId : objectIds) {
            AnalyticsTracker.trackSendFriendRequest(objectId, contentId, null, 12);
        }
    }

    /** Go to the next onboarding screen */
    public final void goToNextScreen() {
        // Mark this phase of the launch sequence as accomplished
        AppPreferences.setOnboardingFindFriendsShown(this);

        // Mark the Facebook link prompt as requested
        AppPreferences.setLinkFacebookRequested(this);

        // Both phases are marked done before either route. Circles come next only if a user had
        // joined circles and the check did not clear the flag.
        if (shouldSelectCircles && OnboardingSelectCirclesActivity.canShowSuggestedCircles()) {
            // Go to the 'Onboarding Select Circles Activity' and pass 'onboarding' flag
            AppUtils.startActivityWithBoolean(this, OnboardingSelectCirclesActivity.class, "onboarding", isOnboarding, true);
        } else {
            // Finishing onboarding is tracked only when this screen was opened for onboarding.
            if (isOnboarding) {
                AnalyticsTracker.trackFinishOnboarding();
            }

            // Go to the main screen
            AppUtils.startActivityWithFlags(this, MainActivity.class, true);
        }
    }
}
