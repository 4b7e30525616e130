/*
 * Turns a list of typed wall entries into RecyclerView rows: posts, footprint rows, a create-post
 * prompt, news, suggested friends and suggested circles, with a load-more footer after them. Each
 * entry's position field is its row kind; getItemType maps the kind to a negative view type,
 * createItemHolder inflates the matching holder for that type, and bindItem casts the entry's item
 * payload to what that kind carries. A post row is filled section by section (header, words,
 * video, pictures, links, poll, hashtags, chats info), and each section sets its own views'
 * visibility and content because holders are reused across posts. Attaching a post row may show
 * one of three user tip popups, and recycling it releases its video player. The public fields
 * displayState, mode, loadingMore and tipsEnabled steer this work and are read when rows are
 * created, bound or attached.
 */
package app.ui.posts.holder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.ContextCompat;
import bolts.Task;
import app.outline.ToStringHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import app.helpers.AppUtils;
import app.helpers.UserTipsManager;
import app.realm.migration.DateFormatter;
import app.realm.migration.ViewUtils;
import app.chat.message.PostChatState;
import app.chat.message.ChatMessage;
import app.chat.invite.AppUser;
import app.model2.Titled;
import app.model2.User;
import app.model2.Post;
import app.model2.CircleBundle;
import app.data.realm.Circle;
import app.chat.invite.Poll;
import app.data.realm.LocalPost;
import app.language.TypedValue2;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.general.views.UserTipsPopup;
import me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder;
import me.velvilio.velvilio.ui.posts.common.create_post.CreatePostViewHolder;
import me.velvilio.velvilio.ui.posts.common.footprint.SinglePostFootprintViewHolder;
import me.velvilio.velvilio.ui.posts.common.news.NewsOnWallsViewHolder;
import me.velvilio.velvilio.ui.posts.common.suggested_circles.SuggestedCirclesOnWallsViewHolder;
import me.velvilio.velvilio.ui.posts.common.suggested_friends.SuggestedFriendsOnWallsViewHolder;

/**
 * Row data lives in items, while itemCount, refreshData and notifyFirstItemChanged come from
 * HeaderFooterAdapter; setItems is the method that keeps itemCount in step with the list.
 */
public abstract class WallsPostsAdapter extends HeaderFooterAdapter {

    /**
     * Entries in display order. Each entry's position is its row kind: 0 is a post carrying a
     * PostChatState, 1 is a footprint row that bindItem leaves unbound, 2 is create-post with an
     * app.model2.Circle, 3 is news with a String key, 4 is suggested friends with a List, and 5 is
     * a suggested circle with an app.model2.Circle.
     */
    public List<TypedValue2> items = new ArrayList<>();
    /**
     * Copied into each post holder's displayMode on bind. Value 0 enables following, the chat
     * message fetch and the follow tips; 1 shows the add-friend text in an enabled chats bubble;
     * any other value shows the pending friend request text with the bubble disabled.
     */
    public int displayState = 0;
    /**
     * Passed to each SinglePostViewHolder when it is created, so a later change only reaches
     * holders created after it.
     */
    public int mode;
    /**
     * Read by bindFooter to show or hide the load-more footer; the footer must be rebound before a
     * change becomes visible.
     */
    public boolean loadingMore = false;

    /**
     * When false, onViewAttachedToWindow shows no tips at all. Change it through setTipsEnabled so
     * that popups already on screen are cleared as well.
     */
    public boolean tipsEnabled = true;

    /**
     * Analytics source and source id of the screen that opened the wall.
     */
    public int source;
    public String sourceId;

    public String nextPageToken;
    public int loadedCount;

    /**
     * Handed to post, news and suggested-circle holders at creation; footprint, create-post and
     * suggested-friends holders do not receive it.
     */
    public NewsActionListener listener;

