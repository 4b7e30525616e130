/*
 * Shows one news item inside the inherited web view and, only while the page matches the start
 * URL, overlays either an action bar (not interested, bookmark, open chat) or, when a local post
 * already points at this news, a preview card of that post. onCreate resolves the News from the
 * cache by the newsId extra, marks it read, logs analytics and registers a local broadcast
 * receiver. onUrlChanged rebuilds the overlay and is run again by refreshIfSameNews and
 * notifyPostChanged. Creating a chat goes through createChatFromNews, either directly for friends
 * or after SelectPostCirclesActivity returns circle ids to onActivityResult, with selectedCircles
 * shared between those steps. A successful save writes a Chat and LocalPost to Realm, opens the
 * chat room and sends invites to filtered friends.
 */
package me.velvilio.velvilio.ui.general.news;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.collections4.CollectionUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseObject;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.analytics.AnalyticsTracker;
import app.chat.message.LinkPreview;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import app.core.main.model.realm.PostDraft;
import app.chat.invite.AppUser;
import app.chat.invite.ChatInvitation;
import app.chat.invite.Circle;
import app.chat.invite.CircleLoadCallback;
import app.chat.invite.Link;
import app.chat.invite.News;
import app.core.main.data.parse.Post;
import app.parse.cache.FriendRequestCache;
import app.news.feed.WebNewsReceiver;
import app.ui.base.popups.ActionSheet;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostActivity;
import me.velvilio.velvilio.ui.create_post.SelectPostCirclesActivity;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;

// Web view for a single news item, with actions to bookmark it, mark it as not interesting,
// or open a chat about it; if a chat post for this news already exists, a preview of it is shown instead.
public class WebNewsActivity extends WebActivity {

    /**
     * Request code that ties the circle picker started from the open-chat sheet to its result in
     * onActivityResult.
     */
    private static final int kSelectCirclesRequestCode = 25;

    /**
     * Resolved in onCreate; the activity finishes rather than run with it null, and the overlay,
     * composer and post creation read it directly.
     */
    public News news;
    /**
     * Circles the next chat post is shared to; empty means the post goes without circles and takes
     * the news language code. Replaced by onActivityResult, emptied before a friends-only chat and
     * after each successful save.
     */
    public List<app.model2.Circle> selectedCircles = new ArrayList<>();
    /**
     * Built on the first createChatFromNews from the news URL, title and thumbnail and then
     * reused, so later calls keep that first preview.
     */
    public LinkPreview linkPreview;
    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    public BroadcastReceiver newsReceiver;

    /**
     * These views are assigned by WebNewsActivity_ViewBinding; the actions group is shown only
     * when no local post links to the news.
     */
    public LinearLayout mNewsActionsLinearLayout;
    public Button mOpenChatRoomButton;
    public ImageView mNotInterestedImageView;
    public ImageView mBookmarkImageView;

    /**
     * Preview card group, shown only when a local post for the news exists.
     */
    public LinearLayout mNewsPostLinearLayout;
    public EmojiTextView mNewsPostTitleTextView;
    public RelativeLayout mSinglePostChatWrapper;
    public RelativeLayout mChatThumbnail;
    public TextView mPostPreviewTextView;
    public TextView mPostPreviewLine2TextView;
    public TextView mPostPreviewLine3TextView;

    /**
     * Object id of the first matching local post, recorded each time onUrlChanged shows the
     * preview card.
     */
    public String linkedPostId = null;
    /**
     * Becomes true only after a bookmark requested with a follow-up succeeds; the bookmark button
     * passes its negation, so the toast appears on the first such success only.
     */
    public boolean bookmarked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is required: without it, or without a cached News for it, there is nothing to
        // show, so the activity closes before any receiver is registered.
        String newsId = getIntent().getStringExtra("newsId");
        if (TextUtils.isEmpty(newsId)) {
            finish(); // Cannot be handled
            return;
        }

        news = FriendRequestCache.getInstance().get(newsId);
        if (news == null) {
            finish(); // Cannot be handled
            return;
        }

