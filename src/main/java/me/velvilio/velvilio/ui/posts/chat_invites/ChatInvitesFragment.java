/*
 * Shows the current user's chat invites as a scrolling list with pull-to-refresh and paged
 * loading. Invites arrive as Notification2 records. buildItems wraps each one into a PostChatState
 * row and indexes it in invitesById by its post's object id. wrappers and displayItems hold the
 * rows, which replaceItems or an append hands to the adapter. The first onResume shows stored
 * invites and then fetches from the server; later fetches come from pull-to-refresh, local
 * broadcasts and scrolling near the end. One pendingLoad flag keeps fetches from overlapping, and
 * lastInviteDate marks where the next page starts.
 */
package me.velvilio.velvilio.ui.posts.chat_invites;

import bolts.Task;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat.invite.ChatInvitation;
import app.chat.message.PostChatState;
import app.data.realm.CachedUser;
import app.data.realm.Notification2;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import app.notification.NotificationHelper;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsActionListener.NewsAction;
import app.news.list.NewsItemDecoration;
import app.common.core.ui.posts.adapters.ChatInvitesAdapter;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;

public class ChatInvitesFragment extends PostsAbstractFragment {

    /**
     * Maps a post object id to its invite and is shared by reference with ChatInvitesAdapter.
     * clear() runs only when a fetch returns no invites, so entries from earlier loads stay until
     * they are removed one by one or overwritten.
     */
    public Map<String, Notification2> invitesById;
    /**
     * Creation date of the last invite in the most recent non-empty result. loadMoreInvites passes
     * it as the start of the next page, and a null value makes that call reload from the top.
     */
    public Date lastInviteDate;

    /**
     * Created on the first registration and reused, so unregisterReceiver removes the same
     * instance that was registered.
     */
    public BroadcastReceiver chatInviteReceiver;

