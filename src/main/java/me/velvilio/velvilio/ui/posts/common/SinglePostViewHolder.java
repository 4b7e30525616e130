/*
 * Binds one post cell in a RecyclerView and routes its taps. The constructor picks a header layout
 * by postType and inflates it into the header section. For every type except 7 it also inflates
 * either the chats-info section or, for type 8, the chat-invite buttons; fields that belong to a
 * layout that was not inflated stay null. Every listener reads postData when the tap happens, so
 * the adapter must set postData before the cell can be touched. Most handlers check that the post
 * is loaded, then either start an activity and record analytics or pass the event to the
 * NewsActionListener.
 */
package me.velvilio.velvilio.ui.posts.common;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseCloud;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;

import com.bumptech.glide.Glide;

import app.helpers.AppUtils;
import app.helpers.UserTipsManager;
import app.analytics.AnalyticsTracker;
import app.chat.message.PostChatState;
import app.chat.invite.News;
import app.data.realm.Circle;
import app.data.realm.LocalPost;
import app.deeplink.ScanSource;
import app.model2.Post;
import app.model2.Titled;
import app.model2.User;
import app.news.list.NewsActionListener;
import app.parse.cache.FriendRequestCache;
import app.realm.migration.ViewUtils;
import app.ui.posts.holder.PostTextLinkHandler;
import app.ui.posts.holder.PostVideoPlayerListener;
import app.ui.posts.holder.VideoPlayerState;
import app.ui.posts.holder.VideoPlayerStateCache;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.circles.post_circles.PostCirclesActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.ImageBrowserActivity;
import me.velvilio.velvilio.ui.general.VideoViewActivity;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.general.views.UserTipsPopup;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;
import me.velvilio.velvilio.ui.posts.circles.CircleWallActivity;
import me.velvilio.velvilio.ui.posts.polls.PollActivity;
import me.velvilio.velvilio.ui.posts.users.UserWallActivity;

