package me.velvilio.velvilio.ui.chatroom;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Task;
import bolts.TaskCompletionSource;

import app.chat.invite.AppUser;
import app.chat.message.ChatMessage;
import app.chat.message.ContactContent;
import app.chat.message.GroupAttachment;
import app.chat.message.LinkAttachment;
import app.chat.message.PostAttachment;
import app.chat.message.PostChatState;
import app.chatroom.contentawards.ContentAwardsPopup;
import app.chatroom.support.BubbleColors;
import app.chatroom.support.ChatRoomMessageAdapter;
import app.chatroom.support.ChatRoomReceiver;
import app.chatroom.support.ChatRoomScrollListener;
import app.data.realm.CachedUser;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.push.handlers.RealtimeManager;
import app.model2.Circle;
import app.model2.User;
import app.news.list.NewsActionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.chatroom.chat_files.ChatFilesActivity;
import me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatAdminSettingsActivity;
import me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatJoinedSettingsActivity;
import me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatPosterSettingsActivity;
import me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatVisitorSettingsActivity;
import me.velvilio.velvilio.ui.chatroom.input_toolbar.ChatRoomInputToolbar;
import me.velvilio.velvilio.ui.general.views.ShareScreenshotView;

/**
 * The chat room of one conversation: a post chat (type 1, opened with the "postId" extra) or a
 * direct chat with one user (type 0, opened with the "userId" extra). Messages come from the
 * local store first and then from the server, new ones arrive through local broadcasts, and the
 * input toolbar sends text through ChatMessage.publish (direct) or ChatMessage.send (post).
 */