        // Track open
        int presenterType = this.getIntent().getIntExtra("presenterType", 0);
        // presenterType defaults to 0 and selectedKey to "latest"; both are only passed to
        // analytics.
        String selectedKey = this.getIntent().getStringExtra("selectedKey");
        if (selectedKey == null) {
            selectedKey = "latest";
        }
        // Asks the cloud function to mark the news read only when the object says it is unread;
        // the callback is built from the current user id and the news id.
        if (!news.getBoolean("readByCurrentUser")) {
            String currentUserId = AppUser.getCurrentUserId();
            ParseCloud.callFunctionInBackground("markNewsAsRead", java.util.Collections.singletonMap("newsId", newsId), new CircleLoadCallback(currentUserId, newsId));
        }

        // Exactly one open event is logged, checked in order: bookmarked first, then not
        // interested, otherwise unmarked; a news item carrying both flags counts as bookmarked.
        if (news.isCurrentUserWantToChat()) {
            AnalyticsTracker.trackOpenWantToChatNews(presenterType, selectedKey, newsId);
        } else if (news.isCurrentUserNotInterested()) {
            AnalyticsTracker.trackOpenNotInterestedNews(presenterType, selectedKey, newsId);
        } else {
            AnalyticsTracker.trackOpenUnmarkedNews(presenterType, selectedKey, newsId);
        }
        // Logs only the number of friends who marked this news.
        AnalyticsTracker.trackOpenNewsWantToChatFriends(news.getWantToChatFriendIds().size());