public class SinglePostViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set by bindFollowSection, which only the regular header (types 0, 1, 2, 3, 5, 6) and the
     * user-wall header (type 4) call; null for types 7, 8 and any other value.
     */
    public Button mFollowPostButton;
    public ProgressBar mFollowPostProgressBar;

    @BindView(R.id.mVideoSectionRelativeLayout) public RelativeLayout mVideoSectionRelativeLayout;
    @BindView(R.id.mVideoThumbnailImageView) public ImageView mVideoThumbnailImageView;
    @BindView(R.id.mVideoPlayButtonImageView) public ImageView mVideoPlayButtonImageView;
    @BindView(R.id.mYouTubePlayerWrapper) public RelativeLayout mYouTubePlayerWrapper;
    @BindView(R.id.mYouTubeNotSupportedTextView) public TextView mYouTubeNotSupportedTextView;

    @BindView(R.id.mPicturesLinearLayout) public LinearLayout mPicturesLinearLayout;
    @BindView(R.id.mPicturesSectionRelativeLayout) public RelativeLayout mPicturesSectionRelativeLayout;
    @BindView(R.id.mPicturesSectionLeftGradient) public ImageView mPicturesSectionLeftGradient;
    @BindView(R.id.mPicturesSectionRightGradient) public ImageView mPicturesSectionRightGradient;

    @BindView(R.id.mHashtagsSectionRelativeLayout) public RelativeLayout mHashtagsSectionRelativeLayout;
    @BindView(R.id.mHashtagsSectionLeftGradient) public ImageView mHashtagsSectionLeftGradient;
    @BindView(R.id.mHashtagsSectionRightGradient) public ImageView mHashtagsSectionRightGradient;
    @BindView(R.id.mHashtagsLinearLayout) public LinearLayout mHashtagsLinearLayout;

    /**
     * Found with findViewById in the constructor rather than through ButterKnife, so it can be
     * final.
     */
    public final LinearLayout postContentWrapperLinearLayout;

    @BindView(R.id.mWordsTextView) public EmojiTextView mWordsTextView;
    @BindView(R.id.mWordsViewFullTextTextView) public TextView mWordsViewFullTextTextView;

    /**
     * hasUserTipsShowing calls isTipShown on all three popups, so each id must resolve in the
     * inflated cell layout.
     */
    public final UserTipsPopup postWithMessagesUserTipPopup;
    public final UserTipsPopup tapToFollowPostPromptUserTipPopup;
    public final UserTipsPopup tapToShareNewPostPromptUserTipPopup;

    @BindView(R.id.mPollSectionLinearLayout) public LinearLayout mPollSectionLinearLayout;
    @BindView(R.id.mPollIconImageView) public ImageView mPollIconImageView;
    @BindView(R.id.mPollQuestionTextView) public EmojiTextView mPollQuestionTextView;
    @BindView(R.id.mViewPollArrowImageView) public ImageView mViewPollArrowImageView;

    // Chats info section

    public View chatsInfoTopDivider;
    /**
     * This field and the chats-info fields below are assigned only when postType is neither 7 nor
     * 8.
     */
    public ProgressBar chatMessagesFetchingProgressBar;

    public EmojiTextView chatsInfoBubbleCenterLineTextView;

    public EmojiTextView chatsInfoBubbleTopLineTextView;
    public EmojiTextView chatsInfoBubbleBottomLineTextView;

    public ImageView chatsInfoIcon;
    public RelativeLayout circleLogosWrapper;
    public ImageView firstCircleLogo;
    public ImageView secondCircleLogo;
    public ImageView firstCircleShadow;
    public TextView joinedUsersStatusTextView;

    public EmojiTextView promptTextView;

    public RelativeLayout chatsInfoBubble;
    /** The chats-info details block, and the block chat posts show in its place. */
    public View chatsInfoDetailsLayout;
    public View chatPostInfoLayout;
    public View chatsInfoBottomSpacer;

    /**
     * noDataOverlayView is set for every type except 7, which returns from the constructor early;
     * hiddenPostOverlayView is set only when the chats-info section is inflated.
     */
    public TextView noDataOverlayView;
    public View hiddenPostOverlayView;

    public final NewsActionListener actionListener;

    public final Resources resources;
    /**
     * Chooses the header layout, whether the chats-info or invite section is added, and the
     * analytics source numbers reported by the click handlers.
     */
    public final int postType;

    /**
     * Read by every listener and bind method at call time rather than captured at construction, so
     * the holder always acts on the post it is currently bound to.
     */
    public PostChatState postData;
    public int displayMode;
    /**
     * Text colour of the words, links and poll sections; set by the adapter for post-chat cells.
     */
    public int primaryTextColor;
    public int postIndex;
    /**
     * Decides two things: whether a tap on the chats bubble opens the chat room or the
     * friend-request prompt, and whether the follow button and unread badge may show.
     */
    public boolean isFollowEnabled = false;

    /* Header section views and buttons */
    public ImageView joinedIndicatorImageView;
    public TextView newsChatAncillaryInfoTextView;
    public LinearLayout newsChatJoinedUsersLinearLayout;
    public RelativeLayout sharePostRelativeLayout;
    public TextView postTimePassedTextView;
    public TextView postTimeTextView;
    public TextView unreadBadgeTextView;
    public EmojiTextView circleNameTextView;
    public ImageView avatarImageView;
    public EmojiTextView posterDisplayNameTextView;
    public EmojiTextView inviteTextView;
    /**
     * Taken from the invite header for type 8 and from the chats-info section for the other types
     * that inflate it; type 8's value is kept because the invite branch does not reassign it.
     */
    public ImageView badgeBlueDotImageView;

    @BindView(R.id.mLinksSectionLinearLayout) public LinearLayout mLinksSectionLinearLayout;

    public SinglePostViewHolder(View convertView, int postType, NewsActionListener actionListener) {
        super(convertView);

        // Must run first, so that @BindView fields such as mWordsTextView and
        // mPollSectionLinearLayout are set before listeners are attached below.
        ButterKnife.bind(this, convertView);

        this.postType = postType;
        this.actionListener = actionListener;
        // Kept for the string and colour lookups in bindChatInvite.
        this.resources = convertView.getResources();

        postContentWrapperLinearLayout = convertView.findViewById(R.id.postContentWrapperLinearLayout);

        postWithMessagesUserTipPopup = convertView.findViewById(R.id.postWithMessagesOnWallsShownFirstTimeUserTipPopup);
        tapToFollowPostPromptUserTipPopup = convertView.findViewById(R.id.tapToFollowPostPromptUserTipPopup);
        tapToShareNewPostPromptUserTipPopup = convertView.findViewById(R.id.tapToShareNewPostWithin24HoursPromptUserTipPopup);

        RelativeLayout headerSectionRelativeLayout = convertView.findViewById(R.id.headerSection);
        // These six types share the regular header: avatar, display name, elapsed time, joined
        // users, follow controls and share button.
        if (this.postType == 0 || this.postType == 1 || this.postType == 2 || this.postType == 3 || this.postType == 5 || this.postType == 6) {

            // Inflated against the parent for layout params but not attached, then added with
            // addView so the header section owns it.
            View headerView = LayoutInflater.from(headerSectionRelativeLayout.getContext())
                    .inflate(R.layout.posts_single_post_header_regular, headerSectionRelativeLayout, false);
            headerSectionRelativeLayout.addView(headerView);

            avatarImageView = headerView.findViewById(R.id.avatarImageView);
            posterDisplayNameTextView = headerView.findViewById(R.id.posterDisplayNameTextView);
            postTimePassedTextView = headerView.findViewById(R.id.postTimePassedTextView);
            newsChatJoinedUsersLinearLayout = headerView.findViewById(R.id.newsChatJoinedUsersLinearLayout);
            newsChatAncillaryInfoTextView = headerView.findViewById(R.id.newsChatAncillaryInfoTextView);

            bindFollowSection(headerView);
            sharePostRelativeLayout = headerView.findViewById(R.id.sharePostRelativeLayout);
            sharePostRelativeLayout.setOnClickListener(v -> {
                // The share tip is dismissed on any tap, but the local update and the SHARE_POST
                // action happen only once the post is loaded.
                if (tapToShareNewPostPromptUserTipPopup.isTipShown())
                    dismissUserTips();
                if (AppUtils.isPostLoaded(postData.post)) {
                    LocalPost.setReplyCountById(postData.post.getObjectId(), 2);
                    actionListener.onNewsAction(postData, NewsActionListener.NewsAction.SHARE_POST);
                }
            });

            avatarImageView.setOnClickListener(this::onPosterClick);
            posterDisplayNameTextView.setOnClickListener(this::onPosterClick);

        } else if (this.postType == 4) {

            // The user-wall header shows the post time instead of avatar and name, so no
            // poster-click handler is attached; follow and share behave as in the regular header.
            View headerView = LayoutInflater.from(headerSectionRelativeLayout.getContext())
                    .inflate(R.layout.posts_single_post_header_user_wall, headerSectionRelativeLayout, false);
            headerSectionRelativeLayout.addView(headerView);

            postTimeTextView = headerView.findViewById(R.id.postTimeTextView);

            bindFollowSection(headerView);
            sharePostRelativeLayout = headerView.findViewById(R.id.sharePostRelativeLayout);
            sharePostRelativeLayout.setOnClickListener(v -> {
                if (tapToShareNewPostPromptUserTipPopup.isTipShown())
                    dismissUserTips();
                if (AppUtils.isPostLoaded(postData.post)) {
                    LocalPost.setReplyCountById(postData.post.getObjectId(), 2);
                    actionListener.onNewsAction(postData, NewsActionListener.NewsAction.SHARE_POST);
                }
            });

        } else if (this.postType == 7) {

            // The post-chat header has no follow section, so mFollowPostButton stays null and
            // bindFollowState would dereference it for this type.
            View headerView = LayoutInflater.from(headerSectionRelativeLayout.getContext())
                    .inflate(R.layout.posts_single_post_header_post_chat, headerSectionRelativeLayout, false);
            headerSectionRelativeLayout.addView(headerView);

            postTimeTextView = headerView.findViewById(R.id.postTimeTextView);
            circleNameTextView = headerView.findViewById(R.id.circleNameTextView);
            circleNameTextView.setOnClickListener(this::onCircleNameClick);

        } else if (this.postType == 8) {

            // The chat-invite header shows the inviter; bindChatInvite fills in its avatar, name
            // and invite text.
            View headerView = LayoutInflater.from(headerSectionRelativeLayout.getContext())
                    .inflate(R.layout.posts_single_post_header_chat_invite, headerSectionRelativeLayout, false);
            headerSectionRelativeLayout.addView(headerView);

            avatarImageView = headerView.findViewById(R.id.avatarImageView);
            posterDisplayNameTextView = headerView.findViewById(R.id.posterDisplayNameTextView);
            inviteTextView = headerView.findViewById(R.id.inviteTextView);
            badgeBlueDotImageView = headerView.findViewById(R.id.badgeBlueDotImageView);

            avatarImageView.setOnClickListener(this::onPosterClick);
            posterDisplayNameTextView.setOnClickListener(this::onPosterClick);

        }

        // A non-empty text consumes the long press even when the post is not loaded, so nothing
        // else gets it; empty text returns false and lets it pass on.
        mWordsTextView.setOnLongClickListener(v -> {
            String fullText = mWordsTextView.getText().toString();
            if (!TextUtils.isEmpty(fullText)) {
                if (AppUtils.isPostLoaded(postData.post))
                    actionListener.onNewsAction(fullText, NewsActionListener.NewsAction.LONG_PRESS_ON_TEXT);
                return true;
            }
            return false;
        });

        // Type 7 cells get no view-full-text handler.
        if (postType != 7)
            mWordsViewFullTextTextView.setOnClickListener(v -> {
                if (AppUtils.isPostLoaded(postData.post))
                    actionListener.onNewsAction(postData.post, NewsActionListener.NewsAction.VIEW_FULL_TEXT);
            });

        mPollSectionLinearLayout.setOnClickListener(this::onPollClick);

        // Post chat cells have no chats info section
        if (postType == 7) return;

        // The section container is present for all types that reach here; its content depends on
        // whether this is a chat invite.
        RelativeLayout chatsInfoSection = convertView.findViewById(R.id.chatsInfoSection);
        if (postType != 8) {
            View chatInfoView = LayoutInflater.from(chatsInfoSection.getContext())
                    .inflate(R.layout.posts_single_post_chats_info_section, chatsInfoSection, false);
            chatsInfoSection.addView(chatInfoView);

            chatsInfoTopDivider = chatInfoView.findViewById(R.id.chatsInfoTopDivider);
            chatsInfoBottomSpacer = chatInfoView.findViewById(R.id.chatsInfoBottomSpacer);
            chatMessagesFetchingProgressBar = chatInfoView.findViewById(R.id.chatMessagesFetchingProgressBar);

            chatsInfoBubbleCenterLineTextView = chatInfoView.findViewById(R.id.chatsInfoBubbleCenterLineTextView);
            chatsInfoBubbleTopLineTextView = chatInfoView.findViewById(R.id.chatsInfoBubbleTopLineTextView);
            chatsInfoBubbleBottomLineTextView = chatInfoView.findViewById(R.id.chatsInfoBubbleBottomLineTextView);

            chatsInfoIcon = chatInfoView.findViewById(R.id.chatsInfoIcon);
            circleLogosWrapper = chatInfoView.findViewById(R.id.circleLogosWrapper);
            firstCircleLogo = chatInfoView.findViewById(R.id.firstCircleLogo);
            secondCircleLogo = chatInfoView.findViewById(R.id.secondCircleLogo);
            firstCircleShadow = chatInfoView.findViewById(R.id.firstCircleShadow);
            joinedUsersStatusTextView = chatInfoView.findViewById(R.id.joinedUsersStatusTextView);
            promptTextView = chatInfoView.findViewById(R.id.promptTextView);
            badgeBlueDotImageView = chatInfoView.findViewById(R.id.badgeBlueDotImageView);

            chatsInfoBubble = chatInfoView.findViewById(R.id.chatsInfoBubble);
            chatsInfoDetailsLayout = chatInfoView.findViewById(R.id.chatsInfoDetailsLayout);
            chatPostInfoLayout = chatInfoView.findViewById(R.id.chatPostInfoLayout);
            // With following enabled the bubble opens the chat room; otherwise, for a loaded post
            // with a loaded, available author, it asks the listener to offer a friend request to
            // that author's id.
            chatsInfoBubble.setOnClickListener(v -> {
                if (isFollowEnabled)
                    onChatRoomClick(v);
                else if (AppUtils.isPostLoaded(postData.post) &&
                        AppUtils.isUserLoadedAndAvailable(postData.post.getAuthor()))
                    actionListener.onNewsAction(postData.post.getAuthor().getObjectId(),
                            NewsActionListener.NewsAction.PRESENT_SEND_FRIEND_REQUEST);

            });

            hiddenPostOverlayView = convertView.findViewById(R.id.hiddenPostOverlayView);

        } else {

            // Invite cells get view and delete buttons in place of the chats info; delete sends
            // postData with DELETE without checking that the post is loaded.
            View chatInviteActionsView = LayoutInflater.from(chatsInfoSection.getContext())
                    .inflate(R.layout.posts_single_post_chat_invite_actions, chatsInfoSection, false);
            chatsInfoSection.addView(chatInviteActionsView);

            TextView viewChatButton = chatInviteActionsView.findViewById(R.id.viewChatButton);
            TextView deleteChatInviteButton = chatInviteActionsView.findViewById(R.id.deleteChatInviteButton);
            viewChatButton.setOnClickListener(this::onChatRoomClick);
            deleteChatInviteButton.setOnClickListener(
                    v -> actionListener.onNewsAction(postData, NewsActionListener.NewsAction.DELETE));

        }

        // Reached for every type except 7 because of the early return above.
        noDataOverlayView = convertView.findViewById(R.id.noDataOverlayView);
    }

    /**
     * Looks up the follow button, progress bar, unread badge and joined indicator inside the given
     * header. A tap on the button dismisses a showing follow tip, marks that tip seen on every
     * tap, and sends FOLLOW_POST only for a loaded post.
     */
    public final void bindFollowSection(View headerView) {
        mFollowPostButton = headerView.findViewById(R.id.followPostButton);
        mFollowPostButton.setOnClickListener(v -> {
            if (tapToFollowPostPromptUserTipPopup.isTipShown())
                dismissUserTips();
            UserTipsManager.markTipSeen("Android-TapToFollowPostPrompt-1");
            if (AppUtils.isPostLoaded(postData.post))
                actionListener.onNewsAction(postData.post, NewsActionListener.NewsAction.FOLLOW_POST);
        });

        mFollowPostProgressBar = headerView.findViewById(R.id.followPostProgressBar);
        // Tinted white so the spinner shows over the follow button it replaces while a request is
        // pending.
        ViewUtils.tintProgressBar(mFollowPostProgressBar, R.color.WHITE_COLOR_FFFFFF);

        unreadBadgeTextView = headerView.findViewById(R.id.unreadBadgeTextView);
        joinedIndicatorImageView = headerView.findViewById(R.id.joinedIndicatorImageView);
    }

    /**
     * Exactly one loaded circle sends members to its wall and non-members to its profile, but only
     * when its status is not 0. More than one circle, with all members verified, opens the circle
     * list. Zero circles or an unloaded circle does nothing. Source 600 or 602 goes to both the
     * activity and the tracker.
     */
    public final void onCircleNameClick(View v) {
        if (!AppUtils.isPostLoaded(postData.post)) return;
        String postId = postData.post.getObjectId();
        int circleCount = postData.post.getCircleCount();
        if (circleCount == 1 && AppUtils.isCircleLoaded(postData.firstMessage)) {
            Circle circle = postData.firstMessage;
            if (AppUtils.isCircleMember(circle)) {
                CircleWallActivity.start(v.getContext(), circle.readObjectId(), 600, postId);
                AnalyticsTracker.trackEnterCircleWall(circle, 600, postId);
            } else if (circle.getStatus() != 0) {
                CircleProfileActivity.start(v.getContext(), circle.readObjectId(), 600, postId, false);
                AnalyticsTracker.trackEnterCircleProfile(circle, 600, postId);
            }
        } else if (circleCount > 1 && AppUtils.hasAllMembersVerified(postData.post)) {
            PostCirclesActivity.launch(v.getContext(), postId, null, 602, postId);
            AnalyticsTracker.trackEnterPostMultipleCircles(postId, 602, postId);
        }
    }

    /**
     * Opens the chat room with the post's object id as the "postId" extra.
     */
    public final void onChatRoomClick(View v) {
        if (AppUtils.isPostLoaded(postData.post))
            AppUtils.startActivityWithString(v.getContext(), ChatRoomActivity.class,
                    "postId", postData.post.getObjectId());
    }

    /**
     * Navigation matches onCircleNameClick, and the activities still get 600 or 602, but the
     * tracked source depends on postType. Example: a type 4 post in one circle the user belongs to
     * starts the wall with 600 and tracks 102; types 3 and 7 track 0.
     */
    public final void onCirclePostClick(View v) {
        if (!AppUtils.isPostLoaded(postData.post)) return;
        String postId = postData.post.getObjectId();
        int circleCount = postData.post.getCircleCount();
        // Analytics source reported for the entry point, depending on the post type
        int sourceContext = 105;
        if (circleCount == 1 && AppUtils.isCircleLoaded(postData.firstMessage)) {
            if (postType == 0 || postType == 1 || postType == 2)
                sourceContext = 105;
            else if (postType == 4)
                sourceContext = 102;
            else if (postType == 5)
                sourceContext = 600;
            else if (postType == 6)
                sourceContext = 103;
            else
                sourceContext = 0;
            if (AppUtils.isCircleMember(postData.firstMessage)) {
                CircleWallActivity.start(v.getContext(), postData.firstMessage.readObjectId(), 600, postId);
                AnalyticsTracker.trackEnterCircleWall(postData.firstMessage, sourceContext, postId);
            } else if (postData.firstMessage.getStatus() != 0) {
                CircleProfileActivity.start(v.getContext(), postData.firstMessage.readObjectId(), 600, postId, false);
                AnalyticsTracker.trackEnterCircleProfile(postData.firstMessage, sourceContext, postId);
            }
        } else if (circleCount > 1 && AppUtils.hasAllMembersVerified(postData.post)) {
            if (postType == 0 || postType == 1 || postType == 2)
                sourceContext = 105;
            else if (postType == 4)
                sourceContext = 102;
            else if (postType == 5)
                sourceContext = 602;
            else if (postType == 6)
                sourceContext = 103;
            else
                sourceContext = 0;
            PostCirclesActivity.launch(v.getContext(), postId, null, 602, postId);
            AnalyticsTracker.trackEnterPostMultipleCircles(postId, sourceContext, postId);
        }
    }

    public final void onPollClick(View v) {
        if (AppUtils.isPostLoaded(postData.post))
            AppUtils.startActivityWithString(v.getContext(), PollActivity.class,
                    "postId", postData.post.getObjectId());
    }

    /**
     * Stops unless the post is loaded and its author is available. The activity always gets 700
     * while the tracked source follows postType: 0, 1, 2 give 105, 3 gives 102, 5 gives 700, 6
     * gives 103, 8 gives 104, and 4 and 7 keep 0.
     */
    public final void onPosterClick(View v) {
        if (!AppUtils.isPostLoaded(postData.post) || !AppUtils.isUserAvailable(postData.post.getAuthor()))
            return;
        int sourceContext = 0;
        if (postType == 0 || postType == 1 || postType == 2)
            sourceContext = 105;
        else if (postType == 3)
            sourceContext = 102;
        else if (postType == 5)
            sourceContext = 700;
        else if (postType == 6)
            sourceContext = 103;
        else if (postType == 8)
            sourceContext = 104;

        UserWallActivity.launch(v.getContext(), postData.post.getAuthor().getObjectId(),
                700, postData.post.getObjectId());
        AnalyticsTracker.trackEnterUserWall(postData.post.getAuthor(), sourceContext, postData.post.getObjectId());
    }

    /**
     * Clears the tips through UserTipsManager only when one of this holder's three popups is
     * showing, so taps on cells without a visible tip do nothing here.
     */
    public void dismissUserTips() {
        if (hasUserTipsShowing())
            UserTipsManager.clearTips();
    }

    public final boolean hasUserTipsShowing() {
        return tapToFollowPostPromptUserTipPopup.isTipShown() ||
                tapToShareNewPostPromptUserTipPopup.isTipShown() || postWithMessagesUserTipPopup.isTipShown();
    }

    /**
     * Shows the inviter's avatar and name when the user is loaded and available, otherwise a
     * silver placeholder and "?". The invite text names the first circle, using the plural string
     * when a second circle is present. With no circle, a published post reads as a private invite
     * in dark red; an unpublished post reads as an open invite in light gray.
     */
    public final void bindChatInvite(Post post) {
        User inviter = post.getInviter();
        if (AppUtils.isUserLoadedAndAvailable(inviter)) {
            AppUtils.loadAvatar(avatarImageView, inviter.getAvatarUrl(), 40f, inviter.getChatsInfoBubbleColorIndex());
            posterDisplayNameTextView.setText(AppUtils.getDisplayName(inviter, "?", 0));
        } else {
            // Clears any Glide load left from an earlier bind of this recycled view, so an old
            // avatar cannot land on the placeholder.
            Glide.with(avatarImageView.getContext()).clear(avatarImageView);
            avatarImageView.setBackgroundColor(
                    ResourcesCompat.getColor(resources, R.color.SILVER_COLOR_EFEFF4, null));
            posterDisplayNameTextView.setText("?");
        }

        int color = R.color.DARK_RED_COLOR_990000;
        if (postData.firstMessage != null) {
            String circleTitle;
            // Falls back to the generic "a circle" phrase when the circle data is not fetched or
            // its title is empty.
            if (postData.firstMessage.isDataAvailable() &&
                    !TextUtils.isEmpty(postData.firstMessage.getTitle()))
                circleTitle = postData.firstMessage.getTitle();
            else
                circleTitle = resources.getString(R.string._SinglePostCell_ACirclePhrase);

            inviteTextView.setText(String.format(resources.getString(postData.secondMessage != null ?
                            R.string._SinglePostCell_CirclesChatInvite :
                            R.string._SinglePostCell_CircleChatInvite),
                    circleTitle));
        } else if (post.isPublished()) {
            inviteTextView.setText(R.string._SinglePostCell_PrivateChatInvite);
        } else {
            color = R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA;
            inviteTextView.setText(R.string._SinglePostCell_OpenChatInvite);
        }
        inviteTextView.setTextColor(ResourcesCompat.getColor(resources, color, null));
    }

    /**
     * Text counts as cut off when it needs more lines than maxLines, or exactly maxLines with
     * ellipsized characters on the last one. Example: maxLines 4, lineCount 4, ellipsis count on
     * line index 3 is 2, so the full-text link shows. getLayout is read only in the equal case, so
     * the view must be laid out by then.
     */
    public final void updateFullTextVisibility(int lineCount) {
        if (lineCount > mWordsTextView.getMaxLines() ||
                (lineCount == mWordsTextView.getMaxLines() && mWordsTextView.getLayout().getEllipsisCount(lineCount - 1) > 0)) {
            // When truncated, the link handler is installed only for spannable text; untruncated
            // text always gets it.
            if (mWordsTextView.getText() instanceof Spannable)
                mWordsTextView.setMovementMethod(new PostTextLinkHandler(this));
            mWordsViewFullTextTextView.setVisibility(View.VISIBLE);
        } else {
            mWordsTextView.setMovementMethod(new PostTextLinkHandler(this));
            mWordsViewFullTextTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Liked posts hide the follow button and show either an unread badge, capped at 999, or the
     * joined indicator. The badge needs a valid cache, a non-zero unread count, a post that is not
     * hidden, and following enabled. Unliked posts show the button only when following is enabled
     * and the post is neither closed nor pinned.
     */
    public final void bindFollowState(Post post) {
        boolean hasUnreadItems_ = false;
        if (postData.liked) {
            mFollowPostButton.setVisibility(View.GONE);
            mFollowPostProgressBar.setVisibility(View.GONE);
            if (ParseCloud.isManagedValid(postData.getCache()))
                hasUnreadItems_ = postData.getCache().getUnreadCount() != 0 && !postData.hidden && isFollowEnabled;
            if (hasUnreadItems_) {
                ViewUtils.setBadgeCount(unreadBadgeTextView, postData.getCache().getUnreadCount(), 999);
                unreadBadgeTextView.setVisibility(View.VISIBLE);
                joinedIndicatorImageView.setVisibility(View.GONE);
            } else {
                unreadBadgeTextView.setVisibility(View.GONE);
                joinedIndicatorImageView.setVisibility(View.VISIBLE);
            }
        } else {
            unreadBadgeTextView.setVisibility(View.GONE);
            joinedIndicatorImageView.setVisibility(View.GONE);
            boolean followPostEnabled = isFollowEnabled &&
                    !post.isClosed() && !post.isPinnedPost();
            if (followPostEnabled) {
                // The same flag is reused here to mean a follow request is in progress: a
                // registered update job under the post id and "followPost" key.
                ViewUtils.setRoundedBackground(mFollowPostButton, R.color.PURE_GREEN_COLOR_389C42, 4f);
                // A pending follow request shows the progress bar instead of an enabled button
                hasUnreadItems_ = UpdateJobRegistry.getInstance().get(
                        ServerModelUpdateJob.taskKey(post.getObjectId(), "followPost")) != null;
                if (hasUnreadItems_) {
                    mFollowPostProgressBar.setVisibility(View.VISIBLE);
                    ViewUtils.setButtonEnabled(mFollowPostButton, false);
                } else {
                    mFollowPostProgressBar.setVisibility(View.GONE);
                    ViewUtils.setButtonEnabled(mFollowPostButton, true);
                }
            } else {
                // A closed or pinned post, or disabled following, hides the spinner too, so no
                // progress shows next to a hidden button.
                mFollowPostProgressBar.setVisibility(View.GONE);
            }
            mFollowPostButton.setVisibility(followPostEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hands the holder, player, tracker and state to a new PostVideoPlayerListener, which handles
     * the player's events for this cell.
     */
    public void initYouTubePlayer(YouTubePlayerTracker tracker, VideoPlayerState videoPlayerState,
                                  YouTubePlayer youTubePlayer) {
        youTubePlayer.addListener(new PostVideoPlayerListener(this, youTubePlayer, tracker, videoPlayerState));
    }

    /**
     * On recycling: the player this holder shows is paused and taken out of the wrapper, so the
     * post's cached player can go to whichever holder binds the post next.
     */
    public void onVideoPlayerRelease() {
        // The holder keeps no reference to its player, so every cached state is scanned and
        // matched by identity of its container with this holder's wrapper.
        for (VideoPlayerState state : VideoPlayerStateCache.getInstance().values()) {
            if (state.container == mYouTubePlayerWrapper) {
                // Only a ready, non-null player is paused, but the player view is removed from the
                // wrapper in either case.
                if (state.ready && state.player != null) {
                    state.player.pause();
                }
                mYouTubePlayerWrapper.removeView(state.playerView);
            }
        }
    }

    /**
     * The post's getAuthorId value is first tried as an internal deep link; if no deep link
     * handles it, it opens in the in-app browser and the view is tracked.
     */
    public void onPostLinkClick(Post post, View v) {
        Context context = mYouTubeNotSupportedTextView.getContext();
        String internalLinkString = post.getAuthorId();
        if (!AppUtils.openDeepLinkByType(context, internalLinkString, ScanSource.INTERNAL_LINK)) {
            WebActivity.start(context, internalLinkString, false);
            AnalyticsTracker.trackViewLink(internalLinkString);
        }
    }

    /**
     * Opens the image browser over all the post's files, starting at the tapped URL's position;
     * indexOf gives -1 when the URL is not in the list.
     */
    public void onImageClick(Post post, String imageUrl, View v) {
        if (AppUtils.isPostLoaded(post))
            ImageBrowserActivity.start(mPicturesLinearLayout.getContext(), post.getFiles(),
                    null, post.getFiles().indexOf(imageUrl),
                    true, true, null);
    }

    /**
     * Deep links are handled in the app; any other URL opens in the browser with the link's title,
     * description and the post id, and the view is tracked.
     */
    public void onLinkClick(View v, Titled link, View linkLayout) {
        Context context = v.getContext();
        String urlString = link.getSubtitle();
        if (!AppUtils.openDeepLinkByType(context, urlString, ScanSource.INTERNAL_LINK)) {
            WebActivity.start(context, link.getSubtitle(), link.getTitle(),
                    link.getDescription(), postData.post.getObjectId(), 1);
            AnalyticsTracker.trackViewLink(link.getSubtitle());

            // Because && binds tighter than ||, the news is marked read in two cases. One: no
            // cached news and a post at most 7 whole days old. Two: cached news not yet read via a
            // post, whose URL equals this link. toDays truncates, so a post 7.9 days old still
            // counts as 7.
            if (!TextUtils.isEmpty(postData.post.getNewsId())) {
                News news = FriendRequestCache.getInstance().get(postData.post.getNewsId());
                if (news == null &&
                        TimeUnit.MILLISECONDS.toDays(Math.abs(System.currentTimeMillis() -
                                postData.post.getCreatedAt().getTime())) <= 7 ||
                        news != null && !news.isReadByCurrentUserViaPost() && news.getURLString().equals(urlString)) {
                    News.markNewsAsRead(postData.post.getNewsId(), urlString);
                }
            }
        }
    }

    /**
     * Static because it uses only its arguments; the post's getAuthorId value is passed as the
     * "videoURLString" extra.
     */
    public static void onVideoClick(Post post, View v) {
        if (AppUtils.isPostLoaded(post))
            AppUtils.startActivityWithString(v.getContext(), VideoViewActivity.class,
                    "videoURLString", post.getAuthorId());
    }

    /**
     * Builds the search payload: the "hashtag" key always, plus "circle" only when the post has
     * exactly one loaded circle, so the search can be scoped to that circle.
     */
    public void onHashtagClick(String hashtag, View v) {
        if (AppUtils.isPostLoaded(postData.post)) {
            Map<String, Object> userInfo = new HashMap<>();
            if (postData.post.getCircleCount() == 1 &&
                    AppUtils.isCircleLoaded(postData.firstMessage))
                userInfo.put("circle", postData.firstMessage);
            userInfo.put("hashtag", hashtag);
            actionListener.onNewsAction(userInfo, NewsActionListener.NewsAction.SEARCH);
        }
    }

    /**
     * Same deep-link-first fallback as onPostLinkClick, but for a URL supplied by the caller.
     */
    public final void openInWebBrowser(Context context, String urlString) {
        if (!AppUtils.openDeepLinkByType(context, urlString, ScanSource.INTERNAL_LINK)) {
            WebActivity.start(context, urlString, false);
            AnalyticsTracker.trackViewLink(urlString);
        }
    }
}
