/*
 * Settings screen offering three manual downloads: local chat records, chat messages for post
 * chats, and chat messages for the user's contacts. onCreate builds four rows whose titles and
 * enabled flags come from the shared FetchTimeCache instance, then registers a local broadcast
 * receiver for five fetch-finished actions. Tapping a download row asks for confirmation, sets the
 * matching FetchTimeCache flag and counters, and starts the fetch; refreshItems then recomputes
 * every row from the cache. The show...Result methods report counts read from an intent or the
 * cache and refresh again, and onDestroy unregisters the receiver.
 */
package me.velvilio.velvilio.ui.settings.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import app.chat.invite.AppUser;
import app.chat.invite.ChatMessage;
import app.core.main.data.parse.Post;
import app.language.DeepLinkRoute;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.datamanagement.DataManagementReceiver;
import app.ui.settings.NoOpSettingsAdapter;

import com.parse.ParseCloud;

import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class DataManagementActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {
    public NoOpSettingsAdapter settingsAdapter;
    /**
     * The three row objects are kept so refreshItems can change their value and enabled fields in
     * place instead of rebuilding the list.
     */
    public DeepLinkRoute localRecordsItem;
    public DeepLinkRoute postChatMessagesItem;
    public DeepLinkRoute regularChatMessagesItem;

    /**
     * Created once in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver fetchReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set toolbar after inflating the layout file
        initToolbar();

        // Set activity title
        setTitleRes(R.string._Settings_DataManagement);

        RecyclerView recyclerView = findViewById(R.id.settingsRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Create the settings adapter
        settingsAdapter = new NoOpSettingsAdapter(this);

        // Set up the RecyclerView
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(settingsAdapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        List<DeepLinkRoute> items = new ArrayList<>();

        // Occupies position 0, so the three download rows sit at positions 1, 2 and 3, matching
        // the cases in onPositionSelected.
        DeepLinkRoute navItem = new DeepLinkRoute();
        items.add(navItem);

        // statusRequired is set when a local-records fetch starts; while it is set the row shows
        // the with-progress title and is disabled.
        localRecordsItem = new DeepLinkRoute(
                getString(FetchTimeCache.getInstance().statusRequired ? R.string._Settings_FetchLocalChatRecordsTitleWithProgress : R.string._Settings_FetchLocalChatRecordsTitle),
                getString(R.string._Settings_FetchLocalChatRecordsSubtitle),
                2);
        localRecordsItem.enabled = !FetchTimeCache.getInstance().statusRequired;
        items.add(localRecordsItem);

        postChatMessagesItem = new DeepLinkRoute(
                getPostChatMessagesTitle(),
                getString(R.string._Settings_FetchPostChatMessagesSubtitle),
                2);
        // Each download row is disabled while its own cache flag is set: stale for post messages
        // here, enabled for contact messages below.
        postChatMessagesItem.enabled = !FetchTimeCache.getInstance().stale;
        items.add(postChatMessagesItem);

        regularChatMessagesItem = new DeepLinkRoute(
                getRegularChatMessagesTitle(),
                getString(R.string._Settings_FetchRegularChatMessagesSubtitle),
                2);
        regularChatMessagesItem.enabled = !FetchTimeCache.getInstance().enabled;
        items.add(regularChatMessagesItem);

        settingsAdapter.items = items;
        // The adapter's count is set by hand and must match items, or rows will be missing or out
        // of range.
        settingsAdapter.itemCount = settingsAdapter.items.size();
        settingsAdapter.notifyDataSetChanged();

        // Register to broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCLocalChatRecordsDidFinishFetchNotification));
        filter.addAction(getString(R.string.KCAllChatMessagesForOnePostDidFetchNotification));
        filter.addAction(getString(R.string.KCAllChatMessagesForAllPostsDidFetchNotification));
        filter.addAction(getString(R.string.KCAllChatMessagesForOneUserDidFetchNotification));
        filter.addAction(getString(R.string.KCAllChatMessagesForAllUsersDidFetchNotification));
        // The guard reuses an existing receiver instead of creating another one.
        if (fetchReceiver == null) {
            fetchReceiver = new DataManagementReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(fetchReceiver, filter);

        // Track user activity
        AnalyticsTracker.trackScreen("Data Management", null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchReceiver);
    }

    // Callback methods
    @Override
    public void onPositionSelected(int position) {
        // Position 0 is the leading row and has no case, so taps on it do nothing.
        switch (position) {
            case 1:
                // Local chat records may be fetched at most once a day
                boolean canFetchLocalRecords = true;
                // A fetch already started blocks another; otherwise the last status time must be
                // more than 86400 seconds old. Example: 20 hours ago is 72000 seconds and is
                // refused, 25 hours ago is 90000 seconds and is allowed, and no recorded time is
                // always allowed.
                if (FetchTimeCache.getInstance().statusRequired) {
                    canFetchLocalRecords = false;
                } else if (FetchTimeCache.getInstance().lastStatusTime != null) {
                    double ageInMilliseconds = (double) new Date().getTime() - FetchTimeCache.getInstance().lastStatusTime.getTime();
                    if (ageInMilliseconds / 1000 <= 86400) {
                        canFetchLocalRecords = false;
                    }
                }

                if (canFetchLocalRecords) {
                    AppUtils.showConfirmDialog(DataManagementActivity.this,
                            R.string._Settings_FetchLocalChatRecordsConfirmationMessage,
                            R.string._Proceed,
                            R.string._Cancel,
                            (dialog, which) -> {
                                AnalyticsTracker.trackEvent("Start Download Joined Posts",
                                        AnalyticsTracker.buildProperties("Data Management", (Object) null));

                                // Set before the fetch starts so refreshItems disables the row at
                                // once and a second tap is refused by the check above.
                                FetchTimeCache.getInstance().statusRequired = true;

                                // Fetch data
                                Post.fetchJoinedPostsBeforeDate(new Date(), AppUser.getCurrentUserId(), 0, 0);

                                // Refresh UI
                                refreshItems();
                            });
                } else {
                    AppUtils.showAlertDialog(DataManagementActivity.this,
                            R.string._Settings_FetchLocalChatRecordsTooFrequent);
                }
                break;

            case 2:
                AppUtils.showConfirmDialog(DataManagementActivity.this,
                        R.string._Settings_FetchPostChatMessagesConfirmationMessage,
                        R.string._Proceed,
                        R.string._Cancel,
                        (dialog, which) -> {
                            AnalyticsTracker.trackEvent("Start Download Post Chat Messages",
                                    AnalyticsTracker.buildProperties("Data Management", (Object) null));

                            // Find all the posts that have not loaded their first and last chat messages
                            RealmQuery<Chat> query = VelvilioApp.instance.getRealm().where(Chat.class);
                            // Matches chats of type 1 tied to a post that have no first message id
                            // and are either flagged as not fetched or already have a last message
                            // id, newest update first.
                            query.equalTo("chatType", 1);
                            query.isNotNull("post");
                            query.isNull("firstChatMessageId");
                            query.beginGroup();
                            query.equalTo("chatMessagesNotFetched", true);
                            query.or();
                            query.isNotNull("lastChatMessageId");
                            query.endGroup();
                            query.sort("lastUpdatedAt", Sort.DESCENDING);
                            List<Chat> chats = query.findAll();

                            // stale marks the post-message download as running, which disables its
                            // row and turns on the progress title.
                            if (!chats.isEmpty()) {
                                // Enable pre-fetching
                                FetchTimeCache.getInstance().stale = true;
                                // paused is cleared here and later decides whether
                                // showPostChatMessagesResult reports the with-errors message.
                                FetchTimeCache.getInstance().paused = false;

                                // Reset progress
                                FetchTimeCache.getInstance().retryCount = 0;
                                // attemptCount is the numerator of the progress percentage in
                                // getPostChatMessagesTitle, so it starts from zero.
                                FetchTimeCache.getInstance().attemptCount = 0;

                                // Update total count
                                FetchTimeCache.getInstance().setPageIndex(chats.size());

                                // NOTE: Just in case, clear the set before starting
                                FetchTimeCache.getPendingUserIds().clear();
                                // Builds pages of up to 10 batches, each of up to 500 chat ids.
                                // Example: 5200 chats give 11 batches, ten of 500 and one of 200,
                                // split into two pages holding 10 batches and 1 batch.
                                List<List<List<String>>> postIdPageBatches = new ArrayList<>();
                                List<List<String>> postIdBatches = new ArrayList<>();
                                List<String> postIds = new ArrayList<>();
                                int postsAdded = 0;
                                int batchesAdded = 0;
                                // Reaching the last chat's id flushes whatever partial batch and
                                // page remain, so the tail is never dropped.
                                String lastObjectId = chats.get(chats.size() - 1).getChatId();
                                for (Chat chat : chats) {
                                    // Every matching chat id goes into the pending set, which is
                                    // cleared just before this loop.
                                    FetchTimeCache.getPendingUserIds().add(chat.getChatId());

                                    postsAdded++;
                                    postIds.add(chat.getChatId());

                                    // Keep filling the current batch until it holds 500 ids or the
                                    // last chat is reached.
                                    if (postsAdded != 500 && !chat.getChatId().equals(lastObjectId)) {
                                        continue;
                                    }

                                    postIdBatches.add(new ArrayList<>(postIds));
                                    postIds.clear();
                                    postsAdded = 0;
                                    batchesAdded++;

                                    // Keep collecting batches until the page holds 10 or the last
                                    // chat is reached.
                                    if (batchesAdded != 10 && !chat.getChatId().equals(lastObjectId)) {
                                        continue;
                                    }

                                    postIdPageBatches.add(new ArrayList<>(postIdBatches));
                                    postIdBatches.clear();
                                    batchesAdded = 0;
                                }

                                // The download starts at page index 0 of the pages built above.
                                ChatMessage.fetchChatMessagesForPostBatch(postIdPageBatches, 0, AppUser.getCurrentUserId());
                            } else {
                                // The user will know everything was already fetched before
                                AppUtils.showAlertDialog(DataManagementActivity.this,
                                        R.string._Settings_FetchPostChatMessagesNothingToFetch);
                            }

                            // UI
                            refreshItems();
                        });
                break;

            case 3:
                AppUtils.showConfirmDialog(DataManagementActivity.this,
                        R.string._Settings_FetchRegularChatMessagesConfirmationMessage,
                        R.string._Proceed,
                        R.string._Cancel,
                        (dialog, which) -> {
                            AnalyticsTracker.trackEvent("Start Download Regular Chat Messages",
                                    AnalyticsTracker.buildProperties("Data Management", (Object) null));

                            // Find all the chats that have not loaded their first chat message
                            List<String> contactIds = new ArrayList<>();
                            for (String contactId : CachedUser.getCurrentUser().getContactIds()) {
                                Chat chat = Chat.findByChatId(VelvilioApp.instance.getRealm(), contactId);
                                // && binds tighter than ||, so the second alternative needs both
                                // "not flagged as not fetched" and "no last message id". A contact
                                // is skipped only when ParseCloud.isManagedValid(chat) holds and one of the two
                                // alternatives is true.
                                if (ParseCloud.isManagedValid(chat) &&
                                        (!TextUtils.isEmpty(chat.getFirstChatMessageId()) ||
                                                !chat.isChatMessagesNotFetched() && TextUtils.isEmpty(chat.getLastChatMessageId()))) {
                                    continue;
                                }
                                // Reached when isManagedValid(chat) is false or the chat still
                                // needs its messages, per the condition above.
                                contactIds.add(contactId);
                            }

                            // Dispatch first batch
                            if (!contactIds.isEmpty()) {
                                // Enable pre-fetching
                                FetchTimeCache.getInstance().enabled = true;
                                // visible is cleared here and later selects the with-errors
                                // message in showRegularChatMessagesResult.
                                FetchTimeCache.getInstance().visible = false;

                                // Reset progress
                                FetchTimeCache.getInstance().maxCount = 0;
                                // totalCount is the numerator of the progress percentage in
                                // getRegularChatMessagesTitle, so it starts from zero.
                                FetchTimeCache.getInstance().totalCount = 0;

                                // Update total count
                                FetchTimeCache.getInstance().setOffset(contactIds.size());

                                // NOTE: Just in case, clear the set before starting
                                FetchTimeCache.getPendingFriendIds().clear();
                                // The pending set holds every contact in this request, unlike the
                                // post path, and the whole list is sent in one call below.
                                FetchTimeCache.getPendingFriendIds().addAll(contactIds);

                                ChatMessage.fetchLatestChatMessages(contactIds, AppUser.getCurrentUserId());
                            } else {
                                // The user will know everything was already fetched before
                                AppUtils.showAlertDialog(DataManagementActivity.this,
                                        R.string._Settings_FetchRegularChatMessagesNothingToFetch);
                            }

                            // UI
                            refreshItems();
                        });
                break;
        }
    }

    /**
     * Mirrors the title and enabled logic in onCreate; the two must stay in step or rows change
     * appearance after the first refresh.
     */
    public final void refreshItems() {
        // Refresh local records item
        localRecordsItem.value =
                getString(FetchTimeCache.getInstance().statusRequired ? R.string._Settings_FetchLocalChatRecordsTitleWithProgress : R.string._Settings_FetchLocalChatRecordsTitle);
        localRecordsItem.enabled = !FetchTimeCache.getInstance().statusRequired;

        // Refresh chat messages item for posts
        postChatMessagesItem.value = getPostChatMessagesTitle();
        postChatMessagesItem.enabled = !FetchTimeCache.getInstance().stale;

        // Refresh chat messages item for everyone else
        regularChatMessagesItem.value = getRegularChatMessagesTitle();
        regularChatMessagesItem.enabled = !FetchTimeCache.getInstance().enabled;

        // Refresh UI
        settingsAdapter.notifyDataSetChanged();
    }

    public final void showLocalRecordsResult(Intent intent) {
        boolean ok = intent.getBooleanExtra("succeeded", false);
        int postsFetched = intent.getIntExtra("postsFetched", 0);
        int localChatRecordsFetched = intent.getIntExtra("localChatRecordsCreated", 0);
        // Missing extras read as false and 0, so an intent without them reports failure with zero
        // counts; both branches format the same two numbers.
        if (ok) {
            AppUtils.showAlertMessage((Context) this,
                    String.format(getResources().getString(R.string._Settings_FetchLocalChatRecordsSucceeded),
                            postsFetched,
                            localChatRecordsFetched));
        } else {
            AppUtils.showAlertMessage((Context) this,
                    String.format(getResources().getString(R.string._Settings_FetchLocalChatRecordsFailed),
                            postsFetched,
                            localChatRecordsFetched));
        }

        // Refresh UI
        refreshItems();
    }

    public final void showRegularChatMessagesResult() {
        int maxCount = FetchTimeCache.getInstance().maxCount;
        int totalCount = FetchTimeCache.getInstance().totalCount;

        // Both messages show maxCount first; the with-errors second number is at least 1 when
        // maxCount is positive. Example: maxCount 3 and totalCount 0 show 3 and 1, while maxCount
        // 0 shows 0 and 0.
        if (FetchTimeCache.getInstance().visible) {
            AppUtils.showAlertMessage((Context) this,
                    String.format(getResources().getString(R.string._Settings_FetchRegularChatMessagesCompletedWithErrors),
                            maxCount,
                            maxCount > 0 ? Math.max(totalCount, 1) : 0));
        } else {
            AppUtils.showAlertMessage((Context) this,
                    String.format(getResources().getString(R.string._Settings_FetchRegularChatMessagesCompleted),
                            maxCount,
                            totalCount));
        }

        // Refresh UI
        refreshItems();
    }

    public final void showPostChatMessagesResult() {
        int retryCount = FetchTimeCache.getInstance().retryCount;
        int attemptCount = FetchTimeCache.getInstance().attemptCount;
        // Same rule as the contact result: when retryCount is positive the second number is at
        // least 1, otherwise it is 0.
        if (FetchTimeCache.getInstance().paused) {
            AppUtils.showAlertMessage((Context) this,
                    String.format(getResources().getString(R.string._Settings_FetchPostChatMessagesCompletedWithErrors),
                            retryCount,
                            retryCount > 0 ? Math.max(attemptCount, 1) : 0));
        } else {
            AppUtils.showAlertMessage((Context) this,
                    String.format(getResources().getString(R.string._Settings_FetchPostChatMessagesCompleted),
                            retryCount,
                            attemptCount));
        }

        // Refresh UI
        refreshItems();
    }

    public final String getPostChatMessagesTitle() {
        int pageIndex = FetchTimeCache.getInstance().pageIndex;

        // The progress form needs stale set and pageIndex above zero, which also avoids dividing
        // by zero. Example: attemptCount 3 and pageIndex 8 give 37.5, rounded to 38.
        return
                FetchTimeCache.getInstance().stale && pageIndex > 0 ?
                        String.format(
                                getResources().getString(R.string._Settings_FetchPostChatMessagesTitleWithProgress),
                                Math.round((double) FetchTimeCache.getInstance().attemptCount / pageIndex * 100.0)) :
                        getString(R.string._Settings_FetchPostChatMessagesTitle);
    }

    public final String getRegularChatMessagesTitle() {
        int offset = FetchTimeCache.getInstance().offset;

        // Same shape as the post title using totalCount over offset. Example: totalCount 1 and
        // offset 3 give 33.3, rounded to 33.
        return
                FetchTimeCache.getInstance().enabled && offset > 0 ?
                        String.format(
                                getResources().getString(R.string._Settings_FetchRegularChatMessagesTitleWithProgress),
                                Math.round((double) FetchTimeCache.getInstance().totalCount / offset * 100.0)) :
                        getString(R.string._Settings_FetchRegularChatMessagesTitle);
    }
}