        // These three broadcasts can change what onUrlChanged shows: the news itself, a newly
        // created post, or a deleted local post.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCOneNewsDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidCreateNewPostNotification));
        intentFilter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));

        // Creates the receiver only if none exists yet, handing it this activity.
        if (newsReceiver == null) {
            newsReceiver = new WebNewsReceiver(this);
        }
        // Registered with the local broadcast manager, so only broadcasts sent in-process through
        // it, such as the one createChatFromNews sends, reach it.
        LocalBroadcastManager.getInstance(WebNewsActivity.this).registerReceiver(newsReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver stops holding this activity once
        // it is destroyed.
        LocalBroadcastManager.getInstance(WebNewsActivity.this).unregisterReceiver(newsReceiver);
    }

    @Override
    public void onUrlChanged(String url) {
        // The overlay applies only to the page the activity opened with; navigating anywhere else
        // hides both groups in the else branch.
        if (matchesStartUrl(url)) {
            // Local posts tied to this news id; an empty result selects the action bar, otherwise
            // the first post is previewed.
            List<LocalPost> posts = LocalPost.findByNewsId(news.getObjectId());
            if (posts.isEmpty()) {
                // No chat room yet
                mNewsPostLinearLayout.setVisibility(View.GONE);

                // Backgrounds are reapplied on every call; corner radii are 12 for the bar and 6
                // for the button.
                ViewUtils.setRoundedBackground(mNewsActionsLinearLayout, R.color.DEEP_BLUE_COLOR_2E4C6A, 12f);
                ViewUtils.setRoundedBackground(mOpenChatRoomButton, R.color.WHITE_COLOR_FFFFFF, 6f);

                // Syncs the icon with the current want-to-chat flag before listeners are attached.
                updateBookmarkIcon();

                // Not-interested sheet offers two server actions and cancel. Each disables the
                // buttons while the request runs, re-enables them and refreshes the icon on
                // completion, and closes the activity with a toast only if the task did not fail.
                mNotInterestedImageView.setOnClickListener(view -> {
                    ActionSheet actionSheet = new ActionSheet(WebNewsActivity.this, getString(R.string._News_NotInterestedTitle), getWindow());
                    actionSheet.addItem(getString(R.string._News_NotInterestedShowLess), view1 -> {
                        setNewsButtonsEnabled(false);
                        News.markNewsAsNotInterested(news.getObjectId()).continueWith(task -> {
                            setNewsButtonsEnabled(true);
                            updateBookmarkIcon();
                            if (task.isFaulted()) {
                                return null;
                            }
                            AppUtils.showLongToastResId(R.string._News_NotInterestedToast);
                            WebNewsActivity.this.finish();
                            return null;
                        });
                        // Track
                        AnalyticsTracker.trackMarkNewsNotInterested("news_web_view", news.isCurrentUserWantToChat());
                        actionSheet.dismiss();
                    });
                    // Title is formatted with the source name, and the mute request sends both the
                    // news id and that name.
                    actionSheet.addItem(String.format(getString(R.string._News_NotInterestedMuteSource), news.getSourceName()), view1 -> {
                        setNewsButtonsEnabled(false);
                        News.muteNewsSource(news.getObjectId(), news.getSourceName()).continueWith(task -> {
                            setNewsButtonsEnabled(true);
                            updateBookmarkIcon();
                            if (task.isFaulted()) {
                                return null;
                            }
                            AppUtils.showLongToastResId(R.string._News_NotInterestedToast);
                            WebNewsActivity.this.finish();
                            return null;
                        });
                        // Track
                        AnalyticsTracker.trackMuteNewsSource("news_web_view", news.isCurrentUserWantToChat());
                        actionSheet.dismiss();
                    });
                    actionSheet.addItem(getString(R.string._Cancel), view1 -> actionSheet.dismiss());
                    actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                    // Track
                    AnalyticsTracker.trackTapNotInterestedNews("news_web_view", news.getObjectId());
                });
                // Open-chat sheet: the friends choice posts right away, the circles choice goes
                // through the picker first.
                mOpenChatRoomButton.setOnClickListener(view -> {
                    ActionSheet actionSheet = new ActionSheet(WebNewsActivity.this, getString(R.string._News_WhoToChatTitle), getWindow());
                    actionSheet.addItem(getString(R.string._News_WhoToChatFriends), view1 -> {
                        // Both choices bookmark the news first if it is not already; clearing
                        // selectedCircles makes createChatFromNews build a post without circles.
                        bookmarkIfNotBookmarked();
                        selectedCircles.clear();
                        createChatFromNews();
                        // Track
                        AnalyticsTracker.trackTapCreateNewsChatWithFriends("news_web_view", news.getObjectId());
                        actionSheet.dismiss();
                    });
                    // The circles choice appears only when the cached user has joined at least one
                    // circle.
                    if (CachedUser.getCurrentUser().getCachedJoinedCircleIds().size() > 0) {
                        actionSheet.addItem(getString(R.string._News_WhoToChatCircles), view1 -> {
                            bookmarkIfNotBookmarked();
                            Intent intent = new Intent(WebNewsActivity.this, SelectPostCirclesActivity.class);
                            // Preselects the circles currently held; postAfterSelection asks the
                            // picker to send it back so onActivityResult starts the post.
                            intent.putStringArrayListExtra("circleIds", new ArrayList<>(AppUtils.getCircleObjectIds(selectedCircles)));
                            intent.putExtra("hasIncludedUsers", false);
                            intent.putExtra("hasInvitedUsers", false);
                            intent.putExtra("showCirclesOnly", false);
                            intent.putExtra("postAfterSelection", true);
                            startActivityForResult(intent, kSelectCirclesRequestCode);
                            // Track
                            AnalyticsTracker.trackTapCreateNewsChatWithCircles("news_web_view", news.getObjectId());
                            actionSheet.dismiss();
                        });
                    }
                    actionSheet.addItem(getString(R.string._Cancel), view1 -> actionSheet.dismiss());
                    actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                    // Track
                    AnalyticsTracker.trackTapCreateNewsChat("news_web_view", news.getObjectId());
                });
                // Toggles the bookmark: if already marked, removes the mark with no toast;
                // otherwise calls bookmarkNews, which shows a toast only on the first successful
                // bookmark.
                mBookmarkImageView.setOnClickListener(view -> {
                    if (news.isCurrentUserWantToChat()) {
                        // Cancel
                        setNewsButtonsEnabled(false);
                        News.markNewsWantToChat(news.getObjectId(), false).continueWith(task -> {
                            setNewsButtonsEnabled(true);
                            updateBookmarkIcon();
                            return null;
                        });
                        // Track
                        AnalyticsTracker.trackUnmarkNewsWantToChat("news_web_view");
                    } else {
                        // Confirm
                        bookmarkNews(!bookmarked);
                        // Track
                        AnalyticsTracker.trackMarkNewsWantToChat("news_web_view", news.isCurrentUserNotInterested());
                    }
                });
                mNewsActionsLinearLayout.setVisibility(View.VISIBLE);
            } else {
                // Chat room exists
                mNewsActionsLinearLayout.setVisibility(View.GONE);

                // Only the first matching post is shown even when several exist.
                LocalPost post = posts.get(0);
                linkedPostId = post.getObjectId();

                ViewUtils.setRoundedBackground(mNewsPostLinearLayout, R.color.VELVILIO_YELLOW_FFC800, 12f);
                ViewUtils.setRoundedBackground(mSinglePostChatWrapper, R.color.WHITE_COLOR_FFFFFF, 6f);

                // The title depends on two checks: whether the poster is the current user and
                // whether post.isReported(); for other posters the display name, falling back to
                // the _Someone string, is formatted into it.
                if (AppUtils.isValidObject(post.getPoster()) && post.getPoster().getObjectId().equals(AppUser.getCurrentUserId())) {
                    if (post.isReported()) {
                        mNewsPostTitleTextView.setText(R.string._News_WantToChatPostCreatedAsNewsChatByCurrentUserTitle);
                    } else {
                        mNewsPostTitleTextView.setText(R.string._News_WantToChatPostCreatedByCurrentUserTitle);
                    }
                } else {
                    String sourceName = AppUtils.getDisplayName(post.getPoster(), null, R.string._Someone);
                    if (post.isReported()) {
                        mNewsPostTitleTextView.setText(String.format(getResources().getString(R.string._News_WantToChatPostCreatedAsNewsChatTitle), sourceName));
                    } else {
                        mNewsPostTitleTextView.setText(String.format(getResources().getString(R.string._News_WantToChatPostCreatedTitle), sourceName));
                    }
                }

                // Texts chosen for the preview lines are collected here and passed to the
                // thumbnail builder, so the preview texts must be set before the thumbnail.
                ArrayList<String> displayedPostTextsForThumbnail = new ArrayList<>();
                AppUtils.setPostPreviewTexts(getResources(), mPostPreviewTextView, mPostPreviewLine2TextView, mPostPreviewLine3TextView, post, displayedPostTextsForThumbnail);
                AppUtils.setChatThumbnail(getResources(), mChatThumbnail, post, displayedPostTextsForThumbnail, R.color.SILVER_COLOR_EFEFF4);
                // Opens the post only when it is valid and not anonymous; otherwise the tap does
                // nothing.
                mNewsPostLinearLayout.setOnClickListener(view -> {
                    if (AppUtils.isValidPost(post) && !post.isAnonymous()) {
                        AppUtils.startActivityWithString(WebNewsActivity.this, SinglePostActivity.class, "postId", post.getObjectId());
                        // Track
                        AnalyticsTracker.trackTapViewPostOfNews("news_web_view", news.getObjectId());
                    }
                });

                mSinglePostChatWrapper.setVisibility(View.VISIBLE);
                mNewsPostLinearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Hide newsActionsLinearLayout
            mNewsActionsLinearLayout.setVisibility(View.GONE);
            mNewsPostLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void createPost() {
        // Uses the news-specific composer only on the start page; any other page falls back to the
        // inherited createPost.
        if (mWebView.getUrl() != null && matchesStartUrl(mWebView.getUrl())) {

            // Composing a post counts as wanting to chat, so the news is bookmarked without a
            // toast if needed.
            bookmarkIfNotBookmarked();

            Intent intent = new Intent(this, CreatePostActivity.class);
            intent.putExtra("linkURLStringFromWebView", news.getURLString());
            // Prefers the news title and uses the page title only when that is empty.
            intent.putExtra("linkTitleFromWebView", !TextUtils.isEmpty(news.getTitle()) ? news.getTitle() : getPageTitle());

            // A Realm for the current user is opened just to check for a saved draft and closed
            // before the composer starts; ignoreDraft is true when a valid managed draft exists.
            Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
            // Friends who marked this news are passed as invitees only if there are any.
            if (!news.getWantToChatFriendIds().isEmpty()) {
                intent.putStringArrayListExtra("invitedUserIds", new ArrayList<>(news.getWantToChatFriendIds()));
            }
            intent.putExtra("newsId", news.getObjectId());
            intent.putExtra("ignoreDraft", ParseCloud.isManagedValid(PostDraft.findCurrentDraft(realm)));
            realm.close(); // No longer needed
            startActivity(intent);
            // Track
            AnalyticsTracker.trackLaunchCreatePostComposer(80);
        } else {
            super.createPost();
        }
    }

    public final void createChatFromNews() {
        // Non-cancelable wait view; dismissed once the local records are written or on a save
        // error.
        WaitView waitView = new WaitView(WebNewsActivity.this, R.string._WaitView_PreparingChat, false);
        waitView.show();

        if (linkPreview == null) {
            linkPreview = new LinkPreview(news.getURLString(), news.getTitle(), news.getThumbnailURLString(), 60);
        }
        // The post carries the current user as poster, one link from the preview, the news id and
        // source name, and is marked not private.
        Post post = ParseObject.create(Post.class);
        AppUser currentUser = AppUser.getCurrentUser();
        post.put("poster", currentUser);
        List<Link> links = new ArrayList<>();
        links.add(Link.createLink(linkPreview.imageUrl, linkPreview.url, linkPreview.getDisplayTitle()));
        post.put("links", links);
        // With circles, the language code comes from getIcon of the last circle whose value is
        // non-empty, defaulting to "en"; e.g. circles with values "fr" then "" give "fr". Without
        // circles, the news languageFilterCode is copied when present.
        if (!selectedCircles.isEmpty()) {
            List<Circle> realCircles = new ArrayList<>();
            String languageCode = "en";
            for (app.model2.Circle circle : selectedCircles) {
                if (!TextUtils.isEmpty(circle.getIcon())) {
                    languageCode = circle.getIcon();
                }
                // Circles already of the Parse Circle type are used as they are; others become
                // pointers by object id.
                Circle realCircle = circle instanceof Circle ? (Circle) circle : ParseObject.createWithoutData(Circle.class, circle.getObjectId());
                realCircles.add(realCircle);
            }
            post.put("circles", realCircles);
            post.setLanguageFilterCode(languageCode);
        } else {
            if (news.getString("languageFilterCode") != null) {
                post.setLanguageFilterCode(news.getString("languageFilterCode"));
            }
        }
        post.setPrivate(false);
        String newsId = news.getObjectId();
        post.put("newsId", newsId);
        String newsSourceName = news.getSourceName();
        post.put("newsSourceName", newsSourceName);
        // Runs after the server save; e is null on success.
        post.saveInBackground(e -> {
            if (e == null) {
                AnalyticsTracker.trackPostCreated(true);

                // Writes a Chat for the post id and its LocalPost in a background Realm
                // transaction; the second lambda runs once that write succeeds.
                VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
                    Chat chat = Chat.findOrCreateByChatId(realm, post.getObjectId(), 1);
                    chat.setLastActivityAt(post.getCreatedAt());
                    chat.setContent(LocalPost.createOrUpdate(realm, post));
                }, () -> {
                    // Announces the new post through the local broadcast manager, which this
                    // activity's own receiver also listens for, then broadcasts the chat records
                    // update.
                    Intent chatRecordCreationIntent = new Intent(VelvilioApp.instance.getString(R.string.KCCurrentUserDidCreateNewPostNotification));
                    chatRecordCreationIntent.putExtra("postId", post.getObjectId());
                    LocalBroadcastManager.getInstance(WebNewsActivity.this).sendBroadcast(chatRecordCreationIntent);
                    ParseCloud.broadcastLocalById(R.string.KCLocalChatRecordsDidCreateOrUpdateNotification);
                    waitView.dismiss();

                    // Refresh brings the app Realm up to the version written by the async
                    // transaction, so findById can see the new post.
                    VelvilioApp.instance.getRealm().refresh();

                    LocalPost createdPost = LocalPost.findById(VelvilioApp.instance.getRealm(), post.getObjectId());
                    // Opens the chat room and closes this screen only if the stored post is valid;
                    // otherwise the user stays here.
                    if (AppUtils.isValidPost(createdPost)) {
                        AppUtils.startActivityWithString(WebNewsActivity.this, ChatRoomActivity.class, "postId", post.getObjectId());
                        WebNewsActivity.this.finish();
                    }
                });

                String currentPostId = post.getObjectId();
                // When the first link has no description, the preview title is resolved; if the
                // resolved display title is a network URL it is sent to updateLinkThumbnail for
                // this post.
                if (TextUtils.isEmpty(post.getLinkList().get(0).getDescription())) {
                    if (linkPreview != null) {
                        linkPreview.ensureTitle().continueWith(task -> {
                            if (!task.isFaulted()) {
                                if (URLUtil.isNetworkUrl(linkPreview.getDisplayTitle())) {
                                    Post.updateLinkThumbnail(currentPostId, linkPreview.getDisplayTitle());
                                }
                            }
                            return null;
                        });
                    }
                }

                String postId = post.getObjectId();

                // Invites go to friends who marked this news, filtered by scope. Example: marked
                // {a,b,c}, no circles, contacts {b,c,d} gives {b,c}. With exactly one circle, chat
                // ids and friend ids are removed and the rest intersected with that circle's tags;
                // with two or more circles the list is left unchanged.
                if (!CollectionUtils.isEmpty(news.getWantToChatFriendIds())) {
                    List<String> invitedMinusModeratorIds = new ArrayList<>(news.getWantToChatFriendIds());
                    if (!selectedCircles.isEmpty()) {
                        if (selectedCircles.size() == 1) {
                            invitedMinusModeratorIds.removeAll(CachedUser.getCurrentUser().getChatIdList());
                            invitedMinusModeratorIds.removeAll(CachedUser.getCurrentUser().getFriendIdList());
                            invitedMinusModeratorIds = AppUtils.intersect(invitedMinusModeratorIds, selectedCircles.get(0).getTags());
                        }
                    } else {
                        invitedMinusModeratorIds = AppUtils.intersect(invitedMinusModeratorIds, CachedUser.getCurrentUser().getContactIds());
                    }
                    // No invite call when filtering leaves nobody.
                    if (!invitedMinusModeratorIds.isEmpty()) {
                        ChatInvitation.sendChatInvites(postId, invitedMinusModeratorIds);
                    }
                }

                // Cleared after every successful save so a later post starts without circles.
                selectedCircles.clear();
            } else {
                // On failure the wait view is closed and an alert built from the error is shown;
                // selectedCircles is kept.
                waitView.dismiss();
                ParseError parseError = new ParseError(WebNewsActivity.this, e, true);
                AppUtils.showAlertDialog(WebNewsActivity.this, parseError.getErrorStringRes());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the circle picker is handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == kSelectCirclesRequestCode) {
                List<String> circleIds = data.getStringArrayListExtra("circleIds");
                // Ids are mapped through AppUtils.getCircleById and replace the field wholesale;
                // an empty or missing list yields no circles, so the post would go without
                // circles.
                List<app.model2.Circle> selectedCircles = new ArrayList<>();
                if (!CollectionUtils.isEmpty(circleIds)) {
                    for (String circleId : circleIds) {
                        selectedCircles.add(AppUtils.getCircleById(circleId, null));
                    }
                }
                this.selectedCircles = selectedCircles;
                // Posts immediately only when the picker returns postAfterSelection as true.
                boolean postAfterSelection = data.getBooleanExtra("postAfterSelection", false);
                if (postAfterSelection) {
                    createChatFromNews();
                }
            }
        }
    }

    /**
     * Static entry points take the activity explicitly and redraw the overlay only when the change
     * concerns the news being shown.
     */
    public static void notifyNewsChanged(WebNewsActivity activity, String newsId) {
        activity.refreshIfSameNews(newsId);
    }

    public static void notifyPostChanged(WebNewsActivity activity, String postId) {
        // Redraws only if the web view has a URL, the news is loaded, and the stored post is valid
        // with a location equal to the news object id.
        if (activity.mWebView != null && activity.mWebView.getUrl() != null) {
            if (activity.news != null) {
                LocalPost updatedPost = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);
                if (AppUtils.isValidPost(updatedPost) && !TextUtils.isEmpty(updatedPost.getLocation()) && updatedPost.getLocation().equals(activity.news.getObjectId())) {
                    activity.onUrlChanged(activity.mWebView.getUrl());
                }
            }
        }
    }

    /**
     * Only the not-interested and bookmark icons are toggled; the open-chat button stays enabled.
     */
    public final void setNewsButtonsEnabled(boolean enabled) {
        ViewUtils.setEnabledWithAlpha(mNotInterestedImageView, enabled);
        ViewUtils.setEnabledWithAlpha(mBookmarkImageView, enabled);
    }

    /**
     * Always sets the mark to true; followUp controls the toast and the bookmarked flag, both
     * applied only if the request did not fail. Buttons are disabled for the request and the icon
     * refreshed afterwards.
     */
    public final void bookmarkNews(boolean followUp) {
        setNewsButtonsEnabled(false);
        News.markNewsWantToChat(news.getObjectId(), true).continueWith(task -> {
            setNewsButtonsEnabled(true);
            updateBookmarkIcon();
            if (followUp && !task.isFaulted()) {
                AppUtils.showLongToastResId(R.string._News_BookmarkedToast);
                bookmarked = true;
            }
            return null;
        });
    }

    public final void bookmarkIfNotBookmarked() {
        // Checks the news flag, not the bookmarked field, and bookmarks without a toast; tracked
        // with a distinct source label.
        if (!news.isCurrentUserWantToChat()) {
            bookmarkNews(false);
            // Track
            AnalyticsTracker.trackMarkNewsWantToChat("news_web_view_assumed", news.isCurrentUserNotInterested());
        }
    }

    public final void updateBookmarkIcon() {
        // The icon follows the News flag rather than the local bookmarked field.
        mBookmarkImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), news.isCurrentUserWantToChat() ? R.drawable.news_bookmarked : R.drawable.news_bookmark, null));
    }

    public final void refreshIfSameNews(String newsId) {
        // Ignores empty ids, a missing URL or news, and ids of other news; otherwise rebuilds the
        // overlay for the current URL.
        if (!TextUtils.isEmpty(newsId) && mWebView != null && mWebView.getUrl() != null && news != null && newsId.equals(news.getObjectId())) {
            onUrlChanged(mWebView.getUrl());
        }
    }

    /**
     * Builds the intent read by onCreate and the inherited web activity: url, newsId, title and
     * mobile flag always, thumbnail only when non-empty, plus presenterType and selectedKey for
     * tracking.
     */
    public static void startWebNewsActivity(Context context, News news, int presenterType, String selectedKey) {
        Intent intent = new Intent(context, WebNewsActivity.class);
        intent.putExtra("url", news.getURLString());
        intent.putExtra("newsId", news.getObjectId());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("originalMobile", news.getBoolean("mobile"));
        if (!TextUtils.isEmpty(news.getThumbnailURLString())) {
            intent.putExtra("thumbnailURLString", news.getThumbnailURLString());
        }
        intent.putExtra("presenterType", presenterType);
        intent.putExtra("selectedKey", selectedKey);
        context.startActivity(intent);
    }

}
