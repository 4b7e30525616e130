/*
 * Hosts the shared chat-room screen: it inflates the layout, binds its views, and reacts to
 * input-toolbar and emoji-panel callbacks by scrolling the message list or opening other screens.
 * The views and the layout manager must be set before any scroll helper runs. Those helpers read
 * the messages list and the message adapter. The open* methods start profile, post, image-browser
 * and web screens, and record analytics where they do.
 */
package me.velvilio.velvilio.ui.chatroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import io.realm.Realm;

import app.helpers.DropDownArrowAnimator;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.chat.message.ChatMessage;
import app.chat.message.LinkAttachment;
import app.chat.message.ImageAttachment;
import app.chatroom.support.ChatRoomMessageAdapter;
import app.emoji.picker.EmojiPanelListener;
import app.ui.base.BaseActivity;
import app.posts.list.PostListAdapter;
import app.deeplink.ScanSource;
import app.model2.Circle;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.input_toolbar.ChatRoomInputToolbar;
import me.velvilio.velvilio.ui.chatroom.media_messages.CirclePickerActivity;
import me.velvilio.velvilio.ui.chatroom.media_messages.ShareContactsActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.ImageBrowserActivity;
import me.velvilio.velvilio.ui.general.VideoViewActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public abstract class AbstractChatRoomActivity extends BaseActivity.NavToolbarActivity implements EmojiPanelListener, BarcodeScannerActivity.ScanCallback {

    public RecyclerView mChatRoomRecyclerView;
    public ChatRoomInputToolbar mChatRoomInputToolbar;
    public Button mChatRoomScrollButton;
    public RelativeLayout mChatRoomBaseRelativeLayout;

    /**
     * Passed with chatRoomType to the in-app browser when a link attachment is opened.
     */
    public String chatRoomId;
    public int chatRoomType;
    public String chatRoomTitle;
    public String chatRoomName;
    /**
     * Read by isNearBottom to find the last visible row; it must be assigned before any scroll
     * check runs.
     */
    public LinearLayoutManager layoutManager;

    public PostListAdapter chatRoomSource;
    public ChatRoomMessageAdapter messageAdapter;
    public boolean canLoadMore = true;

    public boolean isLoaded = false;
    /**
     * When false, scrollToBottomIfNeeded does nothing, although scrollToLastItem can still be
     * called directly.
     */
    public boolean isAutoScrollEnabled = true;
    public boolean isPickerOpen = false;
    public boolean isLoadingMessages;

    /**
     * Read in full by openImageBrowser and must be non-null when it runs.
     */
    public List<ChatMessage> messages;

    // Header View Elements
    public TextView titleTextView;
    public ImageView avatarImageView;

    public RelativeLayout overlayLayout;
    public RecyclerView secondaryRecyclerView;

    public DropDownArrowAnimator chatRoomController;
    public boolean isRefreshing = false;
    public boolean isFirstLoad = false;
    public float scrollAlpha = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // the window's decor view.
        setContentView(R.layout.activity_chatroom);

        initToolbar();

        ButterKnife.bind(this);

        // This has to come after bind, since mChatRoomInputToolbar is null until then.
        mChatRoomInputToolbar.setInputToolbarListener(this);
    }

    public void scrollToBottomIfNeeded(boolean isAnimated)
    {
        // Both conditions are needed: the list follows new content only when auto-scroll is on and
        // the user is already near the end.
        if (isAutoScrollEnabled && isNearBottom()) {
            scrollToLastItem(isAnimated);
        }
    }

    /**
     * Targets the adapter's last position, so an empty adapter gives a target of -1.
     */
    public void scrollToLastItem(boolean isAnimated)
    {
        if (isAnimated) {
            mChatRoomRecyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
        } else {
            mChatRoomRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    public void playVideo(String videoUrl)
    {
        if (!TextUtils.isEmpty(videoUrl)) {
            AppUtils.startActivityWithString(this, VideoViewActivity.class, "videoURLString", videoUrl);
        }
    }

    /**
     * Sends only a key-down DEL event flagged as a soft-keyboard press, so the edit text deletes
     * exactly as it would for a keyboard backspace.
     */
    public void onEmojiconBackspaceClicked(View v) {
        // Simulate a soft keyboard delete key press
        mChatRoomInputToolbar.getChatRoomInputToolbarEditText().dispatchKeyEvent(
                new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    @Override
    public void selectEmoji(String emoji) { }

    @Override
    public void setPickerEnabled(boolean animated) {
        // When the list isn't near the bottom, the position is left alone; when animated, the
        // scroll is posted to run 150 ms later on the recycler view's queue.
        if (isNearBottom())
        {
            if (animated) {
                mChatRoomRecyclerView.postDelayed(() -> scrollToLastItem(true), 150);
            }
            else {
                scrollToLastItem(true);
            }
        }
    }

    @Override
    public void resetPicker() { }

    @Override
    public void refreshPicker() {
        mChatRoomInputToolbar.clearInputFocus();

        // Clears focus first, then opens ShareContactsActivity for a result with request code 16.
        AppUtils.startActivityForResultOf(this, ShareContactsActivity.class, 16);
    }

    @Override
    public void scrollToTop() {
        mChatRoomInputToolbar.clearInputFocus();

        // The image limit comes from the KCMaxImagesPerMessage integer resource.
        ImagePickerActivity.startImagePickerWithLimit(this,
                getResources().getInteger(R.integer.KCMaxImagesPerMessage), true, false);
    }

    @Override
    public void closePicker() {
        mChatRoomInputToolbar.clearInputFocus();

        // Opens CirclePickerActivity for a result with request code 24.
        AppUtils.startActivityForResultOf(this, CirclePickerActivity.class, 24);
    }

    @Override
    public void hideEmptyState()
    {
        mChatRoomInputToolbar.clearInputFocus();
    }

    public boolean isNearBottom()
    {
        // The toolbar counts as active if it is shown or its edit text has focus.
        boolean isKeyboardShown = mChatRoomInputToolbar.isShown() || mChatRoomInputToolbar.getChatRoomInputToolbarEditText().hasFocus();

        // A smaller margin applies while the input toolbar is active
        return (isKeyboardShown && (layoutManager.findLastVisibleItemPosition() >= messageAdapter.getItemCount() - 1 - 2))
                || (!isKeyboardShown && (layoutManager.findLastVisibleItemPosition() >= messageAdapter.getItemCount() - 1 - 4));
    }

    public void openUserProfile(String userId, int source, String sourceId)
    {
        // The screen starts before the event is tracked, and the user is looked up by id for the
        // analytics call.
        UserProfileActivity.start(this, userId, source, sourceId);

        AnalyticsTracker.trackEnterUserProfile(
                AppUtils.findUserById(userId, null),
                source, sourceId);
    }

    public void openCircleProfile(String circleId, int source, String sourceId)
    {
        // An empty or null id opens nothing and tracks nothing.
        if (!TextUtils.isEmpty(circleId)) {
            Circle circle = AppUtils.findCircleById(circleId, (Realm) null);
            CircleProfileActivity.start(this, circleId, source, sourceId, false);
            AnalyticsTracker.trackEnterCircleProfile(circle, source, sourceId);
        }
    }

    /**
     * Gathers every usable image in the conversation so the browser can page through them,
     * starting at the tapped one.
     */
    public void openImageBrowser(ChatMessage message)
    {
        List<String> mediaUrls = new ArrayList<>();
        List<String> whumbnailUrls = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();

        // j ends as the index of the tapped message among the collected images and stays 0 if it
        // isn't found. k counts the images collected so far.
        int j = 0;
        int k = 0;

        // Collect the urls of all image messages
        for (ChatMessage msg : messages) {
            if (msg.isMediaMessage && msg.content.getClass() == ImageAttachment.class) {

                ImageAttachment attachment = (ImageAttachment) msg.content;

                if (!attachment.isEmpty()) {
                    // Remote http(s) images get a resized thumbnail URL on the two known image
                    // hosts. The size parameters come from the attachment's height and min height,
                    // converted to dp.
                    if (!TextUtils.isEmpty(attachment.url) && attachment.url.startsWith("http")) {
                        String url = attachment.url;
                        mediaUrls.add(url);

                        int height = AppUtils.pxToDp(attachment.getHeight());
                        int minHeight = AppUtils.pxToDp(attachment.getMinHeight());

                        if (AppUtils.isImgixUrl(url)) {
                            whumbnailUrls.add(url + "?fit=clip&w=" + height + "&h=" + minHeight);
                        }
                        else if (AppUtils.isAliyunUrl(url)) {
                            whumbnailUrls.add(url + "?x-oss-process=image/resize,m_lfit,w_" + height + ",h_" + minHeight);
                        }
                        else {
                            whumbnailUrls.add(url);
                        }
                    }
                    else if (!TextUtils.isEmpty(attachment.localPath)) {
                        mediaUrls.add(attachment.localPath);
                        whumbnailUrls.add(attachment.localPath);
                    }
                    else {
                        // Skipping here, before the description and the counter, keeps the three
                        // lists the same length and index-aligned.
                        continue;
                    }

                    descriptions.add(msg.message);

                    // Example: messages [text, image A, image B (tapped)] give k = 0 for A and k =
                    // 1 for B, so j = 1. msg.id must be non-null.
                    if (msg.id.equals(message.id)) {
                        j = k;
                    }

                    k++;
                }
            }
        }

        if (!mediaUrls.isEmpty()) {
            // Open Image Browser
            ImageBrowserActivity.start(AbstractChatRoomActivity.this, mediaUrls, whumbnailUrls, j, true, true, descriptions);
        }
    }

    public void openPost(String postId)
    {
        AppUtils.startActivityWithString(this, SinglePostActivity.class, "postId", postId);
    }

    public void openWebLink(String url)
    {
        // A URL that the deep-link handler accepts is opened there. Only otherwise is it shown in
        // the web view and tracked as a link view.
        if (!AppUtils.openDeepLinkByType(this, url, ScanSource.INTERNAL_LINK)) {
            WebActivity.start(this, url, false); // use webview to view link
            AnalyticsTracker.trackViewLink(url);
        }
    }

    public void onLinkClicked(LinkAttachment linkAttachment) {
        // Works like openWebLink, but also passes the link's title, its preview image and this
        // room's id and type to the browser.
        if (!AppUtils.openDeepLinkByType(
                AbstractChatRoomActivity.this,
                linkAttachment.link.url,
                ScanSource.INTERNAL_LINK))
        {
            // Open the link in the in-app browser
            WebActivity.start(
                    AbstractChatRoomActivity.this,
                    linkAttachment.link.url,
                    linkAttachment.link.getDisplayTitle(),
                    linkAttachment.link.imageUrl,
                    chatRoomId, // chat room ID
                    chatRoomType // chat room type
            );
            AnalyticsTracker.trackViewLink(linkAttachment.link.url);
        }
    }

    @Override
    public void onResult(String decodedString, Exception exception) { }
}