    /**
     * Inflates the layout for a view type that getItemType produced. Types -4 and -5 share the
     * footprint layout and holder, although getItemType only ever returns -5. Any other type,
     * including the 0 that getItemType returns for kinds outside 0 to 5, reaches the final return
     * and yields null.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case -3:
                view = ToStringHelper.inflate(parent, R.layout.posts_single_post, parent, false);
                return new SinglePostViewHolder(view, mode, listener);
            case -5:
            case -4:
                view = ToStringHelper.inflate(parent, R.layout.footprint_single_post, parent, false);
                return new SinglePostFootprintViewHolder(view);
            case -6:
                view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_create_post, parent, false);
                return new CreatePostViewHolder(view);
            case -7:
                view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_news_on_walls, parent, false);
                return new NewsOnWallsViewHolder(view, listener);
            case -8:
                view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_suggested_users, parent, false);
                return new SuggestedFriendsOnWallsViewHolder(view);
            case -9:
                view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_suggested_circles, parent, false);
                return new SuggestedCirclesOnWallsViewHolder(view, listener);
        }
        return null;
    }

    /**
     * The footer uses the load-more layout and holder, with the same silver colour for both colour
     * arguments.
     */
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        // The inflated view is created against the parent but not attached, since the RecyclerView
        // attaches it itself.
        View view = ToStringHelper.inflate(parent, R.layout.load_more_footer, parent, false);
        return new RecyclerViewFooterViewHolder.LoadMore(view, R.color.SILVER_COLOR_EFEFF4, R.color.SILVER_COLOR_EFEFF4);
    }

    /**
     * Only a LoadMore holder, the kind createFooterHolder makes, is toggled; any other footer
     * holder is left as it is.
     */
    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        if (holder instanceof RecyclerViewFooterViewHolder.LoadMore) {
            ((RecyclerViewFooterViewHolder.LoadMore) holder).setFooterVisible(loadingMore);
        }
    }

    /**
     * Runs every time a row is attached, so the tip checks below repeat each time a post scrolls
     * back into view; shouldShowTip and the popup state are what stop a tip from reappearing.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (!tipsEnabled) {
            return;
        }

        // Only post rows, view type -3, carry tips.
        if (holder.getItemViewType() == -3) {
            final SinglePostViewHolder postViewHolder = ((SinglePostViewHolder) holder);
            // The global tips switch in UserTipsManager is checked after the adapter flag and only
            // for post rows.
            if (!UserTipsManager.updateTipsEnabled()) {
                return;
            }
            // Tips need loaded post data and a post type from 0 to 6; type 7, type 8 and every
            // other type leave without a tip.
            if (postViewHolder.postData == null
                    || !AppUtils.isPostLoaded(postViewHolder.postData.post)
                    || !(postViewHolder.postType == 0
                    || postViewHolder.postType == 1
                    || postViewHolder.postType == 2
                    || postViewHolder.postType == 3
                    || postViewHolder.postType == 4
                    || postViewHolder.postType == 5
                    || postViewHolder.postType == 6)) {
                return;
            }

            // Check whether to show the tap to share new post prompt user tip popup.
            if (!postViewHolder.hasUserTipsShowing()
                    && postViewHolder.postData.post.getPoster().getObjectId().equals(AppUser.getCurrentUserId())
                    && !postViewHolder.postData.post.isPinned()
                    && !postViewHolder.postData.post.isFeatured()
                    && !TextUtils.isEmpty(postViewHolder.postData.post.getGroupId())
                    && postViewHolder.postData.post.getReplyCount() == 0) {
                // Only show the tip when the post was created between 30 minutes and 1 day ago.
                long timeDiff = System.currentTimeMillis() - postViewHolder.postData.post.getCreatedAt().getTime();
                // timeDiff is in milliseconds: 30 * 60 * 1000 = 1,800,000 and 24 * 60 * 60 * 1000
                // = 86,400,000, both well inside int range. A post created two hours ago gives
                // 7,200,000 and passes; one created ten minutes ago gives 600,000 and gets the tip
                // only on a later attach once it is old enough.
                if (timeDiff >= 30 * 60 * 1000 && timeDiff <= 24 * 60 * 60 * 1000) {
                    final UserTipsPopup userTipPopup = postViewHolder.tapToShareNewPostPromptUserTipPopup;
                    final RelativeLayout sharePostLayout = postViewHolder.sharePostRelativeLayout;
                    final String postId = postViewHolder.postData.post.getObjectId();
                    // The same key selects whether the tip may show and which entry of the tips
                    // map supplies the popup's "message" text.
                    final String tipId = "Android-SharePostOnWalls-1";
                    // Dismissal goes through hidePopup with this post's id, unlike the follow tip
                    // below, which dismisses through hideTip without one.
                    View.OnClickListener hideListener = view -> UserTipsManager.hidePopup(userTipPopup, postId, view);
                    if (UserTipsManager.shouldShowTip(tipId)) {
                        // The arrow is anchored to this holder's share layout before show, so the
                        // popup points at the control it describes.
                        userTipPopup.setArrowTo(sharePostLayout);
                        userTipPopup.show(tipId,
                                (String) ((Map) UserTipsManager.getTips().get(tipId)).get("message"),
                                hideListener);
                    }
                }
            }

            // isFollowEnabled was set in bindItem from displayState, so the two tips below only
            // appear on rows bound with displayState 0.
            if (postViewHolder.isFollowEnabled) {
                // Check whether to show the topic with messages user tip popup.
                if (!postViewHolder.hasUserTipsShowing()
                        && !postViewHolder.postData.post.isHidden2()
                        && postViewHolder.postData.latestMessages.size() >= 2) {
                    // Needs at least two preview messages, the same count that makes the chats
                    // bubble show its top and bottom lines in bindItem.
                    UserTipsManager.showTip(postViewHolder.postWithMessagesUserTipPopup, "Android-TopicWithMessagesOnWallsShownFirstTime-2", false);
                }

                // Check whether to show the tap to follow post user tip popup.
                if (!postViewHolder.hasUserTipsShowing()
                        && !postViewHolder.postData.post.isHidden2()
                        && !postViewHolder.postData.isLiked()) {
                    // Each tip check starts with hasUserTipsShowing(), so this tip is skipped when
                    // the holder reports that an earlier tip in this method is already showing.
                    final UserTipsPopup userTipPopup = postViewHolder.tapToFollowPostPromptUserTipPopup;
                    final Button followButton = postViewHolder.mFollowPostButton;
                    final String key = "Android-TapToFollowPostPrompt-1";
                    if (UserTipsManager.shouldShowTip(key)) {
                        userTipPopup.setArrowTo(followButton);
                        // The popup text comes from the tips map under the same key that
                        // shouldShowTip just accepted.
                        userTipPopup.show(key,
                                (String) ((Map) UserTipsManager.getTips().get(key)).get("message"),
                                view -> UserTipsManager.hideTip(userTipPopup, view));
                    }
                }
            }
        }
    }

    /**
     * Only post rows own a video player, so only view type -3 releases one when its holder is
     * recycled.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getItemViewType() == -3) {
            SinglePostViewHolder postViewHolder = (SinglePostViewHolder) holder;
            postViewHolder.onVideoPlayerRelease();
        }
    }

    // Maps the item type of the entry to its view type.
    @Override
    public int getItemType(int position) {
        // Kind 1 maps to -5, which createItemHolder shares with -4; kinds outside 0 to 5 map to 0,
        // for which createItemHolder has no case.
        switch (items.get(position).position) {
            case 0:
                return -3;
            case 1:
                return -5;
            case 2:
                return -6;
            case 3:
                return -7;
            case 4:
                return -8;
            case 5:
                return -9;
        }
        return 0;
    }

    /**
     * Dispatches on the entry's kind rather than on the holder's class, so a row bound here must
     * have been created for the view type getItemType gave that same kind, or the casts below
     * fail. Kind 1 entries match no branch and are left unbound.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Post entries use kind 0 and carry a PostChatState whose post field is the LocalPost
        // every section below reads.
        TypedValue2 item = items.get(position);
        if (item.position == 0) {
            // Single post view holder
            SinglePostViewHolder postViewHolder = (SinglePostViewHolder) holder;
            PostChatState postData = (PostChatState) item.item;
            // Read once so every section of this bind uses the same display state.
            int displayStateLocal = displayState;
            // Stored first because the click listeners installed once per holder and the tip
            // checks on attach read postData later and must see this entry.
            postViewHolder.postData = postData;
            // A post whose data is not loaded shows only the no-data overlay; its sections are not
            // bound, and the content wrapper is hidden so any content left from a previous post
            // stays out of sight.
            if (!AppUtils.isPostLoaded(postData.post)) {
                // Type 7 holders never have their no-data overlay shown or hidden here.
                if (postViewHolder.postType != 7) {
                    postViewHolder.noDataOverlayView.setVisibility(View.VISIBLE);
                }
                postViewHolder.postContentWrapperLinearLayout.setVisibility(View.GONE);
            } else {
                if (postViewHolder.postContentWrapperLinearLayout.getVisibility() != View.VISIBLE) {
                    postViewHolder.postContentWrapperLinearLayout.setVisibility(View.VISIBLE);
                }
                if (postViewHolder.postType != 7 && postViewHolder.noDataOverlayView.getVisibility() != View.GONE) {
                    postViewHolder.noDataOverlayView.setVisibility(View.GONE);
                }
                // displayMode drives the chats bubble text further down; isFollowEnabled also
                // gates the follow tips on attach.
                postViewHolder.displayMode = displayStateLocal;
                postViewHolder.isFollowEnabled = displayStateLocal == 0;
                int postType = postViewHolder.postType;
                // Fallback circle name used in the chats prompt when the first circle has no data
                // or an empty name.
                String unknownCircleName = "?";

                // Header
                if (postType != 0 && postType != 1 && postType != 2 && postType != 3 && postType != 5 && postType != 6) {
                    // Reached for every type outside 0, 1, 2, 3, 5 and 6; types 4, 7 and 8 each
                    // get their own header and any other such type binds none.
                    if (postType == 4) {
                        LocalPost post = postViewHolder.postData.post;
                        // The timestamp string takes a prefix and a time: an HTML entity prefix
                        // for curated posts, then a time-only format for posts created today or a
                        // date format for older ones.
                        postViewHolder.postTimeTextView.setText(String.format(postViewHolder.resources.getString(R.string._SinglePostCell_TimeStamp),
                                post.getCuratedBy() != null ? AppUtils.fromHtml("&#128293;  ") : "",
                                (DateUtils.isToday(post.getCreatedAt().getTime()) ? DateFormatter.timeFormat : DateFormatter.dateFormat)
                                        .format(post.getCreatedAt())));
                        // Types 4, 0 to 3, 5 and 6 bind the follow state here; types 7 and 8 do
                        // not.
                        postViewHolder.bindFollowState(post);
                    } else if (postType == 7) {
                        // Type 7 switches to white text on a deep blue background, and
                        // primaryTextColor is reused by the words, link and poll sections below.
                        postViewHolder.primaryTextColor = ResourcesCompat.getColor(postViewHolder.resources, R.color.WHITE_COLOR_FFFFFF, null);
                        postViewHolder.itemView.setBackgroundColor(ResourcesCompat.getColor(postViewHolder.resources, R.color.DEEP_BLUE_COLOR_POST_204260, null));
                        LocalPost post = postViewHolder.postData.post;
                        // Type 7 uses a combined date and time format, with the curated text as
                        // prefix when the post has a curator.
                        postViewHolder.postTimeTextView.setText(String.format(postViewHolder.resources.getString(R.string._SinglePostCell_TimeStamp),
                                post.getCuratedBy() != null ? AppUtils.fromHtml(postViewHolder.resources.getString(R.string._SinglePostCell_CuratedPost))
                                        : "", DateFormatter.dateTimeFormat.format(post.getCreatedAt())));
                        PostChatState data = postViewHolder.postData;
                        // A second circle replaces the name with the multi-circles text; a single
                        // circle without data or with an empty name falls back to the generic
                        // circle text.
                        Circle circle = data.firstMessage;
                        if (circle != null) {
                            if (data.secondMessage != null) {
                                postViewHolder.circleNameTextView.setText(R.string._SinglePostCell_MultiCirclesInsteadOfName);
                            } else {
                                postViewHolder.circleNameTextView.setText(circle.isDataAvailable() && !TextUtils.isEmpty(circle.getName()) ? circle.getName()
                                        : postViewHolder.resources.getString(R.string._SinglePostCell_CircleInsteadOfName));
                            }
                        } else {
                            // Without a first circle the circle name view is hidden.
                            postViewHolder.circleNameTextView.setVisibility(View.GONE);
                        }
                    } else if (postType == 8) {
                        // Type 8 delegates its whole header to bindChatInvite.
                        postViewHolder.bindChatInvite(postViewHolder.postData.post);
                    }
                } else if (postViewHolder.postData.post.isChatPost()) {
                    // Chat posts replace the author header with a row of avatars of the users
                    // chatting, followed by a count of the rest.
                    LocalPost post = postViewHolder.postData.post;
                    postViewHolder.mFollowPostButton.setText(R.string._SinglePostCell_FollowChat);
                    // Cleared first because the holder may have been used for another post and
                    // still hold that post's avatars.
                    postViewHolder.newsChatJoinedUsersLinearLayout.removeAllViews();
                    // The total drives the "+N" suffix below, while only the first five ids are
                    // resolved to users.
                    int chattingCount = post.getChattingUserIds().size();
                    List<User> users = new ArrayList<>();
                    int shownCount = 0;
                    // At most 5 chatting users are shown.
                    for (String userId : post.getChattingUserIds()) {
                        // Every collected id is added even when its user data is unavailable; the
                        // avatar loop falls back to a blank avatar with colour index 0 for those.
                        users.add(AppUtils.getUserById(userId, null));
                        // shownCount is incremented before the test, so the loop stops right after
                        // the fifth id and ends equal to the smaller of the total and 5.
                        if (++shownCount >= 5) {
                            break;
                        }
                    }
                    boolean isFirstUser = true;
                    for (User user : users) {
                        ImageView avatarView = (ImageView) LayoutInflater.from(postViewHolder.newsChatJoinedUsersLinearLayout.getContext())
                                .inflate(R.layout.posts_single_post_header_news_chat_single_user, postViewHolder.newsChatJoinedUsersLinearLayout, false);
                        if (AppUtils.isDataAvailable(user)) {
                            // Chatting-user avatars load at size 22 with each user's own bubble
                            // colour index.
                            AppUtils.loadAvatar(avatarView, user.getAvatarUrl(), 22.0F, user.getChatsInfoBubbleColorIndex());
                        } else {
                            AppUtils.loadAvatar(avatarView, null, 22.0F, 0);
                        }
                        postViewHolder.newsChatJoinedUsersLinearLayout.addView(avatarView);
                        // Only the first avatar gets zeroed margins; the later ones keep whatever
                        // margins the inflated layout gives them.
                        if (isFirstUser) {
                            ViewUtils.setMarginsDp(avatarView, 0.0F, 0.0F, 0.0F, 0.0F);
                            isFirstUser = false;
                        }
                    }
                    // Example: 8 chatting users show five avatars and the suffix "+3 "; 4 users
                    // show four avatars and an empty suffix; with no chatting users nothing is
                    // drawn and the suffix is empty.
                    String moreCount = chattingCount > shownCount
                            ? ToStringHelper.newBuilder("+").append(chattingCount - shownCount).append(" ").toString() : "";
                    postViewHolder.newsChatAncillaryInfoTextView.setText(String.format(postViewHolder.resources.getString(R.string._SinglePostCell_UsersChatting), moreCount));
                    // The author views are hidden and the chat views shown explicitly, because the
                    // other header branch sets the opposite visibilities on the same recycled
                    // holder.
                    postViewHolder.avatarImageView.setVisibility(View.GONE);
                    postViewHolder.posterDisplayNameTextView.setVisibility(View.GONE);
                    postViewHolder.postTimePassedTextView.setVisibility(View.GONE);
                    postViewHolder.newsChatJoinedUsersLinearLayout.setVisibility(View.VISIBLE);
                    postViewHolder.newsChatAncillaryInfoTextView.setVisibility(View.VISIBLE);
                    postViewHolder.bindFollowState(post);
                } else {
                    LocalPost post = postViewHolder.postData.post;
                    User author = post.getAuthor();
                    // With author data available the avatar loads at size 40 with the author's
                    // bubble colour index, and the name falls back to "?".
                    if (AppUtils.isDataAvailable(author)) {
                        AppUtils.loadAvatar(postViewHolder.avatarImageView, author.getAvatarUrl(), 40.0F, author.getChatsInfoBubbleColorIndex());
                        postViewHolder.posterDisplayNameTextView.setText(AppUtils.getUserName(author, "?", 0));
                    } else {
                        // Clearing the Glide request stops a previous post's avatar, or a load
                        // still in flight for it, from appearing on this recycled view.
                        Glide.with(postViewHolder.avatarImageView.getContext()).clear(postViewHolder.avatarImageView);
                        postViewHolder.avatarImageView.setBackgroundColor(ResourcesCompat.getColor(postViewHolder.resources, R.color.SILVER_COLOR_EFEFF4, null));
                        postViewHolder.posterDisplayNameTextView.setText("?");
                    }
                    // Type 1 shows the curated text instead of a time, type 2 shows where the post
                    // came from, and the remaining types show the formatted post time; each also
                    // sets its own follow button label.
                    int headerPostType = postViewHolder.postType;
                    if (headerPostType == 1) {
                        postViewHolder.postTimePassedTextView.setText(AppUtils.fromHtml(postViewHolder.resources.getString(R.string._SinglePostCell_CuratedPost)));
                        postViewHolder.mFollowPostButton.setText(R.string._SinglePostCell_FollowPost);
                    } else if (headerPostType == 2) {
                        TextView infoTextView = postViewHolder.postTimePassedTextView;
                        CharSequence info;
                        // State 2 shows the friend-circle text and state 3 the
                        // friend-of-friend-circle text; any other state shows the curated text for
                        // curated posts and nothing otherwise.
                        if (postViewHolder.postData.getState() == 2) {
                            info = postViewHolder.resources.getString(R.string._SinglePostCell_FromFriendCircle);
                        } else if (postViewHolder.postData.getState() != 3) {
                            info = post.getCuratedBy() != null
                                    ? AppUtils.fromHtml(postViewHolder.resources.getString(R.string._SinglePostCell_CuratedPost)) : "";
                        } else {
                            info = postViewHolder.resources.getString(R.string._SinglePostCell_FromFriendOfFriendCircle);
                        }
                        infoTextView.setText(info);
                        postViewHolder.mFollowPostButton.setText(R.string._SinglePostCell_Follow);
                    } else {
                        // formatPostTime receives both the creation time and the last edit time of
                        // the post.
                        postViewHolder.postTimePassedTextView.setText(String.format(postViewHolder.resources.getString(R.string._SinglePostCell_TimeStamp),
                                post.getCuratedBy() != null ? AppUtils.fromHtml(postViewHolder.resources.getString(R.string._SinglePostCell_CuratedPost))
                                        : "", DateFormatter.formatPostTime(postViewHolder.resources, post.getCreatedAt(), post.getLastEditedAt())));
                        postViewHolder.mFollowPostButton.setText(R.string._SinglePostCell_FollowPost);
                    }
                    // Restores the author views that the chat-post branch hides, since the holder
                    // may last have shown a chat post.
                    postViewHolder.avatarImageView.setVisibility(View.VISIBLE);
                    postViewHolder.posterDisplayNameTextView.setVisibility(View.VISIBLE);
                    postViewHolder.postTimePassedTextView.setVisibility(View.VISIBLE);
                    postViewHolder.newsChatJoinedUsersLinearLayout.setVisibility(View.GONE);
                    postViewHolder.newsChatAncillaryInfoTextView.setVisibility(View.GONE);
                    postViewHolder.bindFollowState(post);
                }

                // Words
                LocalPost wordsPost = postViewHolder.postData.post;
                // Deleted posts show the deleted-post text in place of their words, coloured
                // differently below from live text.
                boolean isDeleted = wordsPost.isDeleted();
                String words;
                if (isDeleted) {
                    words = postViewHolder.resources.getString(R.string._SinglePostCell_PostDeleted);
                } else {
                    words = wordsPost.getWords();
                }
                // Empty words, after the deleted-post substitution, hide both the text and its
                // view-full-text link.
                if (!TextUtils.isEmpty(words)) {
                    postViewHolder.mWordsTextView.setText(words);
                    // Type 7 shows the whole text with no line limit or ellipsis, so its full-text
                    // link is always hidden.
                    if (postViewHolder.postType == 7) {
                        postViewHolder.mWordsTextView.setTextColor(isDeleted
                                ? ResourcesCompat.getColor(postViewHolder.resources, R.color.LIGHT_GRAY_COLOR_CCCCCC, null) : postViewHolder.primaryTextColor);
                        postViewHolder.mWordsTextView.setLinkTextColor(ResourcesCompat.getColor(postViewHolder.resources, R.color.SILVER_COLOR_EFEFF4, null));
                        postViewHolder.mWordsTextView.setMaxLines(Integer.MAX_VALUE);
                        postViewHolder.mWordsTextView.setEllipsize(null);
                        postViewHolder.mWordsViewFullTextTextView.setVisibility(View.GONE);
                    } else {
                        postViewHolder.mWordsTextView.setTextColor(ResourcesCompat.getColor(postViewHolder.resources,
                                isDeleted ? R.color.DEEP_BLUE_COLOR_2E4C6A : R.color.BLACK_COLOR_000000, null));
                        // The line count decides whether the full-text link shows;
                        // updateFullTextVisibility gets it directly when the view already has
                        // lines, otherwise the layout listener supplies it after layout.
                        int lineCount = postViewHolder.mWordsTextView.getLineCount();
                        if (lineCount == 0) {
                            // Not laid out yet, so wait for the layout to know the line count.
                            postViewHolder.mWordsTextView.getViewTreeObserver().addOnGlobalLayoutListener(new PostWordsLayoutListener(postViewHolder));
                        } else {
                            postViewHolder.updateFullTextVisibility(lineCount);
                        }
                    }
                    postViewHolder.mWordsTextView.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.mWordsTextView.setVisibility(View.GONE);
                    postViewHolder.mWordsViewFullTextTextView.setVisibility(View.GONE);
                }

                // Video
                LocalPost videoPost = postViewHolder.postData.post;
                // Captured by the thumbnail click listener so a tap opens this post's video.
                Post videoSource = videoPost;
                // A post without a video URL hides the whole video section.
                if (!TextUtils.isEmpty(videoPost.getVideoUrl())) {
                    // YouTube links get an inline player; any other link type shows a thumbnail
                    // and play button that open the video on click.
                    if (postViewHolder.postData.linkType == PostChatState.LinkType.YOUTUBE) {
                        // API level 17 or later gets the inline player; older devices show the
                        // not-supported text instead.
                        if (Build.VERSION.SDK_INT >= 17) {
                            // Players are cached by post object id, so a post scrolled away and
                            // back gets its existing player again rather than a new one.
                            VideoPlayerState playerHolder = VideoPlayerStateCache.getInstance().get(videoPost.getObjectId());
                            YouTubePlayerView playerView;
                            if (playerHolder != null) {
                                // Reuse the player already created for this post.
                                playerView = playerHolder.playerView;
                                // A view can have only one parent, so the player is removed from
                                // its previous container before being added to this holder's
                                // wrapper below.
                                playerHolder.container.removeView(playerView);
                                playerHolder.setContainer(postViewHolder.mYouTubePlayerWrapper);
                                // Only a ready player whose tracker still reports an unknown state
                                // is cued from the start; a player in any other state is left as
                                // it is.
                                if (playerHolder.ready && playerHolder.tracker.getState() == PlayerConstants.PlayerState.UNKNOWN) {
                                    playerHolder.player.cueVideo(postViewHolder.postData.youtubeId, 0.0F);
                                }
                            } else {
                                playerView = new YouTubePlayerView(postViewHolder.mYouTubePlayerWrapper.getContext());
                                YouTubePlayerTracker tracker = new YouTubePlayerTracker();
                                // The cache entry is stored before initialize, so a rebind that
                                // happens before initialisation finishes finds this entry instead
                                // of creating a second player for the same post.
                                VideoPlayerState newPlayerHolder = new VideoPlayerState();
                                newPlayerHolder.setContainer(postViewHolder.mYouTubePlayerWrapper);
                                newPlayerHolder.playerView = playerView;
                                newPlayerHolder.tracker = tracker;
                                VideoPlayerStateCache.getInstance().put(videoPost.getObjectId(), newPlayerHolder);
                                // The player reaches the holder through initYouTubePlayer once
                                // initialised, together with the tracker and cache entry it
                                // belongs to.
                                playerView.initialize(player -> postViewHolder.initYouTubePlayer(tracker, newPlayerHolder, player), true);
                            }
                            postViewHolder.mYouTubePlayerWrapper.addView(playerView);
                            postViewHolder.mYouTubePlayerWrapper.setVisibility(View.VISIBLE);
                            postViewHolder.mYouTubeNotSupportedTextView.setVisibility(View.GONE);
                        } else {
                            // The listener reads postViewHolder.postData only when clicked, so
                            // installing it once still opens whichever post is bound at that
                            // moment.
                            if (!postViewHolder.mYouTubeNotSupportedTextView.hasOnClickListeners()) {
                                postViewHolder.mYouTubeNotSupportedTextView.setOnClickListener(view -> postViewHolder.onPostLinkClick(postViewHolder.postData.post, view));
                            }
                            postViewHolder.mYouTubePlayerWrapper.setVisibility(View.GONE);
                            postViewHolder.mYouTubeNotSupportedTextView.setVisibility(View.VISIBLE);
                        }
                        postViewHolder.mVideoThumbnailImageView.setVisibility(View.GONE);
                        postViewHolder.mVideoPlayButtonImageView.setVisibility(View.GONE);
                    } else {
                        // No thumbnail is requested when the thumbnail URL is null or empty.
                        if (videoPost.getVideoThumbnailUrl() != null && !videoPost.getVideoThumbnailUrl().isEmpty()) {
                            // The thumbnail is requested at 170 by 170 through getThumbnailUrl.
                            Glide.with(postViewHolder.itemView.getContext()).load(AppUtils.getThumbnailUrl(videoPost.getVideoThumbnailUrl(), 170, 170))
                                    .into(postViewHolder.mVideoThumbnailImageView);
                        }
                        postViewHolder.mVideoSectionRelativeLayout.setOnClickListener(view -> SinglePostViewHolder.onVideoClick(videoSource, view));
                        postViewHolder.mVideoThumbnailImageView.setVisibility(View.VISIBLE);
                        postViewHolder.mVideoPlayButtonImageView.setVisibility(View.VISIBLE);
                        postViewHolder.mYouTubePlayerWrapper.setVisibility(View.GONE);
                        postViewHolder.mYouTubeNotSupportedTextView.setVisibility(View.GONE);
                    }
                    postViewHolder.mVideoSectionRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.mVideoSectionRelativeLayout.setVisibility(View.GONE);
                }

                // Pictures
                LocalPost picturesPost = postViewHolder.postData.post;
                Post picturesSource = picturesPost;
                // Cleared on every bind so a recycled holder does not keep another post's
                // pictures.
                postViewHolder.mPicturesLinearLayout.removeAllViews();
                if (!picturesPost.getPictureUrls().isEmpty()) {
                    boolean isFirstPicture = true;
                    for (String pictureUrl : picturesPost.getPictureUrls()) {
                        ImageView pictureView = (ImageView) LayoutInflater.from(postViewHolder.mPicturesLinearLayout.getContext())
                                .inflate(R.layout.posts_single_post_single_image, postViewHolder.mPicturesLinearLayout, false);
                        pictureView.setBackgroundColor(ResourcesCompat.getColor(postViewHolder.resources,
                                postViewHolder.postType == 7 ? R.color.DEEP_BLUE_COLOR_022240 : R.color.SILVER_COLOR_EFEFF4, null));
                        RequestManager requestManager = Glide.with(postViewHolder.itemView.getContext());
                        // Each picture thumbnail is requested at the pixel size of 84dp for both
                        // width and height.
                        int pictureSize = AppUtils.dpToPx(84.0F);
                        requestManager.load(AppUtils.getThumbnailUrl(pictureUrl, pictureSize, pictureSize)).into(pictureView);
                        // Each listener captures its own URL, so a tap opens the picture that was
                        // tapped.
                        pictureView.setOnClickListener(view -> postViewHolder.onImageClick(picturesSource, pictureUrl, view));
                        postViewHolder.mPicturesLinearLayout.addView(pictureView);
                        // Only the first picture gets zeroed margins; later ones keep the margins
                        // of the inflated layout.
                        if (isFirstPicture) {
                            ViewUtils.setMarginsDp(pictureView, 0.0F, 0.0F, 0.0F, 0.0F);
                            isFirstPicture = false;
                        }
                    }
                    // On type 7 the edge gradients are tinted to the deep blue post background.
                    if (postViewHolder.postType == 7) {
                        AppUtils.setTintedImage(postViewHolder.mPicturesSectionLeftGradient, R.drawable.white_gradient_left,
                                R.color.DEEP_BLUE_COLOR_POST_204260);
                        AppUtils.setTintedImage(postViewHolder.mPicturesSectionRightGradient, R.drawable.white_gradient_right,
                                R.color.DEEP_BLUE_COLOR_POST_204260);
                    }
                    postViewHolder.mPicturesSectionRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.mPicturesSectionRelativeLayout.setVisibility(View.GONE);
                }

                // Links
                LocalPost linksPost = postViewHolder.postData.post;
                // Rebuilt from scratch on every bind, for the same reason as the pictures.
                postViewHolder.mLinksSectionLinearLayout.removeAllViews();
                if (!linksPost.getAttachmentItems().isEmpty()) {
                    for (Object linkObject : linksPost.getAttachmentItems()) {
                        // Only Titled items produce a row; other attachment items are skipped,
                        // while the section is still shown whenever the list is not empty.
                        if (linkObject instanceof Titled) {
                            Titled link = (Titled) linkObject;
                            String linkUrl = link.getUrl();
                            View linkView = LayoutInflater.from(postViewHolder.mLinksSectionLinearLayout.getContext())
                                    .inflate(R.layout.posts_single_post_single_link, postViewHolder.mLinksSectionLinearLayout, false);
                            ImageView thumbnailView = (ImageView) linkView.findViewById(R.id.wallsPostLinkThumbnailImageView);
                            // Internal links show the app's square icon on a plain background;
                            // external links with a thumbnail URL load it with a document or link
                            // placeholder; the rest show the document or link icon on a plain
                            // background.
                            boolean isInternalLink = AppUtils.isInternalLink(linkUrl);
                            if (isInternalLink) {
                                thumbnailView.setBackgroundColor(ResourcesCompat.getColor(postViewHolder.resources,
                                        postViewHolder.postType == 7 ? R.color.DEEP_BLUE_COLOR_163654
                                                : R.color.LIGHT_SILVER_COLOR_F6F6F6, null));
                                thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(postViewHolder.resources, R.drawable.velvilio_icon_square, null));
                            } else if (link.getThumbnailUrl() != null) {
                                RequestManager requestManager = Glide.with(linkView.getContext());
                                String thumbnailUrl = link.getThumbnailUrl();
                                // External link thumbnails are requested at the pixel size of 53dp
                                // for both sides.
                                int thumbnailSize = AppUtils.dpToPx(53.0F);
                                ((RequestBuilder) requestManager.load(AppUtils.getThumbnailUrl(thumbnailUrl, thumbnailSize, thumbnailSize))
                                        .placeholder(AppUtils.isDocumentLink(link.getUrl()) ? R.drawable.docs_icon_square
                                                : R.drawable.links_icon_square)).into(thumbnailView);
                            } else {
                                thumbnailView.setBackgroundColor(ResourcesCompat.getColor(postViewHolder.resources,
                                        postViewHolder.postType == 7 ? R.color.DEEP_BLUE_COLOR_163654
                                                : R.color.LIGHT_SILVER_COLOR_F6F6F6, null));
                                thumbnailView.setImageDrawable(ResourcesCompat.getDrawable(postViewHolder.resources,
                                        AppUtils.isDocumentLink(link.getUrl()) ? R.drawable.docs_icon_square
                                                : R.drawable.links_icon_square, null));
                            }
                            // The link row view is passed along with the clicked view.
                            linkView.setOnClickListener(view -> postViewHolder.onLinkClick(linkView, link, view));
                            TextView titleView = (TextView) linkView.findViewById(R.id.wallsPostLinkTitleTextView);
                            // Internal links take their title from getInternalLinkTitle instead of
                            // the link's own title.
                            titleView.setText(isInternalLink ? AppUtils.getInternalLinkTitle(postViewHolder.resources, linkUrl) : link.getTitle());
                            if (postViewHolder.postType == 7) {
                                titleView.setTextColor(postViewHolder.primaryTextColor);
                                titleView.setBackgroundColor(ResourcesCompat.getColor(postViewHolder.resources, R.color.DEEP_BLUE_COLOR_163654, null));
                            }
                            postViewHolder.mLinksSectionLinearLayout.addView(linkView);
                        }
                    }
                    postViewHolder.mLinksSectionLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.mLinksSectionLinearLayout.setVisibility(View.GONE);
                }

                // Poll
                CircleBundle poll = postViewHolder.postData.post.getPoll();
                // A poll without available data hides the poll section.
                if (AppUtils.isDataAvailable(poll)) {
                    if (postViewHolder.postType == 7) {
                        // isPinned() selects the anonymous icon variant; type 7 uses the light
                        // variants, its own question colour and a tinted arrow.
                        postViewHolder.mPollIconImageView.setImageResource(poll.isPinned()
                                ? R.drawable.polls_icon_anonymous_color_reverse_round_light
                                : R.drawable.polls_icon_color_reverse_round_light);
                        postViewHolder.mPollQuestionTextView.setTextColor(postViewHolder.primaryTextColor);
                        AppUtils.setTintedImage(postViewHolder.mViewPollArrowImageView, R.drawable.arrow_right_simple,
                                R.color.SILVER_COLOR_EFEFF4);
                    } else {
                        postViewHolder.mPollIconImageView.setImageResource(poll.isPinned()
                                ? R.drawable.polls_icon_anonymous_color_reverse_round
                                : R.drawable.polls_icon_color_reverse_round);
                    }
                    // With votes, a coloured votes line comes first; for example getSize() 3 fills
                    // the votes string with 3, colorize tints it, and joinLines combines it with
                    // the bundle name. With no votes only the bundle name is shown.
                    if (poll.getSize() > 0) {
                        int votesColor = ResourcesCompat.getColor(postViewHolder.resources,
                                postViewHolder.postType == 7 ? R.color.VELVILIO_YELLOW_FFC800 : R.color.DEEP_BLUE_COLOR_2E4C6A, null);
                        SpannableString votesText = AppUtils.colorize((CharSequence) String.format(postViewHolder.resources.getString(R.string._SinglePostCell_PollVotes),
                                poll.getSize()), votesColor);
                        postViewHolder.mPollQuestionTextView.setText(AppUtils.joinLines(votesText, poll.getBundleName()));
                    } else {
                        postViewHolder.mPollQuestionTextView.setText(poll.getBundleName());
                    }
                    postViewHolder.mPollSectionLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.mPollSectionLinearLayout.setVisibility(View.GONE);
                }

                // Hashtags
                LocalPost hashtagsPost = postViewHolder.postData.post;
                // Cleared first so a recycled holder does not keep another post's hashtags.
                postViewHolder.mHashtagsLinearLayout.removeAllViews();
                List<String> hashtags = hashtagsPost.getHashtags();
                // CollectionUtils.isEmpty treats a null list like an empty one, so a post without
                // hashtags hides the section either way.
                if (!CollectionUtils.isEmpty(hashtags)) {
                    boolean isFirstHashtag = true;
                    for (String hashtag : hashtags) {
                        TextView hashtagView = (TextView) LayoutInflater.from(postViewHolder.mHashtagsLinearLayout.getContext())
                                .inflate(R.layout.posts_single_post_single_hashtag, postViewHolder.mHashtagsLinearLayout, false);
                        // The "#" is added here, so the stored hashtags are used without it.
                        hashtagView.setText(TextUtils.concat("#", hashtag));
                        ViewUtils.setRoundedBackground(hashtagView,
                                postViewHolder.postType == 7 ? R.color.DEEP_BLUE_COLOR_163654 : R.color.SILVER_COLOR_EFEFF4, 4.0F);
                        // Hashtags listed in matchedHashtags are highlighted; the rest use a muted
                        // colour.
                        if (postViewHolder.postData.matchedHashtags.contains(hashtag)) {
                            hashtagView.setTextColor(ResourcesCompat.getColor(postViewHolder.resources,
                                    postViewHolder.postType == 7 ? R.color.VELVILIO_YELLOW_FFC800 : R.color.DEEP_BLUE_COLOR_2E4C6A, null));
                        } else {
                            hashtagView.setTextColor(ResourcesCompat.getColor(postViewHolder.resources,
                                    postViewHolder.postType == 7 ? R.color.SILVER_COLOR_EFEFF4 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA,
                                    null));
                        }
                        hashtagView.setOnClickListener(view -> postViewHolder.onHashtagClick(hashtag, view));
                        postViewHolder.mHashtagsLinearLayout.addView(hashtagView);
                        // Only the first hashtag gets zeroed margins.
                        if (isFirstHashtag) {
                            ViewUtils.setMarginsDp(hashtagView, 0.0F, 0.0F, 0.0F, 0.0F);
                            isFirstHashtag = false;
                        }
                    }
                    if (postViewHolder.postType == 7) {
                        AppUtils.setTintedImage(postViewHolder.mHashtagsSectionLeftGradient, R.drawable.white_gradient_left,
                                R.color.DEEP_BLUE_COLOR_POST_204260);
                        AppUtils.setTintedImage(postViewHolder.mHashtagsSectionRightGradient, R.drawable.white_gradient_right,
                                R.color.DEEP_BLUE_COLOR_POST_204260);
                    }
                    postViewHolder.mHashtagsSectionRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.mHashtagsSectionRelativeLayout.setVisibility(View.GONE);
                }

                // Chats info
                int footerPostType = postViewHolder.postType;
                // Chats info is bound for every post type except 7 and 8.
                if (footerPostType != 7 && footerPostType != 8) {
                    LocalPost chatsPost = postViewHolder.postData.post;
                    User chatsAuthor = chatsPost.getAuthor();
                    Resources bubbleResources;
                    int bubbleResId;
                    // The bubble drawable without a tip is used when following is disabled.
                    if (!postViewHolder.isFollowEnabled) {
                        bubbleResources = postViewHolder.resources;
                        bubbleResId = R.drawable.chats_info_bubble_without_tip;
                    } else {
                        bubbleResources = postViewHolder.resources;
                        bubbleResId = R.drawable.chats_info_bubble;
                    }
                    // mutate() gives this view its own drawable state, so tinting it does not
                    // change other views drawn from the same resource.
                    Drawable bubble = DrawableCompat.wrap(ResourcesCompat.getDrawable(bubbleResources, bubbleResId, null)).mutate();
                    // The tint comes from the author's colour index, or index 0 when the author's
                    // data is unavailable.
                    DrawableCompat.setTint(bubble, AppUtils.getUserColor(postViewHolder.chatsInfoBubble.getContext(),
                            AppUtils.isDataAvailable(chatsAuthor) ? chatsAuthor.getChatsInfoBubbleColorIndex() : 0));
                    postViewHolder.chatsInfoBubble.setBackground(bubble);
                    // Used for the blue dot when the post has no new activity; every path below
                    // sets it to GONE.
                    int hiddenVisibility;
                    if (!postViewHolder.isFollowEnabled) {
                        String authorName = AppUtils.getUserName(chatsAuthor, null, R.string._ThisUser_Small);
                        // displayMode 1 offers adding the author as a friend with an enabled
                        // bubble and the add-friend icon; any other mode reaching here shows the
                        // pending-request text with the bubble disabled.
                        if (postViewHolder.displayMode == 1) {
                            postViewHolder.chatsInfoBubble.setEnabled(true);
                            postViewHolder.chatsInfoIcon.setImageResource(R.drawable.add_friend_icon);
                            postViewHolder.chatsInfoIcon.setVisibility(View.VISIBLE);
                            postViewHolder.chatsInfoBubbleCenterLineTextView.setText(String.format(postViewHolder.resources.getString(R.string._SinglePostCell_ChatNotAvailableToNonFriends),
                                    authorName));
                        } else {
                            postViewHolder.chatsInfoBubble.setEnabled(false);
                            postViewHolder.chatsInfoIcon.setVisibility(View.GONE);
                            postViewHolder.chatsInfoBubbleCenterLineTextView.setText(String.format(postViewHolder.resources.getString(R.string._SinglePostCell_ChatNotAvailableToNonFriendsWithPendingFriendRequests),
                                    authorName));
                        }
                        // Every chat preview view is hidden because this state uses only the
                        // centre line.
                        hiddenVisibility = View.GONE;
                        postViewHolder.chatMessagesFetchingProgressBar.setVisibility(View.GONE);
                        postViewHolder.chatsInfoBubbleCenterLineTextView.setVisibility(View.VISIBLE);
                        postViewHolder.chatsInfoBubbleTopLineTextView.setVisibility(View.GONE);
                        postViewHolder.chatsInfoBubbleBottomLineTextView.setVisibility(View.GONE);
                        postViewHolder.circleLogosWrapper.setVisibility(View.GONE);
                        postViewHolder.firstCircleLogo.setVisibility(View.GONE);
                        postViewHolder.secondCircleLogo.setVisibility(View.GONE);
                        postViewHolder.firstCircleShadow.setVisibility(View.GONE);
                        postViewHolder.joinedUsersStatusTextView.setVisibility(View.GONE);
                        postViewHolder.promptTextView.setVisibility(View.GONE);
                    } else {
                        PostChatState chatsData = postViewHolder.postData;
                        PostChatState.LoadStatus fetchStatus = chatsData.loadStatus;
                        // A fetch starts only when none has succeeded or is running and the post
                        // is loaded. Setting IN_PROGRESS before the call means rebinding during
                        // the fetch, as happens while scrolling, does not start another one.
                        if (fetchStatus != PostChatState.LoadStatus.SUCCEEDED && fetchStatus != PostChatState.LoadStatus.IN_PROGRESS
                                && AppUtils.isPostLoaded(chatsData.post)) {
                            // Captured now so onMessagesFetched receives the id of the user who
                            // was current when the fetch began.
                            String currentUserId = AppUser.getCurrentUserId();
                            chatsData.loadStatus = PostChatState.LoadStatus.IN_PROGRESS;
                            Map<String, Object> params = new HashMap<>();
                            params.put("receiverId", chatsData.post.getObjectId());
                            // Preview-only rows fetch 2 messages, the most the bubble shows; other
                            // rows fetch 25.
                            params.put("limit", chatsData.previewOnly ? 2 : 25);
                            // continueWith on Task.UI_THREAD_EXECUTOR runs onMessagesFetched on
                            // the main thread once the cloud function finishes.
                            ParseCloud.<List<app.chat.invite.ChatMessage>>callFunctionInBackground("fetchPostChatMessages", params)
                                    .continueWith(task -> chatsData.onMessagesFetched(currentUserId, task), Task.UI_THREAD_EXECUTOR);
                        }
                        // Follow-enabled rows always enable the bubble, undoing the disabled state
                        // another display mode may have left on a recycled holder.
                        postViewHolder.chatsInfoBubble.setEnabled(true);
                        // Circle icons show only when the post is shared to at least one circle
                        // and the type is not 3. Assumes postData.firstMessage is set whenever that
                        // count is positive.
                        if (postViewHolder.postData.post.getCircleCount() > 0 && postViewHolder.postType != 3) {
                            // The first circle logo loads at size 53, and the white circle of size
                            // 57 behind it is shown as its shadow only when a second logo is
                            // shown.
                            AppUtils.loadCircleAvatar(postViewHolder.firstCircleLogo,
                                    postViewHolder.postData.firstMessage.isDataAvailable() ? postViewHolder.postData.firstMessage.getAvatarUrl() : "", 53.0F);
                            AppUtils.setCircleBackground(postViewHolder.firstCircleShadow, AppUtils.toPixelSize(57.0F), R.color.WHITE_COLOR_FFFFFF);
                            Circle otherCircle = postViewHolder.postData.secondMessage;
                            if (otherCircle != null) {
                                // The second circle logo is the smaller one, at size 40.
                                AppUtils.loadCircleAvatar(postViewHolder.secondCircleLogo,
                                        otherCircle.isDataAvailable() ? postViewHolder.postData.secondMessage.getAvatarUrl() : "", 40.0F);
                                postViewHolder.secondCircleLogo.setVisibility(View.VISIBLE);
                                postViewHolder.firstCircleShadow.setVisibility(View.VISIBLE);
                            } else {
                                postViewHolder.secondCircleLogo.setVisibility(View.GONE);
                                postViewHolder.firstCircleShadow.setVisibility(View.GONE);
                            }
                            postViewHolder.chatsInfoIcon.setVisibility(View.GONE);
                            postViewHolder.firstCircleLogo.setVisibility(View.VISIBLE);
                            postViewHolder.circleLogosWrapper.setVisibility(View.VISIBLE);
                            // Set once; onCirclePostClick runs on this holder at click time, so it
                            // still applies after the holder is rebound.
                            if (!postViewHolder.circleLogosWrapper.hasOnClickListeners()) {
                                postViewHolder.circleLogosWrapper.setOnClickListener(view -> postViewHolder.onCirclePostClick(view));
                            }
                        } else {
                            // Without circle logos the icon shows a lock for private posts and an
                            // arrow otherwise.
                            postViewHolder.chatsInfoIcon.setImageResource(chatsPost.isPrivate() ? R.drawable.lock_icon : R.drawable.arrow_right);
                            postViewHolder.firstCircleLogo.setVisibility(View.GONE);
                            postViewHolder.secondCircleLogo.setVisibility(View.GONE);
                            postViewHolder.firstCircleShadow.setVisibility(View.GONE);
                            postViewHolder.circleLogosWrapper.setVisibility(View.GONE);
                            postViewHolder.chatsInfoIcon.setVisibility(View.VISIBLE);
                        }
                        // Until loaded is set, the progress bar shows in place of all three
                        // message lines.
                        if (postViewHolder.postData.loaded) {
                            postViewHolder.chatMessagesFetchingProgressBar.setVisibility(View.GONE);
                            // With two or more messages, item 1 fills the top line and item 0
                            // fills the bottom line.
                            if (postViewHolder.postData.latestMessages.size() > 1) {
                                ChatMessage latestMessage = postViewHolder.postData.latestMessages.get(0);
                                ChatMessage previousMessage = postViewHolder.postData.latestMessages.get(1);
                                // Blocked senders and empty names are replaced with the _Someone
                                // text on the message object itself, so the replacement stays in
                                // postData for later binds.
                                if (latestMessage.isBlocked || TextUtils.isEmpty(latestMessage.senderName)) {
                                    latestMessage.senderName = postViewHolder.resources.getString(R.string._Someone);
                                }
                                if (previousMessage.isBlocked || TextUtils.isEmpty(previousMessage.senderName)) {
                                    previousMessage.senderName = postViewHolder.resources.getString(R.string._Someone);
                                }
                                // Sender and text are HTML-encoded before being wrapped in bold
                                // tags and passed to fromHtml, so a character such as < in a
                                // message shows as text instead of becoming markup.
                                postViewHolder.chatsInfoBubbleTopLineTextView.setText(AppUtils.fromHtml(ToStringHelper.newBuilder("<b>").append(TextUtils.htmlEncode(previousMessage.senderName))
                                        .append("</b>: ").append(TextUtils.htmlEncode(String.valueOf(previousMessage.getText()))).toString()));
                                postViewHolder.chatsInfoBubbleBottomLineTextView.setText(AppUtils.fromHtml(ToStringHelper.newBuilder("<b>").append(TextUtils.htmlEncode(latestMessage.senderName))
                                        .append("</b>: ").append(TextUtils.htmlEncode(String.valueOf(latestMessage.getText()))).toString()));
                                postViewHolder.chatsInfoBubbleCenterLineTextView.setVisibility(View.GONE);
                                postViewHolder.chatsInfoBubbleTopLineTextView.setVisibility(View.VISIBLE);
                                postViewHolder.chatsInfoBubbleBottomLineTextView.setVisibility(View.VISIBLE);
                            } else {
                                // One message shows on the centre line in soft black; no messages
                                // show the be-first-to-chat text in dark grey. The colour is set
                                // in both cases because the holder may be recycled.
                                if (postViewHolder.postData.latestMessages.size() == 1) {
                                    ChatMessage onlyMessage = postViewHolder.postData.latestMessages.get(0);
                                    if (onlyMessage.isBlocked || TextUtils.isEmpty(onlyMessage.senderName)) {
                                        onlyMessage.senderName = postViewHolder.resources.getString(R.string._Someone);
                                    }
                                    postViewHolder.chatsInfoBubbleCenterLineTextView.setText(AppUtils.fromHtml(ToStringHelper.newBuilder("<b>").append(TextUtils.htmlEncode(onlyMessage.senderName))
                                            .append("</b>: ").append(TextUtils.htmlEncode(String.valueOf(onlyMessage.getText()))).toString()));
                                    TextView messageTextView = postViewHolder.chatsInfoBubbleCenterLineTextView;
                                    messageTextView.setTextColor(ContextCompat.getColor(messageTextView.getContext(), R.color.SOFT_BLACK_COLOR_333333));
                                } else {
                                    postViewHolder.chatsInfoBubbleCenterLineTextView.setText(R.string._SinglePostCell_BeFirstToChat);
                                    TextView messageTextView = postViewHolder.chatsInfoBubbleCenterLineTextView;
                                    messageTextView.setTextColor(ContextCompat.getColor(messageTextView.getContext(), R.color.IOS_DARK_GRAY_COLOR_555555));
                                }
                                postViewHolder.chatsInfoBubbleCenterLineTextView.setVisibility(View.VISIBLE);
                                postViewHolder.chatsInfoBubbleTopLineTextView.setVisibility(View.GONE);
                                postViewHolder.chatsInfoBubbleBottomLineTextView.setVisibility(View.GONE);
                            }
                        } else {
                            // The progress bar is tinted deep blue while messages load.
                            ViewUtils.tintProgressBar(postViewHolder.chatMessagesFetchingProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);
                            postViewHolder.chatMessagesFetchingProgressBar.setVisibility(View.VISIBLE);
                            postViewHolder.chatsInfoBubbleCenterLineTextView.setVisibility(View.GONE);
                            postViewHolder.chatsInfoBubbleTopLineTextView.setVisibility(View.GONE);
                            postViewHolder.chatsInfoBubbleBottomLineTextView.setVisibility(View.GONE);
                        }
                        // Chat posts show the chat post info layout instead of the friends summary
                        // and the prompt.
                        if (postViewHolder.postData.post.isChatPost()) {
                            postViewHolder.chatsInfoDetailsLayout.setVisibility(View.GONE);
                            postViewHolder.chatPostInfoLayout.setVisibility(View.VISIBLE);
                            postViewHolder.joinedUsersStatusTextView.setVisibility(View.GONE);
                            postViewHolder.promptTextView.setVisibility(View.GONE);
                            hiddenVisibility = View.GONE;
                        } else {
                            postViewHolder.chatsInfoDetailsLayout.setVisibility(View.VISIBLE);
                            postViewHolder.chatPostInfoLayout.setVisibility(View.GONE);
                            // Example: 3 mutual friends and 2 other likes give the friends plural
                            // for 3, then " & ", then the others plural for 2; with no other likes
                            // the joined text is appended instead.
                            StringBuilder summary = new StringBuilder(postViewHolder.resources.getQuantityString(R.plurals._SinglePostCell_ChatsInfoFriends,
                                    postViewHolder.postData.getMutualCount(), postViewHolder.postData.getMutualCount()));
                            if (postViewHolder.postData.otherLikeCount > 0) {
                                summary.append(" & ");
                                Resources summaryResources = postViewHolder.resources;
                                int othersCount = postViewHolder.postData.otherLikeCount;
                                summary.append(summaryResources.getQuantityString(R.plurals._SinglePostCell_ChatsInfoOthers, othersCount,
                                        othersCount));
                            } else {
                                summary.append(postViewHolder.resources.getString(R.string._SinglePostCell_ChatsInfoJoined));
                            }
                            postViewHolder.joinedUsersStatusTextView.setText(AppUtils.fromHtml("" + summary));
                            postViewHolder.joinedUsersStatusTextView.setVisibility(View.VISIBLE);
                            // Prompt priority: a private post shows the private or private-invite
                            // text, then an invite shows the invite text, then the first circle's
                            // name, otherwise the prompt is hidden.
                            if (chatsPost.isPrivate()) {
                                postViewHolder.promptTextView.setText(postViewHolder.postData.hasInvite() ? R.string._SinglePostCell_ChatsInfoPrivateInvite
                                        : R.string._SinglePostCell_ChatsInfoPrivate);
                                TextView circleTextView = postViewHolder.promptTextView;
                                circleTextView.setTextColor(ContextCompat.getColor(circleTextView.getContext(), R.color.BLACK_COLOR_000000));
                                postViewHolder.promptTextView.setVisibility(View.VISIBLE);
                            } else if (postViewHolder.postData.hasInvite()) {
                                postViewHolder.promptTextView.setText(R.string._SinglePostCell_ChatsInfoInvite);
                                TextView circleTextView = postViewHolder.promptTextView;
                                circleTextView.setTextColor(ContextCompat.getColor(circleTextView.getContext(), R.color.BLACK_COLOR_000000));
                                postViewHolder.promptTextView.setVisibility(View.VISIBLE);
                            } else if (postViewHolder.postData.firstMessage != null) {
                                // The circle name is HTML-encoded and coloured #2E4C6A, falling
                                // back to "?"; a second circle appends the more-circles suffix in
                                // #AAAAAA.
                                String circleName = ToStringHelper.appendToString(ToStringHelper.newBuilder("<font color=#2E4C6A>"),
                                        TextUtils.htmlEncode(postViewHolder.postData.firstMessage.isDataAvailable() && !TextUtils.isEmpty(postViewHolder.postData.firstMessage.getName())
                                                ? postViewHolder.postData.firstMessage.getName() : unknownCircleName), "</font>");
                                String circleText = postViewHolder.postData.secondMessage != null
                                        ? ToStringHelper.newBuilderOf(circleName, "<font color=#AAAAAA>")
                                        .append(postViewHolder.resources.getString(R.string._SinglePostCell_ChatsInfoMoreCirclesSuffix))
                                        .append("</font>").toString() : circleName;
                                postViewHolder.promptTextView.setText(AppUtils.fromHtml(circleText));
                                postViewHolder.promptTextView.setVisibility(View.VISIBLE);
                            } else {
                                postViewHolder.promptTextView.setVisibility(View.GONE);
                            }
                            hiddenVisibility = View.GONE;
                        }
                    }
                    LocalPost badgePost = postViewHolder.postData.post;
                    // Because hiddenVisibility is GONE on every path, the blue dot shows only when
                    // the post has new activity.
                    postViewHolder.badgeBlueDotImageView.setVisibility(badgePost.hasNewActivity() ? View.VISIBLE : hiddenVisibility);
                }
            }
        } else if (item.position == 2) {
            // Create post view holder
            CreatePostViewHolder createPostViewHolder = ((CreatePostViewHolder) holder);
            // The kind 2 payload is an app.model2.Circle, not the realm Circle used by posts.
            app.model2.Circle selectedCircle = (app.model2.Circle) item.item;
            // Kind 2 entries pass their circle payload straight to the create-post holder.
            createPostViewHolder.updatePrompt(selectedCircle);
        } else if (item.position == 3) {
            // News on walls view holder
            NewsOnWallsViewHolder newsOnWallsViewHolder = ((NewsOnWallsViewHolder) holder);
            // Kind 3 entries carry a String key that is passed to bindNews.
            String key = (String) item.item;
            newsOnWallsViewHolder.bindNews(key);
        } else if (item.position == 4) {
            // Suggested friends on walls view holder
            SuggestedFriendsOnWallsViewHolder suggestedFriendsOnWallsViewHolders = (SuggestedFriendsOnWallsViewHolder) holder;
            // Kind 4 entries carry a raw List that is handed over unchanged.
            List suggestedFriends = (List) item.item;
            suggestedFriendsOnWallsViewHolders.setSuggestedFriends(suggestedFriends);
        } else if (item.position == 5) {
            // Suggested circles on walls view holder
            SuggestedCirclesOnWallsViewHolder suggestedCircleOnWallsViewHolder = (SuggestedCirclesOnWallsViewHolder) holder;
            // Kind 5 entries carry an app.model2.Circle, the same class as the create-post
            // payload.
            app.model2.Circle suggestedCircle = (app.model2.Circle) item.item;
            suggestedCircleOnWallsViewHolder.bindCircle(suggestedCircle);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, updates itemCount from its size and
     * refreshes every row; later edits to that list appear only after setItems or reloadItems.
     */
    public void setItems(List<TypedValue2> items) {
        this.items = items;
        itemCount = this.items.size();
        refreshData();
    }

    /** Rebinds every row, e.g. after the posts' data changed in place. */
    public void reloadItems() {
        // itemCount is not recomputed, so when the list's size has changed, setItems must be used
        // instead.
        refreshData();
    }

    /** Rebinds the header row. */
    public void refreshHeader() {
        notifyFirstItemChanged();
    }

    /**
     * Turning tips off also clears any popups already shown; turning them on shows nothing until a
     * post row is next attached.
     */
    public void setTipsEnabled(boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
        if (!tipsEnabled) {
            // Clear any tips popping up currently.
            UserTipsManager.clearTips();
        }
    }
}