    @Override
    public void reloadData() {

        // Fetches only when the current user has a chat id text or a member id text; with both
        // empty, the list is left as it is.
        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText())
                || !TextUtils.isEmpty(CachedUser.getCurrentUser().getMemberIdText())) {
            refreshInvites();
        }
    }

    /**
     * Returns rows in the same order as invites. invitesById is keyed by the meta post's object
     * id, so a later invite with the same id overwrites the map entry while both still get a row.
     */
    public final List<PostChatState> buildItems(List<Notification2> invites) {

        List<PostChatState> wrappers = new ArrayList<>();

        LocalPost post;
        PostChatState chat;

        for (Notification2 invite : invites) {
            invitesById.put(invite.getMeta().getObjectId(), invite);
            post = invite.getMeta();
            chat = PostChatState.forPost(post);
            wrappers.add(chat);
        }

        return wrappers;
    }

    public final void replaceItems(List<Notification2> invites) {

        // Discards all current rows rather than merging, then rebuilds the display items from the
        // new wrappers.
        wrappers = buildItems(invites);
        displayItems = buildDisplayItems();

        adapter.setItems(displayItems);
    }

    @Override
    public void onRefresh() {

        // Starting another fetch while one is running would overlap it, so the spinner is just
        // stopped after 500 ms.
        if (pendingLoad) {
            new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 500);
        } else {
            refreshInvites();
        }
    }

    @Override
    public void registerReceiver() {

        super.registerReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCDidReceiveChatInviteNotification));
        filter.addAction(getString(R.string.KCDidReceiveAndFetchChatInviteNotification));

        if (chatInviteReceiver == null) {
            chatInviteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();

                    if (action != null) {

                        // Actions are matched against the same string resources used in the
                        // filter; a null action is ignored.
                        if (action.equals(getString(R.string.KCDidReceiveChatInviteNotification))) {
                            onChatInviteReceived();
                        } else if (action.equals(getString(R.string.KCDidReceiveAndFetchChatInviteNotification))) {
                            onChatInviteFetched();
                        }
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatInviteReceiver, filter);
    }

    @Override
    public void unregisterReceiver() {

        super.unregisterReceiver();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatInviteReceiver);
    }

    private void onChatInviteReceived() {

        refreshInvites();
    }

    private void onChatInviteFetched() {

        if (pendingLoad) {
            return;
        }

        // Reads up to 20 stored invites with no date bound and shows them in place of the current
        // rows; when none are stored, the list is left unchanged. Load more is offered only when a
        // full page of 20 came back.
        List<Notification2> localInvites = Notification2.loadRecent(null, FETCH_POSTS_LIMIT);

        if (!localInvites.isEmpty()) {
            hideNoDataView();
            replaceItems(localInvites);
            setLoadMoreEnabled(localInvites.size() >= FETCH_POSTS_LIMIT);

            PostChatState lastInvite = wrappers.get(wrappers.size() - 1);
            LocalPost lastPost = lastInvite.post;
            lastPost.getCreatedAt();

            lastInviteDate = localInvites.get(localInvites.size() - 1).getCreatedAt();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onCreateView, which hands this same map to the adapter.
        invitesById = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The layout manager is kept in itemDecoration, and setLoadMoreEnabled later casts it back
        // to LinearLayoutManager for the scroll listener.
        itemDecoration = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(itemDecoration);

        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        adapter = new ChatInvitesAdapter(this, invitesById);
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null displayItems marks the first resume. On later resumes the rows already loaded are
        // rebound and no fetch runs.
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        } else {
          // The list has been loaded before
          adapter.setItems(displayItems);

          mSwipeRefreshLayout.setEnabled(true);

          return;
        }

        ((ChatInvitesActivity) getActivity()).setTitleRes(R.string._Loading);

        pendingLoad = true;
        showNoDataProgress();

        // Shows stored invites at once while the server fetch below is in flight; the fetch result
        // then replaces them.
        List<Notification2> localInvites = Notification2.loadRecent(null, FETCH_POSTS_LIMIT);

        if (!localInvites.isEmpty()) {
            hideNoDataView();
            replaceItems(localInvites);

            PostChatState lastInvite = wrappers.get(wrappers.size() - 1);
            LocalPost lastPost = lastInvite.post;
            lastPost.getCreatedAt();
        }


        pendingLoad = true;

        // Runs on the UI thread. It restores the page title and clears pendingLoad whether or not
        // the fetch failed.
        ChatInvitation.fetchChatInvites(null, FETCH_POSTS_LIMIT).continueWith(task -> {

            ((ChatInvitesActivity) getActivity()).setTitleRes(R.string._ChatInvites_PageTitle);

            pendingLoad = false;

            if (!task.isFaulted()) {

                List<Notification2> invites = task.getResult();

                // An empty result still goes through replaceItems below, which leaves no rows.
                if (invites.isEmpty()) {

                    invitesById.clear();
                    setLoadMoreEnabled(false);
                    showNoDataMessageRes(R.string._ChatInvites_NoChatInvite, 0, false);
                } else {

                    lastInviteDate = invites.get(invites.size() - 1).getCreatedAt();
                    hideNoDataView();
                    // For example, 20 invites back against a limit of 20 enables load more, while
                    // 12 back disables it, so a short page counts as the end.
                    setLoadMoreEnabled(invites.size() >= FETCH_POSTS_LIMIT);
                }

                replaceItems(invites);

                Notification2.deleteAll(invites);

                // Collects invites that are not active and whose post is locked, then cancels the
                // notifications tagged with those post ids.
                List<String> chatIds = new ArrayList<>();
                for (Notification2 invite : invites) {
                    if (invite.isActive() == false && invite.getMeta().isLocked()) {
                        chatIds.add(invite.getMeta().getObjectId());
                    }
                }

                if (!chatIds.isEmpty()) {
                    NotificationHelper.INSTANCE.cancelTags(getContext(), chatIds);
                }

            } else {

                // If rows are already shown (for example from local storage), the error appears as
                // a toast so they stay visible; otherwise the error message takes the place of the
                // empty list.
                if (!wrappers.isEmpty()) {
                    AppUtils.showLongToastResId(R.string._ChatInvites_DataFetchError);
                } else {
                    showNoDataMessageRes(R.string._ChatInvites_DataFetchError, 0, false);
                }

                setLoadMoreEnabled(false);
            }

            mSwipeRefreshLayout.setEnabled(true);

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void refreshInvites() {

        // An overlapping request is dropped, and only the refresh spinner is stopped.
        if (pendingLoad) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        pendingLoad = true;

        // Paging is off while the list is being replaced; below, it is turned back on only for a
        // full page.
        setLoadMoreEnabled(false);

        ChatInvitation.fetchChatInvites(null, FETCH_POSTS_LIMIT).continueWith(task -> {

            pendingLoad = false;

            if (!task.isFaulted()) {

                List<Notification2> invites = task.getResult();

                if (invites.isEmpty()) {

                    invitesById.clear();
                    setLoadMoreEnabled(false);
                    showNoDataMessageRes(R.string._ChatInvites_NoChatInvite, 0, false);
                } else {

                    lastInviteDate = invites.get(invites.size() - 1).getCreatedAt();
                    setLoadMoreEnabled(invites.size() >= FETCH_POSTS_LIMIT);
                    hideNoDataView();
                }

                replaceItems(invites);

                Notification2.deleteAll(invites);

            } else {
                // A failed refresh keeps the current rows and shows no message.
                setLoadMoreEnabled(false);
            }

            mSwipeRefreshLayout.setRefreshing(false);

            return null;

        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onPostUpdated(String postId, String origin) {
        // Rebinds the existing rows so the adapter redraws changed post data; nothing is fetched
        // again.
        adapter.setItems(displayItems);
    }

    @Override
    public void removePostById(String postId) {

        super.removePostById(postId);

        // Empty ids are skipped for the map, while the base class handles removing the row.
        if (!TextUtils.isEmpty(postId)) {
            invitesById.remove(postId);
        }
    }

    @Override
    public void onNewsAction(Object key, NewsAction action) {
        super.onNewsAction(key, action);

        // Only DELETE is handled here; other actions are left to the base class.
        if (action != NewsAction.DELETE) {
            return;
        }

        PostChatState wrapper = (PostChatState) key;
        LocalPost chatMeta = wrapper.post;

        String postId = chatMeta.getObjectId();
        Notification2 invite = invitesById.get(postId);
        boolean pendingInvite = invite != null && invite.isPending();

        // Acts only on pending invites whose row is still listed, so a second delete of the same
        // row does nothing.
        if (pendingInvite && wrappers.contains(wrapper)) {

            String realmInviteId = invite.getObjectId2();

            // The unread counter drops by one only for invites that are loaded and inactive.
            if (invite.isDataAvailable() && !invite.isActive()) {
                VelvilioApp.instance.decrementUnreadChatInvites(1);
            }

            // Server deletion is queued with deleteEventually on an object built from the id
            // alone, while the local Realm copy is removed at once inside a transaction.
            ChatInvitation invitation = ParseObject.createWithoutData(
                    ChatInvitation.class,
                    realmInviteId
            );

            invitation.deleteEventually();

            VelvilioApp.instance.getRealm().executeTransaction(r -> {
                Notification2 realmInvite = Notification2.findByObjectId(r, realmInviteId);
                realmInvite.deleteFromRealm();
            });

            // Local state is updated without fetching again; when the last row goes, the
            // no-invites message is shown.
            invitesById.remove(postId);
            wrappers.remove(wrapper);
            displayItems = buildDisplayItems();
            adapter.setItems(displayItems);

            if (wrappers.isEmpty()) {
                showNoDataMessageRes(R.string._ChatInvites_NoChatInvite, 0, false);
            }
        }
    }

    /**
     * Page sizes are 20 for first loads and refreshes, 50 for later pages, and 70 when paging
     * starts without a lastInviteDate.
     */
    private static final int FETCH_POSTS_LIMIT = 20;
    private static final int FETCH_POSTS_COUNT = 50;
    private static final int FETCH_POSTS_INITIAL_COUNT = 70;

    private void loadMoreInvites() {

        if (pendingLoad) {
            return;
        }

        pendingLoad = true;

        int fetchCount = FETCH_POSTS_COUNT;
        boolean reset = false;

        // With no lastInviteDate there is no page boundary, so the fetch starts from the top with
        // 70 and replaces the rows instead of appending.
        if (lastInviteDate == null) {
            reset = true;
            fetchCount = FETCH_POSTS_INITIAL_COUNT;
        }

        final boolean resetItems = reset;
        final int requestedCount = fetchCount;

        ChatInvitation.fetchChatInvites(lastInviteDate, fetchCount).continueWith(task -> {

            pendingLoad = false;

            if (!task.isFaulted()) {

                List<Notification2> invites = task.getResult();

                if (!invites.isEmpty()) {
                    if (resetItems) {
                        replaceItems(invites);
                    } else {
                        wrappers.addAll(buildItems(invites));
                        displayItems = buildDisplayItems();
                        adapter.setItems(displayItems);
                    }
                    lastInviteDate = invites.get(invites.size() - 1).getCreatedAt();
                }

                // For example, asking for 50 and getting 50 keeps paging on, while getting 31
                // turns it off. An empty page also turns it off.
                setLoadMoreEnabled(invites.size() >= requestedCount);
            } else {

                // Casts the error to ParseError so its message resource can be shown as a toast.
                ParseError error = (ParseError) task.getError();
                AppUtils.showLongToastResId(error.getErrorStringRes());

                setLoadMoreEnabled(false);
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void setLoadMoreEnabled(boolean enabled) {

        // The adapter's loadingMore flag holds the current state. Work happens only when the
        // requested state differs from it, and then the adapter is told its last item changed.
        if (enabled != adapter.loadingMore) {

            if (enabled) {

                if (listener == null) {
                    // Setup the end scrolling listener
                    listener = new EndlessScrollListener((LinearLayoutManager) itemDecoration, Math.round((3.3f * 3))) {

                        @Override
                        public void onLoadMore() {
                            loadMoreInvites();
                        }
                    };

                    mRecyclerView.addOnScrollListener(listener);
                }

                adapter.loadingMore = true;
            } else {
                adapter.loadingMore = false;
            }

            adapter.notifyLastItemChanged();
        }

        // Keeps the listener's loadingAtBottom flag in step with enabled even when the adapter
        // flag already matched.
        if (listener != null && listener.loadingAtBottom != enabled) {
            listener.loadingAtBottom = enabled;
        }
    }

    @Override
    public void refreshOnPostUpdate(Intent intent) {
    }

    @Override
    public void removePostsOfCircle(String circleId) {

        // Before the first onResume there are no rows to filter.
        if (adapter == null || displayItems == null) {
            return; // initial state
        }

        boolean removeOlder = false;

        // Iterates over a copy so rows can be removed from wrappers inside the loop.
        List<PostChatState> postList = new ArrayList<>(wrappers);

        for (PostChatState wrapper : postList) {

            LocalPost post = wrapper.post;
            boolean inCircle = AppUtils.matchesCircle(post, circleId);

            // Rows whose post matches circleId are dropped, along with their invitesById entry.
            if (inCircle) {
                wrappers.remove(wrapper);

                // Only chat invite posts have their invitesById entry removed.
                if (AppUtils.isChatInvitePost(post)) {
                    invitesById.remove(post.getObjectId());
                }

                removeOlder = true;
            }
        }

        // After any removal, the list is redrawn and then fetched again from the server.
        if (removeOlder) {
            displayItems = buildDisplayItems();
            adapter.setItems(displayItems);

            refreshInvites();
        }
    }
}