public class ChatRoomActivity extends AbstractChatRoomActivity
        implements NewsActionListener, ChatRoomInputToolbar.SendListener {

    // Request codes used by AbstractChatRoomActivity to open the pickers.
    public static final int REQUEST_SHARE_CONTACT = 16;
    public static final int REQUEST_SHARE_CIRCLE = 24;
    public static final int REQUEST_SHARE_POST = 32;

    // Messages per page, from the local store or the server.
    public static final int PAGE_SIZE = 20;

    public ChatRoomLanguageAlertView mChatRoomLanguageAlertView;

    public boolean resumed = false;
    public ShareScreenshotView shareScreenshotView;

    public LocalPost post;
    // Holds the emoji grid while the emoji picker is open.
    public android.widget.LinearLayout emojiPanel;
    // The content awards popup last shown.
    public ContentAwardsPopup contentAwardsPopup;
    public PostChatState postChatState;
    public String languageCode;

    public String locateChatMessageId;
    public boolean showChatMessagesOnly;
    public ArrayList<String> mentionedUserIds;

    public boolean loadingMessages = false;

    public ChatRoomReceiver receiver;
    public ChatRoomScrollListener scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String postId = intent.getStringExtra("postId");
        String userId = intent.getStringExtra("userId");

        // Post chats are opened by postId, all others by userId.
        if (!TextUtils.isEmpty(postId)) {
            chatRoomType = 1;
            chatRoomId = postId;
        } else if (!TextUtils.isEmpty(userId)) {
            chatRoomType = 0;
            chatRoomId = userId;
        } else {
            finish();
            return;
        }

        locateChatMessageId = intent.getStringExtra("locateChatMessageId");
        showChatMessagesOnly = intent.getBooleanExtra("showChatMessagesOnly", false);
        mentionedUserIds = intent.getStringArrayListExtra("mentionedUserIds");

        CachedUser currentUser = CachedUser.getCurrentUser();
        languageCode = currentUser != null ? currentUser.getDefaultLanguageFilterCode() : null;

        if (chatRoomType == 1) {
            // Viewing a post's chat reads its chat invites.
            app.core.main.data.parse.Post.markChatInvitesAsRead(chatRoomId);
            post = LocalPost.findById(VelvilioApp.instance.getRealm(), chatRoomId);
            if (AppUtils.isLocalPostLoaded(post)) {
                postChatState = PostChatState.forPost(post);
            }
        }

        messages = new ArrayList<>();
        messageAdapter = new ChatRoomMessageAdapter(true, messages, post, this, new BubbleColors(getResources()));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        mChatRoomRecyclerView.setLayoutManager(layoutManager);
        mChatRoomRecyclerView.setAdapter(messageAdapter);

        scrollListener = new ChatRoomScrollListener(this, layoutManager, 5, true, false);
        mChatRoomRecyclerView.addOnScrollListener(scrollListener);

        mChatRoomScrollButton.setOnClickListener(v -> scrollToLastItem(true));
        // The emoji button of the input toolbar shows or hides the emoji grid under the toolbar,
        // below the panel's backspace button.
        emojiPanel = new android.widget.LinearLayout(this);
        emojiPanel.setOrientation(android.widget.LinearLayout.VERTICAL);
        emojiPanel.setGravity(android.view.Gravity.END);
        emojiPanel.setId(View.generateViewId());
        android.widget.ImageButton backspaceButton = new android.widget.ImageButton(this);
        backspaceButton.setImageResource(android.R.drawable.ic_input_delete);
        backspaceButton.setOnClickListener(this::onEmojiconBackspaceClicked);
        emojiPanel.addView(backspaceButton);
        emojiPanel.setVisibility(View.GONE);
        android.view.ViewGroup toolbarParent = (android.view.ViewGroup) mChatRoomInputToolbar.getParent();
        toolbarParent.addView(emojiPanel, toolbarParent.indexOfChild(mChatRoomInputToolbar) + 1);
        mChatRoomInputToolbar.chatRoomInputToolbarEmojiButton.setOnClickListener(v -> setPickerVisible(!isPickerOpen));
        // The post button of the input toolbar opens the post picker (the post chats of the user).
        mChatRoomInputToolbar.chatRoomInputToolbarPostButton.setOnClickListener(v -> {
            mChatRoomInputToolbar.clearInputFocus();
            Intent picker = new Intent(this, me.velvilio.velvilio.ui.chatroom.media_messages.PostPickerActivity.class);
            // In a post chat the picker offers the two-way share and leaves out this chat's post.
            if (chatRoomType == 1) {
                picker.putStringArrayListExtra("excludedPostIds", new ArrayList<>(java.util.Collections.singletonList(chatRoomId)));
                picker.putExtra("postId", chatRoomId);
            }
            startActivityForResult(picker, REQUEST_SHARE_POST);
        });

        updateTitleState();

        receiver = new ChatRoomReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCirclesDidFetchNotification));
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        filter.addAction(getString(R.string.KCChatMessageDidSendNotification));
        filter.addAction(getString(R.string.KCChatMessageDidFailSendingNotification));
        filter.addAction(getString(R.string.KCChatMessageDidRecallNotification));
        filter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));
        filter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        filter.addAction(getString(R.string.KCPostLatestChatMessagesDidUpdateNotification));
        filter.addAction(getString(R.string.KCDidReceiveNewChatMessageNotification));
        filter.addAction(getString(R.string.KCChatMessagesSinceLastRecordDidFetchNotification));
        filter.addAction(getString(R.string.KCLocalChatRecordDidCreateBySendingMessageNotification));
        filter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        filter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));
        filter.addAction(getString(R.string.KCUserDidTakeScreenshotNotification));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // First the cached page, shown at once; then the server page replaces it.
        loadMessagesFromActivity(this, false, true, true);
        loadMessagesFromActivity(this, false, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Messages of the open chat are not counted as unread.
        RealtimeManager.getInstance().activeChatId = chatRoomId;
        // Opening the chat reads it, as the chats list's "Mark as read" does
        VelvilioApp.instance.getRealm().executeTransactionAsync(
                me.velvilio.velvilio.ui.chats.main_tab.ChatsAbstractFragment.markChatReadTransaction(chatRoomId, true),
                VelvilioApp.instance::refreshChatUnread);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        RealtimeManager.getInstance().activeChatId = null;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (contentAwardsPopup != null && contentAwardsPopup.popupWindow.isShowing()) {
            contentAwardsPopup.dismiss();
        }
        super.onDestroy();
    }

    /** A post chat's toolbar has the right item that opens the chat settings, a direct chat's one that opens its files. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        MenuItem rightMenuItem = menu.findItem(R.id.menuItemRight);
        if (chatRoomType == 1) {
            rightMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.three_dots_icon, null));
            rightMenuItem.setTitle(R.string._ChatSettings);
        } else {
            rightMenuItem.setTitle(R.string._ChatSettings_ChatFilesTitle);
        }
        return true;
    }

    /** A direct chat's files; for a post chat the chat settings for the user's role: the poster, an admin of the post's circles, a joined user or a visitor. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight && chatRoomType == 0) {
            startActivity(new Intent(this, ChatFilesActivity.class).putExtra("receiverId", chatRoomId).putExtra("chatType", 0));
            return true;
        }
        if (item.getItemId() == R.id.menuItemRight && AppUtils.isLocalPostLoaded(post)) {
            boolean admin = false;
            for (app.data.realm.Circle circle : post.realmGet$circles()) {
                admin |= circle.isCurrentUserAdmin();
            }
            Class<?> settings = AppUser.isCurrentUser(post.getPoster().getObjectId()) ? PostChatPosterSettingsActivity.class
                    : admin ? PostChatAdminSettingsActivity.class
                    : post.isJoinedByCurrentUser() ? PostChatJoinedSettingsActivity.class : PostChatVisitorSettingsActivity.class;
            startActivity(new Intent(this, settings).putExtra("postId", chatRoomId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // region Title and list state

    /**
     * Post chats, whose posts have no title of their own (getTitle is the search id), show "Post";
     * direct chats the partner's display name.
     */
    public void updateTitleState() {
        if (chatRoomType == 1) {
            chatRoomTitle = getString(R.string._SinglePost_PageTitleDefault);
        } else {
            User partner = AppUtils.findUserById(chatRoomId, null);
            chatRoomTitle = AppUtils.getDisplayName(partner, null, R.string._Someone);
        }
        chatRoomName = chatRoomTitle;
        setTitle2(chatRoomTitle);
    }

    /**
     * The header spinner shows while a page is loading; the header text once there is nothing
     * older to load.
     */
    public void updateChatItemDecoration() {
        messageAdapter.isHeaderLoading = loadingMessages;
        messageAdapter.showHeaderText = !canLoadMore;
        messageAdapter.notifyFirstItemChanged();
    }

    public void refreshMessages() {
        messageAdapter.updateCount();
        messageAdapter.refreshData();
    }

    public int indexOfMessage(String messageId) {
        if (messageId == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage m = messages.get(i);
            if (messageId.equals(m.id) || messageId.equals(m.placeholderId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when a broadcast message belongs to this room: post chats by receiver, direct chats by
     * either side being the partner.
     */
    public boolean belongsToRoom(String receiverId, String senderId) {
        if (chatRoomType == 1) {
            return chatRoomId.equals(receiverId);
        }
        String me = AppUser.getCurrentUserId();
        return (chatRoomId.equals(receiverId) && me.equals(senderId))
                || (chatRoomId.equals(senderId) && me.equals(receiverId))
                || (chatRoomId.equals(receiverId) && chatRoomId.equals(senderId));
    }

    /**
     * Adds messages not in the list yet (by id), keeps the list ordered by creation date.
     */
    public void mergeMessages(List<ChatMessage> loaded) {
        for (ChatMessage m : loaded) {
            int index = indexOfMessage(m.id);
            if (index < 0 && m.placeholderId != null) {
                index = indexOfMessage(m.placeholderId);
            }
            if (index >= 0) {
                messages.get(index).copyFrom(m);
            } else {
                int at = messages.size();
                while (at > 0 && messages.get(at - 1).createdAt != null && m.createdAt != null
                        && messages.get(at - 1).createdAt.after(m.createdAt)) {
                    at--;
                }
                messages.add(at, m);
            }
        }
    }

    // endregion

    // region Loading

    /**
     * Loads a page of messages. olderPage loads the page before the first message in the list
     * (otherwise the latest page); onlyCachedMessages reads the local store only; scrollToBottom
     * moves to the newest message once the page is shown.
     */
    public static void loadMessagesFromActivity(final ChatRoomActivity activity, final boolean olderPage,
                                                final boolean onlyCachedMessages, final boolean scrollToBottom) {
        if (olderPage && (!activity.canLoadMore || activity.isLoadingMessages)) {
            return;
        }

        activity.isLoadingMessages = true;

        final Date offsetDate = (olderPage && !activity.messages.isEmpty())
                ? activity.messages.get(0).createdAt
                : null;

        Task<List<ChatMessage>> task = activity.chatRoomType == 1
                ? ChatMessage.fetchChatMessages(activity.chatRoomId, activity.languageCode, PAGE_SIZE, offsetDate, onlyCachedMessages)
                : ChatMessage.fetchDirectChatMessages(activity.chatRoomId, PAGE_SIZE, offsetDate, onlyCachedMessages);

        task.continueWith(t -> {
            activity.isLoadingMessages = false;

            if (activity.isFinishing()) {
                return null;
            }

            if (!t.isFaulted() && !t.isCancelled() && t.getResult() != null) {
                List<ChatMessage> loaded = t.getResult();

                // A short server page means there is nothing older left.
                if (!onlyCachedMessages && loaded.size() < PAGE_SIZE) {
                    activity.canLoadMore = false;
                }

                activity.mergeMessages(loaded);
                activity.refreshMessages();
            }

            activity.isLoaded = true;
            activity.isFirstLoad = true;
            activity.scrollListener.loadingAtTop = activity.canLoadMore;
            activity.updateChatItemDecoration();

            int located = activity.indexOfMessage(activity.locateChatMessageId);
            if (located >= 0) {
                // One header row sits above the messages.
                activity.mChatRoomRecyclerView.scrollToPosition(located + 1);
                activity.locateChatMessageId = null;
            } else if (scrollToBottom) {
                activity.scrollToLastItem(false);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs on a background thread: reads the stored messages newer than lastMessage and shows them.
     */
    public Void loadMoreMessages(ChatMessage lastMessage) {
        final List<ChatMessage> newer = chatRoomType == 1
                ? ChatMessage.loadChatMessagesLocal(chatRoomId, languageCode, PAGE_SIZE, lastMessage.createdAt)
                : ChatMessage.loadDirectChatMessagesLocal(chatRoomId, PAGE_SIZE, lastMessage.createdAt);

        runOnUiThread(() -> {
            loadingMessages = false;
            mergeMessages(newer);
            refreshMessages();
            updateChatItemDecoration();
            updateTitleState();
            // More may follow only if a full page came back.
            scrollListener.loadingAtBottom = newer.size() >= PAGE_SIZE;
        });
        return null;
    }

    // endregion

    // region Sending

    @Override
    public void onSendMessage(String text) {
        sendChatMessage(new ChatMessage(chatRoomId, chatRoomType, text, null, languageCode));
    }

    public void sendChatMessage(final ChatMessage message) {
        // Users mentioned when the room was opened go with the first message only.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            message.mentionedUserIds = new ArrayList<>(mentionedUserIds);
            mentionedUserIds = null;
        }

        messages.add(message);
        refreshMessages();
        scrollToLastItem(true);

        Task<Void> task = chatRoomType == 1
                ? message.send(post)
                : message.publish(0, null, AppUser.getCurrentUserId());

        task.continueWith(t -> {
            if (!isFinishing()) {
                messageAdapter.notifyDataSetChanged();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_SHARE_CONTACT) {
            ArrayList<String> userIds = data.getStringArrayListExtra("selectedUserIds");
            if (userIds != null) {
                for (String userId : userIds) {
                    User user = AppUtils.findUserById(userId, null);
                    ContactContent contact = new ContactContent(userId,
                            AppUtils.getDisplayName(user, null, R.string._Someone),
                            user != null ? user.getAvatarUrl() : null);
                    sendChatMessage(new ChatMessage(chatRoomId, chatRoomType, null, contact, languageCode));
                }
            }
        } else if (requestCode == REQUEST_SHARE_CIRCLE) {
            String circleId = data.getStringExtra("circleId");
            Circle circle = AppUtils.findCircleById(circleId, (io.realm.Realm) null);
            if (AppUtils.isCircleLoaded(circle)) {
                GroupAttachment group = new GroupAttachment(circleId, circle.getName(), circle.getAvatarUrl());
                sendChatMessage(new ChatMessage(chatRoomId, chatRoomType, null, group, languageCode));
            }
        } else if (requestCode == me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity.REQUEST_CODE_CHOOSE) {
            // Each picked picture goes up to the storage first, then is sent as an image message.
            List<String> paths = me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity.getOutputList(data);
            for (String path : paths != null ? paths : new ArrayList<String>()) {
                app.chat.message.ImageAttachment image = app.chat.message.ImageAttachment.fromLocalPath(path, false);
                image.upload().onSuccess(t -> {
                    if (!isFinishing()) {
                        sendChatMessage(new ChatMessage(chatRoomId, chatRoomType, null, image, languageCode));
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        } else if (requestCode == REQUEST_SHARE_POST) {
            String postId = data.getStringExtra("postId");
            if (!TextUtils.isEmpty(postId)) {
                sendChatMessage(new ChatMessage(chatRoomId, chatRoomType, null, new PostAttachment(postId), languageCode));
                // Two-way: the shared post's chat gets a message pointing back to this post.
                if (data.getBooleanExtra("twoWay", false) && chatRoomType == 1) {
                    new ChatMessage(postId, 1, null, new PostAttachment(chatRoomId), languageCode)
                            .send(AppUtils.findPostById(postId, null));
                }
            }
        }
    }

    // endregion

    // region Broadcast handlers (called by ChatRoomReceiver)

    public static void refreshSharedPostStates(ChatRoomActivity activity) {
        // Shared circles and posts in the rows read the refreshed circles.
        activity.messageAdapter.notifyDataSetChanged();
    }

    public static void handleChatRecordRemoved(ChatRoomActivity activity, String circleId) {
        // A circle changed: rows sharing it and the title are rebound.
        activity.updateTitleState();
        activity.messageAdapter.notifyDataSetChanged();
    }

    public static void refreshPostState(ChatRoomActivity activity, String circleId) {
        reloadPost(activity);
        activity.messageAdapter.notifyDataSetChanged();
    }

    public static void handleChatMessagePlaceholder(ChatRoomActivity activity, Intent intent) {
        String receiverId = intent.getStringExtra("displayChatMessageReceiverId");
        String senderId = intent.getStringExtra("displayChatMessageSenderId");
        if (!activity.belongsToRoom(receiverId, senderId)) {
            return;
        }

        // The sent message still carries its placeholder id in the list.
        int index = activity.indexOfMessage(intent.getStringExtra("displayChatMessagePlaceholderId"));
        if (index < 0) {
            index = activity.indexOfMessage(intent.getStringExtra("displayChatMessageId"));
        }
        if (index >= 0) {
            ChatMessage sent = activity.messages.get(index);
            sent.updateFromIntent(intent);
            // The stored copy may have been merged before the sent row took its id: one row stays.
            for (Iterator<ChatMessage> it = activity.messages.iterator(); it.hasNext(); ) {
                ChatMessage m = it.next();
                if (m != sent && m.id != null && m.id.equals(sent.id)) {
                    it.remove();
                }
            }
            activity.messageAdapter.updateCount();
            activity.messageAdapter.notifyDataSetChanged();
        }
    }

    public static void handleChatMessageError(ChatRoomActivity activity, Intent intent) {
        int index = activity.indexOfMessage(intent.getStringExtra("displayChatMessageId"));
        if (index >= 0) {
            activity.messages.get(index).updateFromIntent(intent);
            activity.messageAdapter.notifyDataSetChanged();
        }
    }

    public static void handleChatMessageUpdate(ChatRoomActivity activity, Intent intent) {
        int index = activity.indexOfMessage(intent.getStringExtra("displayChatMessageId"));
        if (index >= 0) {
            activity.messages.get(index).updateFromIntent(intent);
            activity.messageAdapter.notifyDataSetChanged();
        }
    }

    public static void handlePostUpdated(ChatRoomActivity activity, String postId) {
        if (activity.chatRoomType == 1 && activity.chatRoomId.equals(postId)) {
            reloadPost(activity);
            activity.updateTitleState();
            activity.messageAdapter.notifyFirstItemChanged();
        }
    }

    public static void handlePostRemoved(ChatRoomActivity activity, String postId) {
        // The room of a deleted post closes.
        if (activity.chatRoomType == 1 && activity.chatRoomId.equals(postId)) {
            activity.finish();
        }
    }

    public static void handleAccessChange(ChatRoomActivity activity) {
        // The current user changed (e.g. blocked users): the rows are rebuilt from the store.
        for (ChatMessage message : activity.messages) {
            message.copyFrom(message);
        }
        activity.messageAdapter.notifyDataSetChanged();
    }

    public static void refreshSharedPostCounts(ChatRoomActivity activity) {
        // Friendship labels depend on the friends list.
        activity.messageAdapter.notifyDataSetChanged();
    }

    public static void handleLocalChatMessage(ChatRoomActivity activity, Intent intent) {
        if (activity.chatRoomType == 1 && activity.chatRoomId.equals(intent.getStringExtra("postId"))) {
            loadNewerFromStore(activity);
        }
    }

    public static void handleLocalChatRecordSaved(ChatRoomActivity activity, Intent intent) {
        Object data = intent.getSerializableExtra("localChatMessage.map");
        if (data instanceof java.util.Map) {
            java.util.Map<?, ?> map = (java.util.Map<?, ?>) data;
            Object receiverId = map.get("receiverId");
            Object senderId = map.get("senderId");
            if (receiverId instanceof String && senderId instanceof String
                    && !activity.belongsToRoom((String) receiverId, (String) senderId)) {
                return;
            }
        }
        loadNewerFromStore(activity);
    }

    public static void handleNewChatMessages(ChatRoomActivity activity, Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra("chatMessageIds");
        if (ids == null || !ids.isEmpty()) {
            loadNewerFromStore(activity);
        }
    }

    public static void handleLocalChatRecordCreated(ChatRoomActivity activity, Intent intent) {
        if (activity.chatRoomId.equals(intent.getStringExtra("localChatRecordReceiverId"))) {
            activity.updateTitleState();
        }
    }

    public static void handleFollowPostJobFinished(ChatRoomActivity activity, Intent intent) {
        // The header's join row shows the follow job state.
        reloadPost(activity);
        activity.messageAdapter.notifyFirstItemChanged();
    }

    public static void reloadPost(ChatRoomActivity activity) {
        if (activity.chatRoomType == 1) {
            activity.post = LocalPost.findById(VelvilioApp.instance.getRealm(), activity.chatRoomId);
            if (AppUtils.isLocalPostLoaded(activity.post)) {
                activity.postChatState = PostChatState.forPost(activity.post);
            }
        }
    }

    /**
     * Shows the stored messages newer than the newest one in the list (all of the latest page when
     * the list is empty), and follows them down when the list was at the bottom.
     */
    public static void loadNewerFromStore(ChatRoomActivity activity) {
        if (activity.messages.isEmpty()) {
            loadMessagesFromActivity(activity, false, true, true);
            return;
        }

        Date after = activity.messages.get(activity.messages.size() - 1).createdAt;
        List<ChatMessage> newer = activity.chatRoomType == 1
                ? ChatMessage.loadChatMessagesLocal(activity.chatRoomId, activity.languageCode, PAGE_SIZE, after)
                : ChatMessage.loadDirectChatMessagesLocal(activity.chatRoomId, PAGE_SIZE, after);
        if (!newer.isEmpty()) {
            activity.mergeMessages(newer);
            activity.refreshMessages();
            activity.scrollToBottomIfNeeded(true);
        }
    }

    // endregion

    // region Screenshot sharing

    public void showShareScreenshot(RelativeLayout parentView, View view) {
        // Guards a repeated tap after the prompt was already dismissed.
        if (shareScreenshotView == null) {
            return;
        }

        view.setEnabled(false);
        shareScreenshotView.slideOut(parentView, this::clearShareScreenshotView);

        AppUtils.shareScreenshotPost(postChatState, R.string._ShareScreenshotView_SharePostSubtitle, ScreenType.CHAT_ROOM_SCREENSHOT, this, getWindow(), parentView);
    }

    public void clearShareScreenshotView() {
        shareScreenshotView = null;
    }

    // endregion

    // region Row actions

    @Override
    public void onNewsAction(Object subject, NewsAction action) {
        switch (action) {
            case CHAT_ROOM_USER_AVATAR_TAP:
                openUserProfile((String) subject, 0, chatRoomId);
                break;
            case CHAT_ROOM_IMAGE_TAP:
                openImageBrowser((ChatMessage) subject);
                break;
            case CHAT_ROOM_VIDEO_TAP:
                playVideo((String) subject);
                break;
            case CHAT_ROOM_URL_TAP:
                if (subject instanceof LinkAttachment) {
                    onLinkClicked((LinkAttachment) subject);
                } else if (subject instanceof String) {
                    openWebLink((String) subject);
                }
                break;
            case CHAT_ROOM_POST_TAP:
                openPost(((PostAttachment) subject).postId);
                break;
            case CHAT_ROOM_SHARED_CIRCLE_TAP: {
                ChatMessage message = (ChatMessage) subject;
                if (message.content instanceof GroupAttachment) {
                    openCircleProfile(((GroupAttachment) message.content).id, 0, chatRoomId);
                }
                break;
            }
            case CHAT_ROOM_SHARED_POST_FETCH: {
                // The shared post's status (shown, or why not) comes with the post from the server.
                PostAttachment shared = (PostAttachment) ((ChatMessage) subject).content;
                TaskCompletionSource<Void> status = new TaskCompletionSource<>();
                app.core.main.data.parse.Post.fetchAccessiblePost(shared.postId, false)
                        .continueWith(t -> shared.handleStatusResult(status, t), Task.UI_THREAD_EXECUTOR);
                status.getTask().onSuccess(t -> {
                    messageAdapter.notifyDataSetChanged();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
                break;
            }
            case CHAT_ROOM_SHARED_POST_CIRCLE_TAP: {
                PostAttachment attachment = (PostAttachment) subject;
                if (attachment.circleIds != null && !attachment.circleIds.isEmpty()) {
                    openCircleProfile(attachment.circleIds.get(0), 0, chatRoomId);
                }
                break;
            }
            case CHAT_ROOM_SHARED_POST_POSTER_NOT_FRIEND_TAP:
                openUserProfile(((PostAttachment) subject).userId, 0, chatRoomId);
                break;
            case CHAT_ROOM_BUSINESS_CARD_TAP: {
                ChatMessage message = (ChatMessage) subject;
                if (message.content instanceof ContactContent) {
                    openUserProfile(((ContactContent) message.content).id, 0, chatRoomId);
                }
                break;
            }
            case CHAT_ROOM_SEND_FAILED_ALERT_TAP: {
                // Resends the failed message at that position.
                int position = (Integer) subject;
                if (position >= 0 && position < messages.size()) {
                    ChatMessage failed = messages.remove(position);
                    ChatMessage retry = new ChatMessage(chatRoomId, chatRoomType,
                            failed.isMediaMessage ? null : failed.message,
                            failed.isMediaMessage ? failed.content : null, languageCode);
                    sendChatMessage(retry);
                }
                break;
            }
            case CHAT_ROOM_HEADER_FOLLOW_POST_TAP: {
                // Joins the post chat with the tapped emoji as the first message. The header shows
                // the pending "followPost" job until it finishes.
                if (chatRoomType == 1 && AppUtils.isLocalPostLoaded(post)) {
                    app.core.main.data.parse.Post.followPost(chatRoomId, (String) subject, AppUtils.getCircleStatus(post))
                            .continueWith(t -> {
                                reloadPost(this);
                                messageAdapter.notifyFirstItemChanged();
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                    messageAdapter.notifyFirstItemChanged();
                }
                break;
            }
            case CHAT_ROOM_MESSAGE_CONTENT_AWARD_TAP: {
                ChatMessage awarded = (ChatMessage) subject;
                // The popup's quota section needs the award data, so it is loaded first.
                app.chat.invite.ContentAwardObject.ensureLoaded().continueWith(t -> {
                    if (isFinishing()) {
                        return null;
                    }
                    ContentAwardsPopup popup = new ContentAwardsPopup(this, getWindow(), awarded);
                    // Giving the award closes the popup; the awarded message comes back with it.
                    popup.giveAwardButton.setOnClickListener(v -> {
                        popup.dismiss();
                        app.chat.invite.ContentAwardObject.giveAward(awarded.id, chatRoomId).continueWith(g -> {
                            if (!g.isFaulted()) {
                                // The award shows on the message at once, as the stored message will have it
                                if (awarded.attachments == null) {
                                    awarded.attachments = new ArrayList<>();
                                }
                                awarded.attachments.add(new app.chat.message.PostSnapshot(app.data.realm.Gift.fromRemoteGift(null, g.getResult(), chatRoomId)));
                                awarded.attachmentCount = awarded.attachments.size();
                            }
                            if (!isFinishing()) {
                                messageAdapter.notifyDataSetChanged();
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    });
                    contentAwardsPopup = popup;
                    popup.showAtLocation(mChatRoomBaseRelativeLayout, Gravity.BOTTOM, 0, 0);
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
                break;
            }
            default:
                break;
        }
    }

    // endregion

    // region Emoji panel callbacks not handled by the base

    @Override
    public void addEmoji(String emoji) {
        // Inserts the picked emoji at the cursor.
        android.widget.EditText editText = mChatRoomInputToolbar.getChatRoomInputToolbarEditText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    @Override
    public void clearRecent() { }

    @Override
    public void openPicker() {
        setPickerVisible(true);
    }

    @Override
    public void removeEmoji(String emoji) { }

    @Override
    public void setPickerVisible(boolean visible) {
        isPickerOpen = visible;
        if (visible) {
            mChatRoomInputToolbar.clearInputFocus();
            if (getSupportFragmentManager().findFragmentById(emojiPanel.getId()) == null) {
                getSupportFragmentManager().beginTransaction().add(emojiPanel.getId(),
                        app.emoji.picker.EmojiGridFragment.newInstance(io.github.rockerhieu.emojicon.emoji.People.DATA, null, false)).commitNow();
            }
        }
        emojiPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyState() { }

    // endregion
}
