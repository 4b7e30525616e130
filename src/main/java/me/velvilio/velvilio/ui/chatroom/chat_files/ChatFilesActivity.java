/*
 * Shows the videos, images and links shared in one chat as a sectioned four-column grid. onCreate
 * reads the receiver id and chat type from the intent and queries the chat's locally stored
 * messages. categorizeMessages sorts the media messages into three lists, and populateItems turns
 * those lists into header and entry rows for the adapter. When the local chat looks incomplete,
 * older messages are also fetched from the server and the lists are rebuilt in the callback. Taps
 * come back through onNewsAction, which opens a viewer or an action sheet; forwarding goes through
 * a chat picker and onActivityResult, with pendingForwardItem carrying the chosen item between
 * them.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import io.realm.RealmQuery;

import app.chat.invite.AppUser;
import app.deeplink.ScanSource;
import app.chat.message.ImageAttachment;
import app.chat.message.LinkAttachment;
import app.chat.message.VideoAttachment;
import app.model2.Post;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.ChatMessage;
import app.chatroom.files.ChatFileItem;
import app.chatroom.files.ChatFilesAdapter;
import app.chatroom.files.PostUpdateReceiver;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.NewsActionListener;
import app.ui.base.popups.ActionSheet;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.general.ImageBrowserActivity;
import me.velvilio.velvilio.ui.general.VideoViewActivity;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;

public class ChatFilesActivity extends BaseActivity.NavToolbarActivity implements NewsActionListener {

    /**
     * Bound in onCreate by ButterKnife.bind; its layout manager is set only in populateItems.
     */
    public RecyclerView mRecyclerView;

    /**
     * Covers the grid with a spinner while loading, or with a text when there is nothing to show.
     */
    public PlaceholderView mNoDataView;

    /**
     * Rows handed to the adapter: a header for each non-empty section, followed by that section's
     * entries. onNewsAction indexes into it by adapter position.
     */
    public List<ItemRef> adapterItems;

    /**
     * A post id when chatType is 1 and a user id otherwise; chat is loaded only for type 1.
     */
    public String receiverId;
    public int chatType;
    public Post chat;

    /**
     * Rebuilt by each categorizeMessages call, oldest message first.
     */
    public List<ChatFileItem> videoItems;
    public List<ChatFileItem> imageItems;
    public List<ChatFileItem> linkItems;
    /**
     * These run parallel to imageItems: the same index refers to the same message, which the image
     * browser relies on.
     */
    public List<String> imageUrls;
    public List<String> imageMessageTexts;

    public ChatFilesAdapter adapter;

    /**
     * Set when the forward action opens the chat picker, then read and cleared in
     * onActivityResult.
     */
    public ChatFileItem pendingForwardItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a receiver id there is nothing to list, so the screen closes before any layout,
        // adapter or receiver is set up.
        receiverId = getIntent().getStringExtra("receiverId");
        if (TextUtils.isEmpty(receiverId)) {
            finish();
            return;
        }

        chatType = getIntent().getIntExtra("chatType", 0);
        // Type 1 chats need their post loaded locally; otherwise the screen closes.
        if (chatType == 1) {
            chat = AppUtils.findPostById(receiverId, (Realm) null);
            if (!AppUtils.isPostLoaded(chat)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_chat_files);
        ButterKnife.bind(this);

        initToolbar();

        setTitleRes(R.string._ChatFiles_PageTitle);
        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setDisplayTextColor(R.color.SILVER_COLOR_EFEFF4);

        adapter = new ChatFilesAdapter(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);

        // Starts with the placeholder visible and spinning; showLoading or showEmptyMessage
        // replaces it once results are known.
        mNoDataView.setHidden(false);
        mNoDataView.showProgress();
        mNoDataView.setOnClickListener(null);

        final String currentUserId = AppUser.getCurrentUserId();
        final Realm realm = VelvilioApp.instance.getRealm();
        final Chat localChat = Chat.findByChatId(realm, receiverId);

        // Type 1 also requires a locally stored chat. finish does not return, so the receiver
        // below is still registered.
        if (chatType == 1 && !ParseCloud.isManagedValid(localChat)) {
            finish();
        } else {
            // Fetch from the server unless the local chat is known and already holds its messages.
            boolean shouldForceFetch = !ParseCloud.isManagedValid(localChat) || (TextUtils.isEmpty(localChat.getLastMessage()) && (localChat.isHidden() || !TextUtils.isEmpty(localChat.getName())));

            // Selects messages of this chat type, leaving out two send statuses and deprecated
            // rows.
            RealmQuery<ChatMessage> chatQuery = realm.where(ChatMessage.class);
            chatQuery.equalTo("type", chatType);
            chatQuery.notEqualTo("sendStatus", 2);
            chatQuery.notEqualTo("sendStatus", 3);
            chatQuery.equalTo("deprecated", false);
            // When the current user has chat ids listed, not() negates the following in(), so
            // messages from those senders are excluded.
            if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText())) {
                chatQuery.not();
                chatQuery.in("senderId", CachedUser.getCurrentUser().getChatIdList().toArray(new String[0]));
            }
            if (chatType == 1) {
                chatQuery.equalTo("receiverId", receiverId);
            } else {
                // A chat with oneself matches only messages where the user is both sender and
                // receiver; any other one-to-one chat takes messages in either direction.
                if (receiverId.equals(AppUser.getCurrentUserId())) {
                    chatQuery.equalTo("receiverId", receiverId);
                    chatQuery.equalTo("senderId", receiverId);
                } else {
                    chatQuery.beginGroup();
                    chatQuery.equalTo("receiverId", receiverId);
                    chatQuery.or();
                    chatQuery.equalTo("senderId", receiverId);
                    chatQuery.endGroup();
                }
            }
            // Oldest first, so index 0 is the earliest local message and the lists come out in
            // send order.
            chatQuery.sort("createdAt", Sort.ASCENDING);
            final RealmResults<ChatMessage> chatMessages = chatQuery.findAll();

            // Local results appear at once when there are any. With none and no fetch due, the
            // empty text is final; with a fetch due, the spinner stays until the callback.
            categorizeMessages(chatMessages);
            if (hasItems()) {
                populateItems();
                showLoading();
            } else if (!shouldForceFetch) {
                // Show empty state.
                showEmptyMessage(R.string._ChatFiles_NoChatFiles);
            }

            if (shouldForceFetch) {
                // The fetch is anchored at the oldest local message; with no local messages it
                // starts from now with an empty id.
                Date lastFirstMessageDate = new Date();
                String lastFirstMessageId = "";
                if (!chatMessages.isEmpty()) {
                    lastFirstMessageDate = chatMessages.get(0).getCreatedAt();
                    lastFirstMessageId = chatMessages.get(0).getObjectId();
                }

                // The callback runs on the UI thread so it can touch views. It recategorizes the
                // same RealmResults, which Realm keeps live, so it sees whatever those results
                // hold once the fetch completes.
                app.chat.invite.ChatMessage.fetchChatMessagesBeforeDate(receiverId, chatType, lastFirstMessageDate, currentUserId, lastFirstMessageId).continueWith((task) -> {
                    // If either check holds, items already on screen are kept. With no items, the
                    // text comes from the task's ParseError, or the no-files text when there is none.
                    if (task.isFaulted() || task.isCancelled()) {
                        if (hasItems()) {
                            showLoading();
                        } else {
                            showEmptyMessage(task.getError() instanceof ParseError ? ((ParseError) task.getError()).getErrorStringRes() : R.string._ChatFiles_NoChatFiles);
                        }
                    } else {
                        categorizeMessages(chatMessages);
                        if (hasItems()) {
                            populateItems();
                            showLoading();
                        } else {
                            showEmptyMessage(R.string._ChatFiles_NoChatFiles);
                        }
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        }

        // Listens for a post-updated local broadcast; the receiver is created once and
        // unregistered in onDestroy.
        IntentFilter postUpdateFilter = new IntentFilter();
        postUpdateFilter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));
        if (updateReceiver == null)
            updateReceiver = new PostUpdateReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, postUpdateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 23 pairs this with startActivityForResult in the forward action; the picker
        // returns the target chat id and type.
        if (resultCode == RESULT_OK && requestCode == 23 && pendingForwardItem != null) {
            String forwardToChatId = data.getStringExtra("chatId");
            int forwardToChatType = data.getIntExtra("chatType", -1);

            ChatMessage originalMessage = pendingForwardItem.message;
            // Forwarding needs a live, not recalled message with text, whose partner id is absent
            // from the current user's chat id text.
            if (ParseCloud.isManagedValid(originalMessage) && !originalMessage.isRecalled() && !TextUtils.isEmpty(originalMessage.getMessage())
                    && !CachedUser.getCurrentUser().getChatIdText().contains(originalMessage.getPartnerId())) {
                Chat chat = Chat.findByChatId(VelvilioApp.instance.getRealm(), forwardToChatId);
                // The new message reuses the original markup text unchanged, with the item's
                // title, sent from the current user to the picked chat.
                app.chat.message.ChatMessage chatMessage = new app.chat.message.ChatMessage(AppUser.getCurrentUserId(), CachedUser.getCurrentUser().getDisplayName(), forwardToChatId, forwardToChatType, originalMessage.getMessage(), pendingForwardItem.title, null);
                chatMessage.send(chat.getPost());
            }

            // Cleared on every OK picker result for this request, whether or not a message was
            // sent.
            pendingForwardItem = null;
        }
    }

    public BroadcastReceiver updateReceiver;

    @Override
    public void onNewsAction(Object item, NewsAction action) {
        // item is the adapter position boxed as an Integer, so adapterItems must be the list the
        // adapter currently shows. Header rows are not ChatFileItem, so the cast expects an entry
        // row.
        int position = (Integer) item;
        final ChatFileItem fileItem = (ChatFileItem) adapterItems.get(position).item;

        // Cases match on the action's ordinal value.
        switch (action.ordinal()) {
            case 14:
                // categorizeMessages stores the video URL in the item's type field.
                String videoURLString = fileItem.type;
                AppUtils.startActivityWithString(this, VideoViewActivity.class, "videoURLString", videoURLString);
                break;
            case 18:
                // Links the app can open as a deep link stay in the app; the rest open in the
                // in-app browser and are tracked.
                if (!AppUtils.openDeepLinkByType(this, fileItem.linkText, ScanSource.INTERNAL_LINK)) {
                    WebActivity.start(this, fileItem.linkText, fileItem.title, fileItem.thumbnailUrl, receiverId, chatType);
                    AnalyticsTracker.trackViewLink(fileItem.linkText);
                }
                break;
            case 16:
                // The browser gets every image URL plus the tapped image's index. Because
                // imageUrls and imageItems are filled together, indexOf gives the matching
                // position.
                ImageBrowserActivity.start(this, imageUrls, null, imageItems.indexOf(fileItem), true, true, imageMessageTexts);
                break;
            case 15:
            case 17:
            case 19: {
                // The remaining three actions share one sheet: view in chat, forward, and cancel.
                // Each entry dismisses the sheet.
                final ActionSheet actionSheet = new ActionSheet(this, null, getWindow());
                actionSheet.addItem(getString(R.string._ChatFiles_ViewMediaMessageInChat), (v) -> {
                    ChatMessage chatMessage = fileItem.message;
                    if (ParseCloud.isManagedValid(chatMessage)) {
                        Intent intent = new Intent(ChatFilesActivity.this, ChatRoomActivity.class);
                        // The chat room takes the id under postId for type 1 and userId otherwise,
                        // and is told to locate this message.
                        intent.putExtra((chatType == 1) ? "postId" : "userId", receiverId);
                        intent.putExtra("locateChatMessageId", chatMessage.getObjectId());
                        intent.putExtra("showChatMessagesOnly", true);
                        startActivity(intent);
                    }
                    actionSheet.dismiss();
                });
                actionSheet.addItem(getString(R.string._ChatFiles_ForwardMediaMessageToChat), (v) -> {
                    // Remembered so onActivityResult knows what to forward once the picker
                    // returns.
                    pendingForwardItem = fileItem;
                    Intent intent = new Intent(ChatFilesActivity.this, ChatPickerActivity.class);
                    intent.putExtra("confirmationTitle", R.string._Chats_ForwardMediaMessageToSelectedChatConfirmation);
                    intent.putExtra("confirmationMenuItem", R.string._Chats_ForwardMediaMessageMenuItem);
                    startActivityForResult(intent, 23);
                    actionSheet.dismiss();
                });
                actionSheet.addItem(getString(R.string._Cancel), (v) -> {
                    actionSheet.dismiss();
                });
                actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                break;
            }
        }
    }

    public final void categorizeMessages(final RealmResults<ChatMessage> chatMessages) {
        // Creates fresh lists on every call, so running it again after the fetch replaces the
        // items rather than appending to them.
        videoItems = new ArrayList<>();
        imageItems = new ArrayList<>();
        linkItems = new ArrayList<>();
        imageUrls = new ArrayList<>();
        imageMessageTexts = new ArrayList<>();

        Point screenSize = ViewUtils.getRealScreenSize(this);
        // The thumbnail side is an eighth of the real screen width in integer math: a width of
        // 1080 gives 1080/4 = 270, then 270/2 = 135.
        int imageSize = Math.round(screenSize.x / 4 / 2);

        for (ChatMessage chatMessage : chatMessages) {
            // Empty and non-media messages are skipped. Each message is tested as a video, then an
            // image, then a link, and lands in at most one list.
            if (TextUtils.isEmpty(chatMessage.getMessage()) || !chatMessage.isMediaMessage()) {
                continue;
            }

            if (VideoAttachment.isVideoMarkup(chatMessage.getMessage())) {
                String message = chatMessage.getMessage();
                Map<String, String> adjustedMetadata = null;
                Matcher videoMatcher = VideoAttachment.VIDEO_URL_PATTERN.matcher(message);
                // Only the first video URL match counts. A missing or empty thumbnail is stored as
                // an empty string, and a message with no URL match is skipped.
                if (videoMatcher.find()) {
                    adjustedMetadata = new HashMap<>();
                    adjustedMetadata.put("videoURLString", videoMatcher.group(1));
                    Matcher thumbnailMatcher = VideoAttachment.THUMBNAIL_PATTERN.matcher(message);
                    if (thumbnailMatcher.find() && !TextUtils.isEmpty(thumbnailMatcher.group(1))) {
                        adjustedMetadata.put("videoThumbnailURLString", thumbnailMatcher.group(1));
                    } else {
                        adjustedMetadata.put("videoThumbnailURLString", "");
                    }
                }
                if (adjustedMetadata != null) {
                    String videoURLString = adjustedMetadata.get("videoURLString");
                    String videoThumbnailURLString = AppUtils.getResizedImageUrl(adjustedMetadata.get("videoThumbnailURLString"), imageSize, imageSize);
                    ChatFileItem item = new ChatFileItem();
                    item.message = chatMessage;
                    // type holds the video URL and fileName the resized thumbnail URL; the video
                    // tap and SingleChatVideoViewHolder read them from those fields.
                    item.type = videoURLString;
                    item.fileName = videoThumbnailURLString;
                    videoItems.add(item);
                }
            } else if (ImageAttachment.isImageMarkup(chatMessage.getMessage())) {
                String message = chatMessage.getMessage();
                Matcher imageMatcher = ImageAttachment.URL_MARKUP_PATTERN.matcher(message);
                String imageURLString;
                // Only remote image URLs are listed.
                if (!imageMatcher.find() || TextUtils.isEmpty(imageURLString = imageMatcher.group(1)) || !imageURLString.startsWith("http")) {
                    imageURLString = null;
                }
                if (!TextUtils.isEmpty(imageURLString)) {
                    ChatFileItem item = new ChatFileItem();
                    item.message = chatMessage;
                    // The grid gets a resized URL, while imageUrls keeps the full one for the
                    // browser.
                    item.imageUrl = AppUtils.getResizedImageUrl(imageURLString, imageSize, imageSize);
                    imageItems.add(item);
                    imageUrls.add(imageURLString);
                    imageMessageTexts.add(chatMessage.getMessage());   //Save the metadata string.
                }
            } else if (LinkAttachment.isLinkMarkup(chatMessage.getMessage())) {
                // Link messages with no extractable URL are dropped; the title comes from the
                // message's display text.
                String linkText = LinkAttachment.extractUrl(chatMessage.getMessage());
                if (!TextUtils.isEmpty(linkText)) {
                    String title = chatMessage.getDisplayText();
                    String thumbnailUrl = LinkAttachment.extractThumbnail(chatMessage.getMessage());
                    ChatFileItem item = new ChatFileItem();
                    item.message = chatMessage;
                    item.linkText = linkText;
                    item.title = title;
                    item.thumbnailUrl = thumbnailUrl;
                    linkItems.add(item);
                }
            }
        }
    }

    /**
     * Must follow categorizeMessages, which creates the lists.
     */
    public final boolean hasItems() {
        return !videoItems.isEmpty() || !imageItems.isEmpty() || !linkItems.isEmpty();
    }

    /**
     * Builds the rows and a matching span lookup; both depend on the section order of videos, then
     * images, then links.
     */
    public final void populateItems() {
        boolean hasVideos = !videoItems.isEmpty();
        boolean hasImages = !imageItems.isEmpty();
        boolean hasLinks = !linkItems.isEmpty();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4 /*spanCount*/);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with 2 videos, 3 images and 1 link: position 0 is the video header (4)
                // and 1–2 are videos (1). Position 3 is the image header, since 2 + 1 = 3.
                // Positions 4–6 are images, being below 2 + 1 + 3 + 1 = 7. Positions 7 and 8, the
                // link header and the link, take 4.
                if (!videoItems.isEmpty() && position == 0) {
                    return 4;    // Title of videos.
                }
                if (!imageItems.isEmpty() && position == (videoItems.size() + (hasVideos ? 1 : 0))) {
                    return 4;    // Title of images.
                }
                // Videos and images take one column each; the links section takes whole rows.
                if (position < (videoItems.size() + (hasVideos ? 1 : 0) + imageItems.size() + (hasImages ? 1 : 0))) {
                    return 1;
                }
                return 4;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Turns off change animations when the current animator supports the setting.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Each section starts with a header holding a singular or plural string resource and tag
        // 0; its entries carry tag 9, 10 or 11.
        adapterItems = new ArrayList<>();
        if (hasVideos) {
            adapterItems.add(new ItemRef(videoItems.size() == 1 ? R.string._ChatFiles_Video : R.string._ChatFiles_Videos, 0));
            for (ChatFileItem item : videoItems) {
                adapterItems.add(new ItemRef(item, 9));
            }
        }
        if (hasImages) {
            adapterItems.add(new ItemRef(imageItems.size() == 1 ? R.string._ChatFiles_Image : R.string._ChatFiles_Images, 0));
            for (ChatFileItem item : imageItems) {
                adapterItems.add(new ItemRef(item, 10));
            }
        }
        if (hasLinks) {
            adapterItems.add(new ItemRef(linkItems.size() == 1 ? R.string._ChatFiles_Link : R.string._ChatFiles_Links, 0));
            for (ChatFileItem item : linkItems) {
                adapterItems.add(new ItemRef(item, 11));
            }
        }
        // The adapter keeps its own itemCount field, so it is updated together with items before
        // the reload.
        adapter.items = adapterItems;
        adapter.itemCount = adapter.items.size();

        // Reload data.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only hides the placeholder so the grid shows through.
     */
    public final void showLoading() {
        mNoDataView.setHidden(true);
    }

    /**
     * Shows the placeholder again, switched from progress to content, with the given text and no
     * button.
     */
    public final void showEmptyMessage(int messageRes) {
        mNoDataView.setHidden(false);
        mNoDataView.showContent();
        mNoDataView.setDisplayText(getString(messageRes));
        mNoDataView.setButtonText(null);
    }
}
