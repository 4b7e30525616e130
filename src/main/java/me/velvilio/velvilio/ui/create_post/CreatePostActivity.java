/*
 * Lets the user compose a post from text, a YouTube or stored video, pictures, links, a poll,
 * hashtags, a language and an audience of friends or circles, with optional included and invited
 * users. onCreate fills the shared fields from the saved Realm draft, or, when there is none, from
 * intent extras (a shared link, an existing post to repost or an existing poll), then wires the
 * views. Sub-screens are opened with startActivityForResult; onActivityResult writes their answers
 * into the fields and calls the refresh methods, which only read state and redraw. Posting runs
 * onOptionsItemSelected, checkLanguageThenPost, postWithAudienceCheck and submitPost, which
 * uploads local pictures, saves a Parse Post, caches it in Realm and broadcasts. The draft is
 * written on pause and deleted after a post or a discard.
 */
package me.velvilio.velvilio.ui.create_post;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.segment.analytics.Properties;

import org.apache.commons.collections4.CollectionUtils;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.upload.ImageUploader;
import app.realm.migration.ViewUtils;
import app.wechat.share.WeChatManager;
import app.model2.Circle;
import app.model2.Titled;
import app.model2.User;
import app.language.Language;
import app.chat.message.LinkPreview;
import app.chat.invite.AppUser;
import app.chat.invite.ChatInvitation;
import app.chat.invite.Link;
import app.chat.invite.News;
import app.chat.invite.Poll;
import app.core.main.data.parse.Post;
import app.data.realm.CachedUser;
import app.parse.cache.FriendRequestCache;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import app.core.main.model.realm.PostDraft;
import app.data.realm.PostItem;
import app.posts.create.CreatePostPlayerListener;
import app.posts.create.CreatePostReceiver;
import app.core.main.ui.createpost.WordsTextWatcher;
import app.createpost.links.ReorderableLinkAdapter;
import app.createpost.pictures.ReorderablePictureAdapter;
import app.ui.base.BaseActivity;
import app.news.list.ItemCallback;
import app.news.list.NewsItemDecoration;
import app.news.list.reorder.ReorderableItemTouchCallback;
import app.ui.base.popups.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.create_post.poll.CreatePollActivity;
import me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.CirclePostHashtagsFullEditorActivity;
import me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.UserPostHashtagsFullEditorActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.AddLinksAlertDialog;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity;

public class CreatePostActivity extends BaseActivity.ToolbarActivity implements ItemCallback {
    /**
     * Passed as the last constructor argument of every LinkPreview this class creates, whether the
     * link is typed in, shared from a web view, restored from a draft or copied from an existing
     * post.
     */
    public static final Integer DEFAULT_LINK_VALUE = 60;

    public final List<String> mPictureUrls = new ArrayList<>();
    /**
     * Links in display order, shared by reference with mLinksAdapter.links. saveDraft has three
     * fixed slots: it writes the first two, and the third only when the list holds exactly three
     * entries.
     */
    public final List<LinkPreview> mLinks = new ArrayList<>();

    /**
     * Id of a news item from the shared-link extras or the draft; submitPost attaches it to the
     * post only when that news item is found in FriendRequestCache and its URL equals one of
     * mLinks' URLs, ignoring case.
     */
    public String mNewsId;

    /**
     * Circles to post into; an empty list means a friends post. Many methods branch on size 0, 1
     * or more: included and invited users are only kept with at most one circle, and several rows
     * are disabled with two or more.
     */
    public List<Circle> mCircles = new ArrayList<>();
    /**
     * User ids the post is limited to; empty means the whole audience (all friends, or all circle
     * members). submitPost removes ids found in the current user's getChatIdList and
     * getFriendIdList and marks the post private only if some ids remain.
     */
    public List<String> mIncludedUserIds = new ArrayList<>();
    /**
     * Ids that receive chat invitations after a successful post. restoreInvitedUsers and the
     * result handlers keep it inside mIncludedUserIds when that list is non-empty, otherwise
     * inside the circle's getTags ids or the user's contact ids.
     */
    public List<String> mInvitedUserIds = new ArrayList<>();
    /**
     * Replaced wholesale by the hashtag editor's result; stored in the draft joined by tab
     * characters and read through CollectionUtils.isEmpty.
     */
    public List<String> mHashtags = new ArrayList<>();
    /**
     * Post language for friends posts; stays null when the user has several language codes and no
     * default filter, which makes checkLanguageThenPost open the picker. Circle posts use
     * mCircleLanguage instead.
     */
    public Language mLanguage;
    /**
     * Set by updateCircleLanguage from the selected circles and reset to null by clearCircles;
     * submitPost uses its code as the language filter of a circle post.
     */
    public Language mCircleLanguage;

    /**
     * Post being reposted, looked up from the "existingPostId" extra; after a successful save
     * submitPost calls Post.updateLockAndHidden on its object id.
     */
    public LocalPost mExistingPost = null;
    /**
     * Poll being cloned, looked up from the "existingPollId" extra; its question and options fill
     * the poll fields and its id is sent with the success event.
     */
    public app.data.realm.Post mExistingPoll = null;

    /**
     * YouTube links go into mYouTubeUrl, any other video URL here; a non-empty value in
     * mYouTubeUrl, this field or mVideoStorageUrl counts as an attached video in
     * refreshPostButtonState and disables adding another.
     */
    public String mVideoUrl;
    public String mVideoStorageUrl;
    public String mVideoUploadId;

    /**
     * An empty or null question means "no poll" for most checks; submitPost and openPollEditor
     * additionally require mPollOptions to be non-empty.
     */
    public String mPollQuestion;
    /**
     * Stays null until a poll is restored or edited; refreshPollSection iterates it whenever
     * mPollQuestion is non-empty, so the two are set together everywhere in this class.
     */
    public List<String> mPollOptions;
    public boolean mPollAllowsMultipleSelection;
    public boolean mPollIsAnonymous;

    /**
     * True once an audience has been chosen, friends or circles; a circle post is mPostToFriends
     * with a non-empty mCircles. While false, tapping Post shows a sheet asking where to post, and
     * the audience rows are drawn with both boxes empty.
     */
    public boolean mPostToFriends;
    /**
     * Sent along in the created-post broadcast; after a successful post its negation is stored in
     * shared preferences, so the next post opened without a draft starts with the same choice.
     */
    public boolean mShareToWeChat;

    /**
     * Turned off by cleanUpTempFiles and by the save-draft button so that onPause, which runs as
     * the screen finishes, does not write a draft that was just deleted or just saved.
     */
    public boolean mShouldSaveDraftOnPause = true;
    /**
     * Read from the "ignoreDraft" extra; when true no draft is loaded, hasDraftContent returns
     * false so nothing is saved on pause, and temp files and the stored draft are left untouched
     * on cancel or after posting.
     */
    public boolean mIgnoreDraft = false;

    /**
     * Created once and registered in onCreate for four update actions through
     * LocalBroadcastManager; unregistered in onDestroy.
     */
    public BroadcastReceiver mUpdateReceiver;
    public WaitView mWaitView;
    /**
     * Null until onCreateOptionsMenu runs, so refreshPostButtonState checks it; onCancelRequested
     * reads its enabled state as "the post has content".
     */
    public MenuItem mPostMenuItem;

    public ReorderablePictureAdapter mPicturesAdapter;
    public ReorderableLinkAdapter mLinksAdapter;

    public EmojiTextView mLanguageFilterTextView;

    public YouTubePlayerView mYouTubePlayerView;

    /**
     * Only cleared in this class; when non-null, updateVideoPlayer pauses it before dropping the
     * reference.
     */
    public YouTubePlayer mYouTubePlayer;
    public String mYouTubeUrl;

    public EditText mWordsEditText;

    public RecyclerView mPicturesRecyclerView;

    public ImageButton mDeleteVideoImageButton;
    public ImageButton mAddVideoImageButton;
    public ImageButton mAddPicturesImageButton;
    public ImageButton mAddLinksImageButton;

    public RecyclerView mLinksRecyclerView;

    public ImageView mPollIconImageView;
    public TextView mPollTitleTextView;

    public LinearLayout mPollSectionLinearLayout;
    public EmojiTextView mPollQuestionTextView;

    public ImageButton mDeletePollImageButton;
    public ImageButton mEditPollImageButton;
    public ImageButton mAddPollImageButton;

    public ImageView mPostToFriendsCheckbox;
    public LinearLayout mPostToFriendsWrapper;
    public ImageView mPostToFriendsAllFriendsCheckbox;
    public LinearLayout mPostToFriendsAllFriendsWrapper;
    public ImageView mPostToFriendsSelectedFriendsCheckbox;
    public LinearLayout mPostToFriendsSelectedFriendsWrapper;

    public ImageView mPostToCirclesCheckbox;
    public LinearLayout mPostToCirclesWrapper;
    public ImageView mPostToCirclesAllMembersCheckbox;
    public LinearLayout mPostToCirclesAllMembersWrapper;
    public ImageView mPostToCirclesSelectedMembersCheckbox;
    public LinearLayout mPostToCirclesSelectedMembersWrapper;

    public LinearLayout mInviteUsersWrapper;
    public TextView mInviteUsersTextView;
    public EmojiTextView mSelectedCirclesTextView;
    public EmojiTextView mSelectedIncludedFriendsTextView;
    public EmojiTextView mSelectedIncludedMembersTextView;
    public EmojiTextView mSelectedInvitedUsersTextView;

    // Title shown in the toolbar, opens the circle picker when clicked
    public TextView mTitleTextView;

    public EmojiTextView mHashtagsTextView;

    public ImageView mToggleShareToWeChatImageView;

    /**
     * Syncs the add, delete and edit buttons with the current attachments and returns whether
     * there is anything to post: non-blank text, a video, at least one picture, at least one link
     * or a poll question. The result also enables the Post menu item once it exists. Example:
     * blank text plus one picture shows the picture row and returns true; blank text and no
     * attachments returns false. It is called after content changes and as the gate in
     * onOptionsItemSelected.
     */
    public final boolean refreshPostButtonState() {
        boolean can = !TextUtils.isEmpty(mWordsEditText.getText().toString().trim());

        // The video block runs only when both video buttons are present; a video counts toward the
        // result only inside this block.
        if (mAddVideoImageButton != null && mDeleteVideoImageButton != null) {
            if (TextUtils.isEmpty(mYouTubeUrl) && TextUtils.isEmpty(mVideoUrl) && TextUtils.isEmpty(mVideoStorageUrl)) {
                ViewUtils.setEnabledWithAlpha(mAddVideoImageButton, true);
                ViewUtils.setEnabledWithAlpha(mDeleteVideoImageButton, false);
            } else {
                ViewUtils.setEnabledWithAlpha(mAddVideoImageButton, false);
                ViewUtils.setEnabledWithAlpha(mDeleteVideoImageButton, true);
                can = true;
            }
        }

        // Add-pictures stays enabled while the count is below the KCMaxImagesPerPost resource; if
        // that limit were 9, the ninth picture disables the button.
        if (mPictureUrls.size() < getResources().getInteger(R.integer.KCMaxImagesPerPost)) {
            ViewUtils.setEnabledWithAlpha(mAddPicturesImageButton, true);
        } else {
            ViewUtils.setEnabledWithAlpha(mAddPicturesImageButton, false);
        }

        if (mPictureUrls.isEmpty()) {
            mPicturesRecyclerView.setVisibility(View.GONE);
        } else {
            mPicturesRecyclerView.setVisibility(View.VISIBLE);
            can = true;
        }

        // Same rule for links against KCMaxLinksPerPost; the links list is hidden when empty and
        // makes the post postable otherwise.
        if (mLinks.size() < getResources().getInteger(R.integer.KCMaxLinksPerPost)) {
            ViewUtils.setEnabledWithAlpha(mAddLinksImageButton, true);
        } else {
            ViewUtils.setEnabledWithAlpha(mAddLinksImageButton, false);
        }

        if (mLinks.isEmpty()) {
            mLinksRecyclerView.setVisibility(View.GONE);
        } else {
            mLinksRecyclerView.setVisibility(View.VISIBLE);
            can = true;
        }

        // With no poll only the add button is enabled; with a poll only delete and edit are, and
        // the icon and title switch to the anonymous variants when the poll is anonymous.
        if (TextUtils.isEmpty(mPollQuestion)) {
            mPollIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.polls_icon_reverse, null));
            mPollTitleTextView.setText(R.string._CreatePost_Poll);
            ViewUtils.setEnabledWithAlpha(mAddPollImageButton, true);
            ViewUtils.setEnabledWithAlpha(mDeletePollImageButton, false);
            ViewUtils.setEnabledWithAlpha(mEditPollImageButton, false);
        } else {
            mPollIconImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), mPollIsAnonymous ? R.drawable.polls_icon_anonymous_reverse : R.drawable.polls_icon_reverse, null));
            mPollTitleTextView.setText(mPollIsAnonymous ? R.string._CreatePost_AnonymousPoll : R.string._CreatePost_Poll);
            ViewUtils.setEnabledWithAlpha(mAddPollImageButton, false);
            ViewUtils.setEnabledWithAlpha(mDeletePollImageButton, true);
            ViewUtils.setEnabledWithAlpha(mEditPollImageButton, true);
            can = true;
        }

        // The menu item is created after onCreate, so the first calls return the state without
        // touching it; onCreateOptionsMenu calls this again.
        if (mPostMenuItem != null) {
            mPostMenuItem.setEnabled(can);
        }

        return can;
    }

    /**
     * Rebuilds the poll preview from scratch: all option rows are removed and one inflated row per
     * option is added, so repeated calls never duplicate rows. Rows are inflated with the section
     * layout as parent for layout params but attached to the options wrapper.
     */
    public final void refreshPollSection() {
        if (TextUtils.isEmpty(mPollQuestion)) {
            mPollSectionLinearLayout.setVisibility(View.GONE);

        } else {
            mPollQuestionTextView.setText(mPollQuestion);

            LinearLayout pollOptionsWrapperLinearLayout = findViewById(R.id.pollOptionsWrapperLinearLayout);
            pollOptionsWrapperLinearLayout.removeAllViews();

            for (String option : mPollOptions) {
                View singlePollOptionView = LayoutInflater.from(this).inflate(R.layout.create_post_single_poll_option, mPollSectionLinearLayout, false);
                TextView pollOptionTextView = singlePollOptionView.findViewById(R.id.singlePollOptionTextView);
                pollOptionTextView.setText(option);
                pollOptionsWrapperLinearLayout.addView(singlePollOptionView);
            }

            mPollSectionLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ItemCallback hook; whatever item it reports, it only re-evaluates the attachment controls
     * and the Post button.
     */
    @Override
    public void onItemSelected(Object item) {
        refreshPostButtonState();
    }

    /**
     * Shows the embedded player only for a YouTube URL; a stored video URL alone leaves the player
     * hidden. Each call with a URL initializes the view again and adds a new
     * CreatePostPlayerListener to the player it hands back.
     */
    public final void updateVideoPlayer() {
        if (!TextUtils.isEmpty(mYouTubeUrl)) {
            mYouTubePlayerView.initialize(initializedYouTubePlayer ->
                    initializedYouTubePlayer.addListener(new CreatePostPlayerListener(this, initializedYouTubePlayer)),
                    true);

            // Hide the fullscreen button
            mYouTubePlayerView.getPlayerUIController().showFullscreenButton(false);

            mYouTubePlayerView.setVisibility(View.VISIBLE);

        } else {
            if (mYouTubePlayer != null) {
                mYouTubePlayer.pause();
                mYouTubePlayer = null;
            }

            mYouTubePlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * Toolbar title. With circles, the first non-empty circle name (or "?" if none has one) is
     * formatted into the single- or multi-circle string and drawn in yellow; without circles it
     * shows the post-to-friends or default title in white, depending on mPostToFriends.
     * mTitleTextView must already exist, which onCreate ensures before its first call.
     */
    public final void updateCirclesTitle() {
        int nCircles = mCircles.size();
        if (nCircles > 0) {
            String circleNameToShow = "?";
            for (Circle c: mCircles) {
                if (!TextUtils.isEmpty(c.getName())) {
                    circleNameToShow = c.getName();
                    break;
                }
            }
            mTitleTextView.setText(String.format(getString(nCircles == 1 ? R.string._CreatePost_SingleCircleTitle : R.string._CreatePost_MultiCirclesTitle), circleNameToShow));
            mTitleTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.VELVILIO_YELLOW_FFC800, null));


        } else {
            mTitleTextView.setText(mPostToFriends ? R.string._CreatePost_PostToFriends : R.string._CreatePost_DefaultPageTitle);
            mTitleTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.WHITE_COLOR_FFFFFF, null));
        }
    }

    /**
     * Redraws the audience section from mPostToFriends, mCircles, mIncludedUserIds and
     * mInvitedUserIds. Three layouts result: no audience chosen (both top boxes empty, invite row
     * disabled), friends (friends box checked with all/selected friends rows), or circles (circles
     * box checked with the circle names and all/selected members rows). It only reads state, so
     * callers change the fields first and then call it.
     */
    public final void refreshAudienceCheckboxes() {
        if (mPostToFriends) {
            // In both modes an empty included list checks the "all" row and hides the name list; a
            // non-empty one checks the "selected" row and lists the names through joinUserNames.
            if (mCircles.isEmpty()) {
                // mPostToFriendsWrapper
                mPostToFriendsCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_single_selected_16, null));
                mPostToCirclesCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));

                // mPostToFriendsAllFriendsWrapper & mPostToFriendsSelectedFriendsWrapper
                if (mIncludedUserIds.isEmpty()) {
                    mPostToFriendsAllFriendsCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_single_selected_16, null));
                    mPostToFriendsSelectedFriendsCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));
                    mSelectedIncludedFriendsTextView.setVisibility(View.GONE);
                } else {
                    mPostToFriendsAllFriendsCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));
                    mPostToFriendsSelectedFriendsCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_single_selected_16, null));
                    mSelectedIncludedFriendsTextView.setText(joinUserNames(mIncludedUserIds));
                    mSelectedIncludedFriendsTextView.setVisibility(View.VISIBLE);
                }
                mPostToFriendsAllFriendsWrapper.setVisibility(View.VISIBLE);
                mPostToFriendsSelectedFriendsWrapper.setVisibility(View.VISIBLE);

                // mSelectedCirclesTextView & mPostToCirclesAllMembersWrapper & mPostToCirclesSelectedMembersWrapper
                mSelectedCirclesTextView.setVisibility(View.GONE);
                
                mPostToCirclesAllMembersWrapper.setVisibility(View.GONE);
                mPostToCirclesSelectedMembersWrapper.setVisibility(View.GONE);
                mSelectedIncludedMembersTextView.setVisibility(View.GONE);

                // mInviteUsersWrapper & mInviteUsersTextView
                mInviteUsersWrapper.setAlpha(1.f);
                mInviteUsersWrapper.setEnabled(true);
                mInviteUsersTextView.setText(R.string._CreatePost_InviteFriends);


            } else {
                // mPostToFriendsWrapper
                mPostToFriendsCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));
                mPostToCirclesCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_single_selected_16, null));

                // mPostToCirclesAllMembersWrapper & mPostToCirclesSelectedMembersWrapper
                if (mIncludedUserIds.isEmpty()) {
                    mPostToCirclesAllMembersCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_single_selected_16, null));
                    mPostToCirclesSelectedMembersCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));
                    mSelectedIncludedMembersTextView.setVisibility(View.GONE);
                } else {
                    mPostToCirclesAllMembersCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));
                    mPostToCirclesSelectedMembersCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_single_selected_16, null));
                    mSelectedIncludedMembersTextView.setText(joinUserNames(mIncludedUserIds));
                    mSelectedIncludedMembersTextView.setVisibility(View.VISIBLE);
                }

                // mSelectedCirclesTextView
                StringBuilder sb = new StringBuilder();
                // Circle names are joined with ", ", skipping the separator after the entry whose
                // object id equals the last circle's; a circle that is not loaded or has no name
                // shows "?". Example: circles A and B give "A, B".
                for (Circle c : mCircles) {
                    sb.append(AppUtils.isCircleLoaded(c) && !TextUtils.isEmpty(c.getName()) ? c.getName() : "?");
                    if (!c.getObjectId().equals(mCircles.get(mCircles.size() - 1).getObjectId())) {
                        sb.append(", ");
                    }
                }
                mSelectedCirclesTextView.setText(sb.toString());

                // Choosing members or inviting users is only offered with a single circle; with
                // two or more both rows are dimmed to 0.25 alpha and disabled.
                if (mCircles.size() <= 1) {
                    mPostToCirclesSelectedMembersWrapper.setAlpha(1.f);
                    mPostToCirclesSelectedMembersWrapper.setEnabled(true);
                    
                    mInviteUsersWrapper.setAlpha(1.f);
                    mInviteUsersWrapper.setEnabled(true);

                } else {
                    mPostToCirclesSelectedMembersWrapper.setAlpha(0.25f);
                    mPostToCirclesSelectedMembersWrapper.setEnabled(false);

                    mInviteUsersWrapper.setAlpha(0.25f);
                    mInviteUsersWrapper.setEnabled(false);
                }

                // mPostToFriendsAllFriendsWrapper & mPostToFriendsSelectedFriendsWrapper
                mPostToFriendsAllFriendsWrapper.setVisibility(View.GONE);
                mPostToFriendsSelectedFriendsWrapper.setVisibility(View.GONE);
                mSelectedIncludedFriendsTextView.setVisibility(View.GONE);

                // mSelectedCirclesTextView & mPostToCirclesAllMembersWrapper & mPostToCirclesSelectedMembersWrapper
                mSelectedCirclesTextView.setVisibility(View.VISIBLE);
                mPostToCirclesAllMembersWrapper.setVisibility(View.VISIBLE);
                mPostToCirclesSelectedMembersWrapper.setVisibility(View.VISIBLE);

                // mInviteUsersWrapper
                mInviteUsersTextView.setText(R.string._CreatePost_InviteMembers);
            }

            // The invitee names line appears under either friends or circles whenever invitees
            // exist.
            if (mInvitedUserIds.isEmpty()) {
                mSelectedInvitedUsersTextView.setVisibility(View.GONE);
            } else {
                mSelectedInvitedUsersTextView.setText(joinUserNames(mInvitedUserIds));
                mSelectedInvitedUsersTextView.setVisibility(View.VISIBLE);
            }

        } else {
            // mPostToFriendsWrapper & mPostToCirclesWrapper
            mPostToFriendsCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));
            mPostToCirclesCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check_box_16, null));

            // mPostToFriendsAllFriendsWrapper & mPostToFriendsSelectedFriendsWrapper
            mPostToFriendsAllFriendsWrapper.setVisibility(View.GONE);
            
            mPostToFriendsSelectedFriendsWrapper.setVisibility(View.GONE);
            mSelectedIncludedFriendsTextView.setVisibility(View.GONE);

            // mSelectedCirclesTextView
            mSelectedCirclesTextView.setVisibility(View.GONE);
            
            // mPostToCirclesAllMembersWrapper & mPostToCirclesSelectedMembersWrapper
            mPostToCirclesAllMembersWrapper.setVisibility(View.GONE);
            
            mPostToCirclesSelectedMembersWrapper.setVisibility(View.GONE);
            mSelectedIncludedMembersTextView.setVisibility(View.GONE);

            // mSelectedInvitedUsersTextView & mInviteUsersWrapper & mInviteUsersTextView
            mSelectedInvitedUsersTextView.setVisibility(View.GONE);

            mInviteUsersWrapper.setAlpha(0.25f);
            mInviteUsersWrapper.setEnabled(false);
            mInviteUsersTextView.setText(R.string._CreatePost_InviteUsers);
        }
    }

    /**
     * Binds views after setContentView, wires listeners, then fills the state from a draft or the
     * intent before the first redraw; the order matters because the adapters, the poll section and
     * the audience rows read the fields filled in between.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        ButterKnife.bind(this);

        // The toolbar's navigation button goes through the same cancel path as the back key.
        initToolbarWithListener(v -> onCancelRequested());

        // The language label opens the picker only for friends posts; with circles the circle
        // language applies and tapping does nothing.
        mLanguageFilterTextView.setOnClickListener(v -> {
            if (mCircles.isEmpty()) {
                openLanguagePicker(false);
            }
        });

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) { // No video on API 16, hide the video related views
            findViewById(R.id.videoHeaderWrapperView).setVisibility(View.GONE);
            findViewById(R.id.youTubePlayerWrapperView).setVisibility(View.GONE);

        } else {
            // The confirmation uses the YouTube-specific message when no stored video URL exists;
            // confirming clears all four video fields at once before the player and buttons are
            // redrawn.
            mDeleteVideoImageButton.setOnClickListener(v -> AppUtils.showConfirmDialog(this,
                    TextUtils.isEmpty(mVideoUrl) && TextUtils.isEmpty(mVideoStorageUrl) ? R.string._CreatePost_DeleteVideoConfirmationForYouTube : R.string._CreatePost_DeleteVideoConfirmation,
                    R.string._Delete, R.string._CreatePost_KeepVideo,
                    (dialog, which) -> {
                        mYouTubeUrl = mVideoUrl = mVideoStorageUrl = mVideoUploadId = null;

                        updateVideoPlayer();
                        refreshPostButtonState();
                    }
            ));

            mAddVideoImageButton.setOnClickListener(v -> {
                AddLinksAlertDialog promptDialog = new AddLinksAlertDialog(this, R.string._AddLinks_PromptForYouTube);
                View.OnClickListener linkClickListener = v1 -> {
                    promptDialog.dismiss();

                    String url = promptDialog.mEditText.getText().toString();
                    // A link is accepted only when it is a YouTube URL and an id can be extracted
                    // from it; otherwise an alert is shown and any current video stays.
                    if (AppUtils.isYoutubeUrl(url) && !TextUtils.isEmpty(AppUtils.extractYoutubeId(url))) {
                        mYouTubeUrl = url;

                        updateVideoPlayer();
                        refreshPostButtonState();

                    } else {
                        AppUtils.showAlertDialog(this, R.string._CreatePost_InvalidYouTubeLink);
                    }
                };
                promptDialog.mOKButton.setOnClickListener(linkClickListener);
                promptDialog.show();
            });
        }

        // The picker is limited to the remaining slots: with a limit of 9 and 4 pictures, 9 - 4 =
        // 5 more may be chosen.
        mAddPicturesImageButton.setOnClickListener(v ->
                ImagePickerActivity.startImagePickerWithLimit(this, getResources().getInteger(R.integer.KCMaxImagesPerPost) - mPictureUrls.size(), false, false));

        mPicturesAdapter = new ReorderablePictureAdapter(this);
        mPicturesRecyclerView.setHasFixedSize(true);
        mPicturesRecyclerView.setAdapter(mPicturesAdapter);
        mPicturesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mPicturesRecyclerView.addItemDecoration(new NewsItemDecoration.HorizontalSpacingDecoration(8.f));
        // Pictures are laid out horizontally and reordered by dragging through ItemTouchHelper;
        // the links list below uses the same callback class with a different last flag.
        ItemTouchHelper.Callback picturesReorderingCallback = new ReorderableItemTouchCallback(mPicturesAdapter, true, false, true);
        ItemTouchHelper picturesReorderingTouchHelper = new ItemTouchHelper(picturesReorderingCallback);
        picturesReorderingTouchHelper.attachToRecyclerView(mPicturesRecyclerView);

        mAddLinksImageButton.setOnClickListener(v -> {
            AddLinksAlertDialog promptDialog = new AddLinksAlertDialog(this, R.string._AddLinks_Prompt);
            View.OnClickListener linkClickListener = v1 -> {
                promptDialog.dismiss();

                String url = promptDialog.mEditText.getText().toString();
                // Input is added only if it matches Patterns.WEB_URL; anything else is dropped
                // without a message. The adapter count is set before refreshData, and the metadata
                // fetch then updates the preview later on the UI thread.
                if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
                    LinkPreview newLink = new LinkPreview(url, DEFAULT_LINK_VALUE);
                    mLinks.add(newLink);
                    mLinksAdapter.itemCount = mLinks.size();
                    mLinksAdapter.refreshData();
                    refreshLinkThumbnail(newLink);
                }

                // Refresh whether or not the URL was valid
                refreshPostButtonState();
            };
            promptDialog.mOKButton.setOnClickListener(linkClickListener);
            promptDialog.show();
        });

        mLinksAdapter = new ReorderableLinkAdapter(this);
        mLinksRecyclerView.setHasFixedSize(true);
        mLinksRecyclerView.setAdapter(mLinksAdapter);
        mLinksRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ItemTouchHelper.Callback linksReorderingCallback = new ReorderableItemTouchCallback(mLinksAdapter, true, false, false);
        ItemTouchHelper linksReorderingTouchHelper = new ItemTouchHelper(linksReorderingCallback);
        linksReorderingTouchHelper.attachToRecyclerView(mLinksRecyclerView);

        // The keyboard is closed first so the confirmation dialog is not covered; confirming
        // empties the question, which the poll checks read as "no poll", and clears the options in
        // place.
        mDeletePollImageButton.setOnClickListener(v -> {
           ViewUtils.hideKeyboard(mWordsEditText);
           mWordsEditText.clearFocus();
           AppUtils.showConfirmDialog(this, R.string._CreatePost_DeletePollConfirmation, R.string._Delete, R.string._CreatePost_KeepPoll,
                   (dialog, which) -> {
                       mPollQuestion = "";
                       mPollOptions.clear();
                       mPollAllowsMultipleSelection = mPollIsAnonymous = false;

                       refreshPollSection();
                       refreshPostButtonState();
                   }
                );
        });

        mEditPollImageButton.setOnClickListener(v -> openPollEditor());
        mAddPollImageButton.setOnClickListener(v -> openPollEditor());

        // Captured once for the language checks in the restore branches below.
        final CachedUser currentUser = CachedUser.getCurrentUser();

        // Loading draft
        mIgnoreDraft = getIntent().getBooleanExtra("ignoreDraft", false);

        // With "ignoreDraft" no lookup happens; an existing valid draft takes precedence over
        // every intent extra, including circleIds and a shared link.
        PostDraft draft = !mIgnoreDraft ? PostDraft.findCurrentDraft(VelvilioApp.instance.getRealm()) : null;
        if (ParseCloud.isManagedValid(draft)) { // Has draft
            mCircles.clear();

            // Draft lists are stored as delimited text: circle and user ids joined with ":",
            // pictures and poll options with "\n", hashtags with "\t"; these separators must match
            // the joins in saveDraft.
            List<String> circleIds = !TextUtils.isEmpty(draft.getCircleIdsText()) ? new ArrayList<>(Arrays.asList(draft.getCircleIdsText().split(":"))) : new ArrayList<>();
            addCirclesByIds(circleIds);
            
            if (!TextUtils.isEmpty(draft.getWords())) {
                mWordsEditText.setText(draft.getWords());
            }

            // YouTube links are kept apart from other video URLs
            String videoUrl = draft.getVideoUrl();
            if (!TextUtils.isEmpty(videoUrl)) {
                if (AppUtils.isYoutubeUrl(videoUrl)) {
                    mYouTubeUrl = videoUrl;
                } else {
                    mVideoUrl = videoUrl;
                }
            }

            mVideoStorageUrl = draft.getVideoStorageUrl();
            mVideoUploadId = draft.getVideoUploadId();

            if (!TextUtils.isEmpty(draft.getPictureUrlsText())) {
                List<String> urls = !TextUtils.isEmpty(draft.getPictureUrlsText()) ? new ArrayList<>(Arrays.asList(draft.getPictureUrlsText().split("\n"))) : new ArrayList<>();
                for (String url : urls) {
                    if (!url.startsWith("http") && !url.startsWith("content://") && !new File(AppUtils.resolveFilePath(url)).exists()) {
                        continue; // Skip local pictures that no longer exist
                    }

                    mPictureUrls.add(url);
                }
            }

            // Links come back from three fixed slots, each read only if the slot before it had a
            // URL; a local thumbnail path whose file is gone becomes null.
            if (!TextUtils.isEmpty(draft.getLinkSourceUrl())) {
                String thumbnail = draft.getLinkThumbnailUrl();
                if (!TextUtils.isEmpty(thumbnail) && !thumbnail.startsWith("http") && !new File(AppUtils.resolveFilePath(thumbnail)).exists()) { // The thumbnail may have been removed
                    thumbnail = null;
                }
                mLinks.add(new LinkPreview(draft.getLinkSourceUrl(), draft.getLinkTitle(), thumbnail, DEFAULT_LINK_VALUE));

                if (!TextUtils.isEmpty(draft.getLink2Url())) {
                    thumbnail = draft.getLink2Thumbnail();
                    if (!TextUtils.isEmpty(thumbnail) && !thumbnail.startsWith("http") && !new File(AppUtils.resolveFilePath(thumbnail)).exists()) {
                        thumbnail = null;
                    }
                    mLinks.add(new LinkPreview(draft.getLink2Url(), draft.getLink2Title(), thumbnail, DEFAULT_LINK_VALUE));

                    if (!TextUtils.isEmpty(draft.getLink3Url())) {
                        thumbnail = draft.getLink3Thumbnail();
                        if (!TextUtils.isEmpty(thumbnail) && !thumbnail.startsWith("http") && !new File(AppUtils.resolveFilePath(thumbnail)).exists()) {
                            thumbnail = null;
                        }
                        mLinks.add(new LinkPreview(draft.getLink3Url(), draft.getLink3Title(), thumbnail, DEFAULT_LINK_VALUE));
                    }
                }
            }

            if (!TextUtils.isEmpty(draft.getPollQuestion())) {
                mPollQuestion = draft.getPollQuestion();
                mPollOptions = !TextUtils.isEmpty(draft.getPollOptionsText()) ? new ArrayList<>(Arrays.asList(draft.getPollOptionsText().split("\n"))) : new ArrayList<>();
                mPollAllowsMultipleSelection = draft.isPollAllowsMultipleSelection();
                mPollIsAnonymous = draft.isPollAnonymous();
            }

            if (!TextUtils.isEmpty(draft.getHashtagsText())) {
                mHashtags = !TextUtils.isEmpty(draft.getHashtagsText()) ? new ArrayList<>(Arrays.asList(draft.getHashtagsText().split("\t"))) : new ArrayList<>();
            }

            // Sanity check for language
            if (!TextUtils.isEmpty(draft.getLanguageCode()) && currentUser.getLanguageCodes().contains(draft.getLanguageCode())) {
                // The saved language is kept only if the user still has that code; otherwise it
                // stays null and the default selection after this block applies.
                mLanguage = new Language(draft.getLanguageCode());
            }

            // Included users are restored before invited users because restoreInvitedUsers
            // intersects with mIncludedUserIds; circles are already added, so both lists are
            // filtered against the single circle or the contacts.
            List<String> included = !TextUtils.isEmpty(draft.getIncludedUserIdsText()) ? new ArrayList<>(Arrays.asList(draft.getIncludedUserIdsText().split(":"))) : new ArrayList<>();
            restoreIncludedUsers(included);

            List<String> invited = !TextUtils.isEmpty(draft.getInvitedUserIdsText()) ? new ArrayList<>(Arrays.asList(draft.getInvitedUserIdsText().split(":"))) : new ArrayList<>();
            restoreInvitedUsers(invited);

            mNewsId = draft.getNewsId();

            // Sharing to WeChat is restored only while WeChat is installed.
            mShareToWeChat = draft.isShareToWeChat() && WeChatManager.isInstalled();
            mPostToFriends = draft.isPostToFriends();

        } else { // No draft, check if there is a shared link, post, or poll
            // Without a draft, circles come from the "circleIds" extra; a null or empty list adds
            // none.
            List<String> draftCircleIds = getIntent().getStringArrayListExtra("circleIds");
            addCirclesByIds(draftCircleIds);

            // A link shared in from a web view. The title extra is stored in imageUrl; a thumbnail
            // extra that is a network URL goes into fetchedTitle and any other value into title;
            // without one the metadata is fetched and the list refreshed on the UI thread unless
            // the fetch faulted.
            String url = getIntent().getStringExtra("linkURLStringFromWebView");
            if (!TextUtils.isEmpty(url)) {
                String title = getIntent().getStringExtra("linkTitleFromWebView");
                String firstLinkImage = getIntent().getStringExtra("linkThumbnailURLStringFromWebView");
                LinkPreview newLink = new LinkPreview(url, DEFAULT_LINK_VALUE);
                newLink.imageUrl = title;
                if (!TextUtils.isEmpty(firstLinkImage)) {
                    if (URLUtil.isNetworkUrl(firstLinkImage)) {
                        newLink.fetchedTitle = firstLinkImage;
                    } else {
                        newLink.title = firstLinkImage;
                    }

                } else {
                    newLink.fetchMetadata().continueWith(t -> {
                        if (!t.isFaulted()) {
                            mLinksAdapter.refreshData();
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                }
                mLinks.add(newLink);
                mLinksAdapter.itemCount = mLinks.size();

                // Invitees from this extra are taken as given, without the filtering
                // restoreInvitedUsers applies.
                if (getIntent().getStringArrayListExtra("invitedUserIds") != null) {
                    mInvitedUserIds = getIntent().getStringArrayListExtra("invitedUserIds");
                }

                mNewsId = getIntent().getStringExtra("newsId");

            } else {
                // An existing poll and an existing post may both be given. A loaded poll inside
                // the existing post replaces the separately given poll as the one restored below,
                // while mExistingPoll keeps the given value for the success event.
                final String existingPollId = getIntent().getStringExtra("existingPollId");
                if (!TextUtils.isEmpty(existingPollId)) {
                    mExistingPoll = app.data.realm.Post.findById(VelvilioApp.instance.getRealm(), existingPollId);
                }
                app.data.realm.Post existingPoll = mExistingPoll;

                final String existingPostId = getIntent().getStringExtra("existingPostId");
                if (!TextUtils.isEmpty(existingPostId)) {
                    // Restoring from an existing post
                    mExistingPost = LocalPost.findById(VelvilioApp.instance.getRealm(), existingPostId);
                    if (AppUtils.isPostLoaded(mExistingPost)) {
                        // Set audience restrictions
                        mPostToFriends = true;
                        // A repost marks the audience as chosen and takes over the original post's
                        // circles, text, video, pictures, links, hashtags, language and user
                        // lists.
                        addCirclesByIds(mExistingPost.getCircleIds());

                        // Set post text
                        if (!TextUtils.isEmpty(mExistingPost.getWords())) {
                            mWordsEditText.setText(mExistingPost.getWords());
                        }

                        String uploadedUrl = mExistingPost.getVideoUrl();
                        if (!TextUtils.isEmpty(uploadedUrl)) {
                            if (AppUtils.isYoutubeUrl(uploadedUrl)) {
                                mYouTubeUrl = uploadedUrl;
                            } else {
                                mVideoUrl = uploadedUrl;
                            }
                        }
                        mVideoUploadId = mExistingPost.getVideoUploadId();

                        if (!TextUtils.isEmpty(mExistingPost.getImageUrlsText())) {
                            mPictureUrls.addAll(mExistingPost.getImageUrls());
                        }

                        if (mExistingPost.getLinkCount() > 0) {
                            for (Titled link : mExistingPost.getAttachmentItems()) {
                                mLinks.add(new LinkPreview(link.getURLString(), link.getTitle(), link.getThumbnailURLString(), DEFAULT_LINK_VALUE));
                            }
                        }

                        if (AppUtils.isPollLoaded(mExistingPost.getPoll())) {
                            existingPoll = (app.data.realm.Post) mExistingPost.getPoll();
                        }

                        if (!TextUtils.isEmpty(mExistingPost.getHashtagsText())) {
                            mHashtags = mExistingPost.getHashtags();
                        }

                        // Sanity check for language
                        if (!TextUtils.isEmpty(mExistingPost.getLanguageCode()) && currentUser.getLanguageCodes().contains(mExistingPost.getLanguageCode())) {
                            mLanguage = new Language(mExistingPost.getLanguageCode());
                        }

                        List<String> included = mExistingPost.getIncludedUserIds();
                        restoreIncludedUsers(included);

                        List<String> invited = mExistingPost.getInvitedUserIds();
                        restoreInvitedUsers(invited);
                    }
                }

                // Restore poll either from poll or from post
                if (AppUtils.isPollLoaded(existingPoll)) {
                    // Set poll
                    mPollQuestion = existingPoll.getQuestion();
                    // Only the option texts are kept; the poll is recreated from them in
                    // submitPost.
                    mPollOptions = new ArrayList<>();
                    for (PostItem postItem : existingPoll.getOptions()) {
                        mPollOptions.add(postItem.getText());
                    }
                    mPollAllowsMultipleSelection = existingPoll.getAllowMultipleSelection();
                    mPollIsAnonymous = existingPoll.getIsAnonymous();
                }
            }

            // With no draft, WeChat sharing starts on unless the last successful post turned it
            // off, and only while WeChat is installed.
            mShareToWeChat = !getSharedPreferences("DefaultPreferences", MODE_PRIVATE).getBoolean("DisableShareToWeChatSettingWhenCreatingPosts", false) && WeChatManager.isInstalled();
            // The audience counts as chosen if it already was, if circles or invitees are present,
            // or if the user's cached joined circle ids are empty.
            mPostToFriends = mPostToFriends || !mCircles.isEmpty() || !mInvitedUserIds.isEmpty() || CachedUser.getCurrentUser().getCachedJoinedCircleIds().isEmpty();
        }

        // Fallback language: the user's default filter code, else their only language code.
        // Example: codes ["en", "fr"] with no default leave it null, so checkLanguageThenPost will
        // ask before posting.
        if (mLanguage == null) {
            String languageCode = !TextUtils.isEmpty(currentUser.getDefaultLanguageFilterCode()) ? currentUser.getDefaultLanguageFilterCode() : currentUser.getLanguageCodes().size() == 1 ? currentUser.getLanguageCodes().get(0) : null;
            mLanguage = !TextUtils.isEmpty(languageCode) ? new Language(languageCode) : null;
        }

        // The circle language must be derived before updateLanguageFilter and
        // updateAudienceSummary read it.
        if (!mCircles.isEmpty()) {
            updateCircleLanguage();
        }

        updateLanguageFilter();
        updateAudienceSummary();

        // Limit the maximum length
        List<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(mWordsEditText.getFilters()));
        // The length filter is appended to the filters already on the field rather than replacing
        // them, so those keep working.
        inputFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxWordsLength)));
        InputFilter[] newFilterArray = new InputFilter[inputFilters.size()];
        inputFilters.toArray(newFilterArray);
        mWordsEditText.setFilters(newFilterArray);

        mWordsEditText.addTextChangedListener(new WordsTextWatcher(this));

        ViewUtils.setRoundedBackground(findViewById(R.id.hashtagsHorizontalScrollView), R.color.SILVER_COLOR_EFEFF4, 6.f);
        updateHashtagsText();

        updateVideoPlayer();

        // The adapters get the same list objects, and their counts, only now that the draft or
        // intent content has been added.
        mPicturesAdapter.pictures = mPictureUrls;
        mPicturesAdapter.itemCount = mPicturesAdapter.pictures.size();

        mLinksAdapter.links = mLinks;
        mLinksAdapter.itemCount = mLinksAdapter.links.size();

        refreshPollSection();
        refreshPostButtonState();

        // Switching to friends clears the circles. With included users a confirmation comes first,
        // since they are dropped; with only invitees the confirmation warns that they are
        // re-filtered against the contacts. Nothing happens when friends is already the audience.
        mPostToFriendsWrapper.setOnClickListener(v -> {
            if (!mPostToFriends || !mCircles.isEmpty()) {
                mPostToFriends = true;

                if (!mIncludedUserIds.isEmpty()) {
                    AppUtils.showConfirmDialog(this, R.string._CreatePost_WhereToPostChangeWithIncludedUsers, R.string._CreatePost_WhereToPostChangeProceed, R.string._Cancel, (dialog, which) -> {
                        clearCircles();
                        mIncludedUserIds.clear();
                        restoreInvitedUsers(mInvitedUserIds);
                    });

                } else if (!mInvitedUserIds.isEmpty()) {
                    AppUtils.showConfirmDialog(this, R.string._CreatePost_WhereToPostChangeWithInvitedUsers, R.string._CreatePost_WhereToPostChangeProceed, R.string._Cancel, (dialog, which) -> {
                        clearCircles();
                        restoreInvitedUsers(mInvitedUserIds);
                    });

                } else {
                    clearCircles();
                    restoreInvitedUsers(mInvitedUserIds);
                }
            }
        });

        // Choosing all friends empties the included list; if it is already empty nothing is
        // redrawn.
        mPostToFriendsAllFriendsWrapper.setOnClickListener(v -> {
            if (!mIncludedUserIds.isEmpty()) {
                mIncludedUserIds.clear();

                refreshAudienceCheckboxes();
                updateAudienceSummary();
            }
        });
        mPostToFriendsSelectedFriendsWrapper.setOnClickListener(v -> openIncludeUsers());

        // Opens the circle picker in circles-only mode without posting afterwards; the result
        // arrives as request 25.
        mPostToCirclesWrapper.setOnClickListener(v -> openCirclesPicker(false, true));
        mPostToCirclesAllMembersWrapper.setOnClickListener(v -> {
            if (!mIncludedUserIds.isEmpty()) {
                mIncludedUserIds.clear();

                refreshAudienceCheckboxes();
                updateAudienceSummary();
            }
        });
        mPostToCirclesSelectedMembersWrapper.setOnClickListener(v -> openIncludeUsers());

        // The invite screen receives the circle ids (only for circle posts), the current invitees
        // and the included users, and returns the new invitees as request 18.
        mInviteUsersWrapper.setOnClickListener(v -> {
            Intent intent = new Intent(this, InviteUsersActivity.class);

            if (!mCircles.isEmpty()) {
                ArrayList<String> circleIds = new ArrayList<>(AppUtils.getCircleObjectIds(mCircles));
                intent.putStringArrayListExtra("circleIds", circleIds);
            }

            ArrayList<String> existing = new ArrayList<>(mInvitedUserIds);
            intent.putStringArrayListExtra("selectedUserIds", existing);

            ArrayList<String> included = new ArrayList<>(mIncludedUserIds);
            intent.putStringArrayListExtra("includedUserIds", included);

            startActivityForResult(intent, 18);
        });

        refreshAudienceCheckboxes();

        // The default title is blanked and a custom title view with a drop-down arrow is added to
        // the toolbar; tapping it opens the circle picker.
        setTitle2("");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        LinearLayout titleView = (LinearLayout) getLayoutInflater().inflate(R.layout.toolbar_title_view_with_drop_down_arrow, toolbar, false);
        toolbar.addView(titleView);

        mTitleTextView = titleView.findViewById(R.id.titleTextView);
        titleView.setOnClickListener(v -> openCirclesPicker(false, false));
        updateCirclesTitle();

        // Listens for current-user, friends, single-circle and left-circle updates; the receiver
        // is created only if not already set.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));

        updateFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        updateFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        updateFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));

        if (mUpdateReceiver == null) {
            mUpdateReceiver = new CreatePostReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, updateFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, so the Post item's enabled state is computed here for the first
        // time.
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        mPostMenuItem = menu.findItem(R.id.menuItemRight);
        mPostMenuItem.setTitle(getResources().getString(R.string._CreatePost_Post));

        refreshPostButtonState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            ViewUtils.hideKeyboard(mWordsEditText);
            mWordsEditText.clearFocus();

            // The text is trimmed and written back so surrounding whitespace is not posted and
            // whitespace-only text does not count as content.
            String words = mWordsEditText.getText().toString().trim();
            mWordsEditText.setText(words);

            // With content, an already chosen audience goes straight to the language check.
            // Otherwise a sheet offers friends (circles cleared, then posting continues) or
            // circles (picker opened with postAfterSelection, so request 25 resumes posting);
            // without content a toast is shown.
            if (refreshPostButtonState()) {
                if (mPostToFriends) {
                    checkLanguageThenPost();
                } else {
                    ActionSheet actionSheet = new ActionSheet(this, getString(R.string._CreatePost_WhereToPostPromptTitle), getWindow());
                    actionSheet.addItem(getString(R.string._CreatePost_WhereToPostFriends), v -> {
                        mPostToFriends = true;
                        clearCircles();
                        checkLanguageThenPost();
                        actionSheet.dismiss();
                    });
                    actionSheet.addItem(getString(R.string._CreatePost_WhereToPostCircles), v -> {
                        openCirclesPicker(true, false);
                        actionSheet.dismiss();
                    });
                    actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
                    actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                }
            } else {
                AppUtils.showToastResId(R.string._CreatePost_NothingToPost);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for the back key, so the default back handling does not
        // start; onCancelRequested decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancelRequested();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A draft is saved on every pause unless disabled or there is nothing worth saving.
        if (mShouldSaveDraftOnPause && hasDraftContent()) {
            saveDraft();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; the player view is released only if it was bound.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);

        if (mYouTubePlayerView != null) {
            mYouTubePlayerView.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10: // Finish selecting pictures
                    List<String> outputUrls = ImagePickerActivity.getOutputList(data);
                    // Chosen pictures are appended after the existing ones; the buttons are
                    // refreshed even when the picker returned nothing.
                    if (!CollectionUtils.isEmpty(outputUrls)) {
                        mPictureUrls.addAll(outputUrls);
                        mPicturesAdapter.itemCount = mPictureUrls.size();
                        mPicturesAdapter.refreshData();
                    }

                    refreshPostButtonState();
                    break;

                case 17: // Finish Selecting Included Users
                    // The included-user screen returns its selection under "selectedUserIds", the
                    // same key it was opened with.
                    mIncludedUserIds = data.getStringArrayListExtra("selectedUserIds");

                    // Invited users must stay within the included users
                    mInvitedUserIds = AppUtils.intersectLists(mInvitedUserIds, mIncludedUserIds);

                    refreshAudienceCheckboxes();
                    updateAudienceSummary();
                    break;

                case 18: // Finish Inviting Users
                    mInvitedUserIds = data.getStringArrayListExtra("selectedUserIds");

                    refreshAudienceCheckboxes();
                    break;

                case 25: // Finish Selecting Circles
                    // Returning from the circle picker marks the audience as chosen. The old and
                    // new circles are compared as sets before mCircles is replaced, so a reorder
                    // alone is no change; a change drops the included users and re-filters
                    // invitees. An empty selection switches to friends through clearCircles.
                    mPostToFriends = true;

                    List<String> selectedIds = data.getStringArrayListExtra("circleIds");
                    List<Circle> selected = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(selectedIds)) {
                        for (String id : selectedIds) {
                            selected.add(AppUtils.findCircleById(id, null));
                        }
                    }

                    boolean isCircledChanged = !(new HashSet<>(mCircles).equals(new HashSet<>(selected)));
                    if (!selected.isEmpty()) {
                        mCircles = selected;
                        updateCircleLanguage();

                        updateLanguageFilter();
                        updateCirclesTitle();
                        refreshAudienceCheckboxes();
                        updateAudienceSummary();

                    } else {
                        clearCircles();
                    }

                    if (isCircledChanged) {
                        mIncludedUserIds.clear();
                        restoreInvitedUsers(mInvitedUserIds);
                        updateAudienceSummary();
                    }

                    // When the picker was opened from the Post sheet, posting resumes here through
                    // the language check.
                    if (data.getBooleanExtra("postAfterSelection", false)) {
                        checkLanguageThenPost();
                    }
                    break;

                case 26: // Finish Selecting Poll
                    mPollQuestion = data.getStringExtra("pollQuestion");
                    mPollOptions = data.getStringArrayListExtra("pollOptionTexts");
                    mPollAllowsMultipleSelection = data.getBooleanExtra("pollAllowsMultipleSelection", false);
                    mPollIsAnonymous = data.getBooleanExtra("pollIsAnonymous", false);

                    refreshPollSection();
                    refreshPostButtonState();
                    break;

                case 31: // Finish Selecting Language
                    // postAfterSelection goes straight to the audience check, because a language
                    // has just been chosen.
                    String languageCode = data.getStringExtra("selectedLanguageCode");
                    mLanguage = new Language(languageCode);

                    updateLanguageFilter();
                    updateAudienceSummary();

                    if (data.getBooleanExtra("postAfterSelection", false)) {
                        postWithAudienceCheck();
                    }
                    break;
                    
                case 27: // Finish Editing Text
                    String text = data.getStringExtra("text");
                    mWordsEditText.setText(text);

                    refreshPostButtonState();
                    break;

                case 28: // Finish Editing Hashtags
                    mHashtags = data.getStringArrayListExtra("hashtags");
                    updateHashtagsText();
                    break;

            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the picker with no language applies the same fallback as onCreate: the
            // default filter code, else the only language code, else it stays null.
            switch (requestCode) {
                case 31: // Cancel Selecting Language
                    if (mLanguage == null) {
                        String languageCode = !TextUtils.isEmpty(CachedUser.getCurrentUser().getDefaultLanguageFilterCode()) ? CachedUser.getCurrentUser().getDefaultLanguageFilterCode() : CachedUser.getCurrentUser().getLanguageCodes().size() == 1 ? CachedUser.getCurrentUser().getLanguageCodes().get(0) : null;
                        mLanguage = languageCode != null ? new Language(languageCode) : null;

                        updateLanguageFilter();
                        updateAudienceSummary();
                    }
                    break;
            }
        }
    }

    /**
     * Leaves at once when nothing would be lost: the Post item is disabled and there are no
     * hashtags, included or invited users. Otherwise a dialog offers save-and-leave (only when
     * hasDraftContent is true), leave without draft, and stay. Leaving without a draft deletes
     * temp thumbnails and the stored draft unless ignoreDraft was set.
     */
    public final void onCancelRequested() {
        ViewUtils.hideKeyboard(mWordsEditText);
        mWordsEditText.clearFocus();

        if (!mPostMenuItem.isEnabled() && CollectionUtils.isEmpty(mHashtags) && mIncludedUserIds.isEmpty() && mInvitedUserIds.isEmpty()) { // No content, cancel directly
            if (!mIgnoreDraft) {
                cleanUpTempFiles();
            }

            AnalyticsTracker.trackEvent("Cancel Post", AnalyticsTracker.buildProperties(null, "No Content"));
            cancelAndFinish();

        } else { // Delete confirmation
            boolean showSaveDraftOption = hasDraftContent();

            int deleteConfirmationRes = showSaveDraftOption ? R.string._CreatePost_CancelPostConfirmationWithSaveDraft : R.string._CreatePost_CancelPostConfirmation;
            int deleteResponseRes = showSaveDraftOption ? R.string._CreatePost_CancelPostWithoutDraft : R.string._Leave;

            AlertDialog.Builder deleteConfirmationBuilder = new AlertDialog.Builder(this);
            deleteConfirmationBuilder.setMessage(deleteConfirmationRes);
            if (showSaveDraftOption) {
                deleteConfirmationBuilder.setPositiveButton(R.string._CreatePost_CancelPostAndSaveDraft, (dialog, which) -> {
                    // The pause save is disabled before saving here, so the draft is written once
                    // and not again when finishing pauses the screen.
                    mShouldSaveDraftOnPause = false;
                    saveDraft();
                    AnalyticsTracker.trackEvent("Cancel Post", AnalyticsTracker.buildProperties(null, "Save Draft"));
                    cancelAndFinish();
                });
            }
            final boolean finalShowSaveDraftOption = showSaveDraftOption;
            deleteConfirmationBuilder.setNegativeButton(deleteResponseRes, (dialog, which) -> {
                if (!mIgnoreDraft) {
                    cleanUpTempFiles();
                }

                // Discarding savable content is tracked with counts of words, pictures, links and
                // circles and flags for video and poll.
                if (finalShowSaveDraftOption) {
                    int contentLength = mWordsEditText.getText().toString().trim().length();
                    boolean hasVideo = !TextUtils.isEmpty(mYouTubeUrl) || !TextUtils.isEmpty(mVideoUrl) || !TextUtils.isEmpty(mVideoStorageUrl);
                    int pictureCount = mPictureUrls.size();
                    int linkCount = mLinks.size();
                    boolean hasPoll = !TextUtils.isEmpty(mPollQuestion);
                    int circleCount = mCircles.size();

                    Properties properties = AnalyticsTracker.buildProperties(null, "Discard Draft");
                    properties.putValue("Word Count", contentLength);
                    properties.putValue("Has Video", hasVideo);
                    properties.putValue("Number of Pictures", pictureCount);
                    properties.putValue("Number of Links", linkCount);
                    properties.putValue("Has Poll", hasPoll);
                    properties.putValue("Number of Circles", circleCount);

                    AnalyticsTracker.trackEvent("Cancel Post", properties);

                } else {
                    AnalyticsTracker.trackEvent("Cancel Post", AnalyticsTracker.buildProperties(null, "No Savable Content"));
                }

                cancelAndFinish();
            });
            deleteConfirmationBuilder.setNeutralButton(R.string._Stay, (dialog, which) -> {});
            deleteConfirmationBuilder.create().show();
        }
    }

    // Deletes the local link thumbnails and the saved draft
    public final void cleanUpTempFiles() {
        // Disables the pause save first, then in one Realm transaction deletes each link title
        // that is non-empty and not http-prefixed, resolved as a local file path, and removes the
        // current draft if there is one.
        mShouldSaveDraftOnPause = false;
        VelvilioApp.instance.getRealm().executeTransaction(realm -> {
            if (!mLinks.isEmpty()) {
                for (LinkPreview link : mLinks) {
                    String thumbnail = link.title;
                    if (!TextUtils.isEmpty(thumbnail) && !thumbnail.startsWith("http")) {
                        File tempFile = new File(AppUtils.resolveFilePath(thumbnail));
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                }
            }

            PostDraft draft = PostDraft.findCurrentDraft(realm);
            if (ParseCloud.isManagedValid(draft)) {
                draft.deleteFromRealm();
            }
        });
    }


    /**
     * Only non-blank text, a YouTube URL, pictures, links or a poll question make a draft worth
     * saving; a non-YouTube video, hashtags or audience settings alone do not, and ignoreDraft
     * turns it off entirely.
     */
    public final boolean hasDraftContent() {
        return !mIgnoreDraft &&
                (!TextUtils.isEmpty(mWordsEditText.getText().toString().trim()) ||
                        !TextUtils.isEmpty(mYouTubeUrl) ||
                        !mPictureUrls.isEmpty() ||
                        !mLinks.isEmpty() ||
                        !TextUtils.isEmpty(mPollQuestion));
    }

    /**
     * Upserts the single current draft, creating it keyed by the current user id when missing,
     * inside one Realm transaction. Every field is written, with null or false for absent values,
     * so nothing from an older draft survives.
     */
    public final void saveDraft() {
        List<String> circleIds = AppUtils.getCircleObjectIds(mCircles);

        String words = mWordsEditText.getText().toString().trim();

        String languageCode;
        // A language is saved only for friends posts by users with several language codes who
        // chose one; otherwise null is saved and onCreate recomputes the default.
        if (mCircles.isEmpty() && CachedUser.getCurrentUser().getLanguageCodes().size() != 1 && mLanguage != null) {
            languageCode = mLanguage.code;
        } else {
            languageCode = null;
        }

        VelvilioApp.instance.getRealm().executeTransaction(realm -> {
            PostDraft draft = PostDraft.findCurrentDraft(realm);
            if (!ParseCloud.isManagedValid(draft)) {
                draft = realm.createObject(PostDraft.class, AppUser.getCurrentUserId());
            }

            draft.setCircleIds(circleIds);
            draft.setWords(words);

            // A YouTube URL takes the single video slot ahead of mVideoUrl; onCreate tells them
            // apart again with AppUtils.isYoutubeUrl.
            if (!TextUtils.isEmpty(mYouTubeUrl)) {
                draft.setVideoUrl(mYouTubeUrl);
            } else if (!TextUtils.isEmpty(mVideoUrl)) {
                draft.setVideoUrl(mVideoUrl);
            } else {
                draft.setVideoUrl(null);
            }
            draft.setVideoStorageUrl(mVideoStorageUrl);
            draft.setVideoUploadId(mVideoUploadId);

            draft.setPictureUrlsText(!CollectionUtils.isEmpty(mPictureUrls) ? TextUtils.join("\n", mPictureUrls) : null);

            // Clear all link slots before filling the used ones
            draft.setLinkSourceUrl(null);
            draft.setLinkTitle(null);
            draft.setLinkThumbnailUrl(null);
            draft.setLink2Url(null);
            draft.setLink2Title(null);
            draft.setLink2Thumbnail(null);
            draft.setLink3Url(null);
            draft.setLink3Title(null);
            draft.setLink3Thumbnail(null);
            // Slot order is list order; each slot gets the link's url, its imageUrl as title and
            // its getDisplayTitle() as thumbnail, and onCreate reads them back into the same
            // constructor positions.
            if (!mLinks.isEmpty()) {
                LinkPreview link1 = mLinks.get(0);
                draft.setLinkSourceUrl(link1.url);
                draft.setLinkTitle(link1.imageUrl);
                draft.setLinkThumbnailUrl(link1.getDisplayTitle());
                if (mLinks.size() >= 2) {
                    LinkPreview link2 = mLinks.get(1);
                    draft.setLink2Url(link2.url);
                    draft.setLink2Title(link2.imageUrl);
                    draft.setLink2Thumbnail(link2.getDisplayTitle());
                    // The third slot is filled only when the list holds exactly three links.
                    if (mLinks.size() == 3) {
                        LinkPreview link3 = mLinks.get(2);
                        draft.setLink3Url(link3.url);
                        draft.setLink3Title(link3.imageUrl);
                        draft.setLink3Thumbnail(link3.getDisplayTitle());
                    }
                }
            }

            // Without a poll question every poll field is cleared so an older draft's poll does
            // not return.
            if (!TextUtils.isEmpty(mPollQuestion)) {
                draft.setPollQuestion(mPollQuestion);
                draft.setPollOptionsText(!CollectionUtils.isEmpty(mPollOptions) ? TextUtils.join("\n", mPollOptions) : null);
                draft.setPollAllowsMultipleSelection(mPollAllowsMultipleSelection);
                draft.setPollAnonymous(mPollIsAnonymous);
            } else {
                draft.setPollQuestion(null);
                draft.setPollOptionsText(null);
                draft.setPollAllowsMultipleSelection(false);
                draft.setPollAnonymous(false);
            }

            // Multi-circle posts ignore invited and included users
            List<String> included = mCircles.size() > 1 ? null : mIncludedUserIds;
            draft.setIncludedUserIdsText(CollectionUtils.isEmpty(included) ? null : TextUtils.join(":", included));

            List<String> invited = mCircles.size() > 1 ? null : mInvitedUserIds;
            draft.setInvitedUserIdsText(CollectionUtils.isEmpty(invited) ? null : TextUtils.join(":", invited));

            // Hashtags are joined with tab characters, matching the split in onCreate.
            draft.setHashtagsText(!CollectionUtils.isEmpty(mHashtags) ? TextUtils.join("\t", mHashtags) : null);

            draft.setNewsId(mNewsId);

            draft.setLanguageCode(languageCode);
            draft.setShareToWeChat(mShareToWeChat);
            draft.setPostToFriends(mPostToFriends);
        });
    }

    /**
     * Opens the full-screen text editor with the current text; its result, request 27, replaces
     * the text.
     */
    public void onTextEditorClick(View v) {
        AppUtils.startActivityWithExtra(this, TextEditorActivity.class, 27, "initialText", mWordsEditText.getText().toString());
    }

    /**
     * Circle posts open the circle hashtag editor with the circle ids and the union of every
     * circle's getRules() values, duplicates removed by the set; friends posts open the user
     * editor. Current hashtags go in "hashtagsAsIs" and the result returns as request 28.
     */
    public void onHashtagBarClick(View v) {
        Intent intent;
        if (!mCircles.isEmpty()) {
            Set<String> circlePostHashtags = new HashSet<>();
            for (Circle c : mCircles) {
                if (!CollectionUtils.isEmpty(c.getRules())) {
                    circlePostHashtags.addAll(c.getRules());
                }
            }

            intent = new Intent(this, CirclePostHashtagsFullEditorActivity.class);

            intent.putStringArrayListExtra("circleIds", new ArrayList<>(AppUtils.getCircleObjectIds(mCircles)));
            intent.putStringArrayListExtra("circlePostHashtags", new ArrayList<>(circlePostHashtags));
        } else {
            intent = new Intent(this, UserPostHashtagsFullEditorActivity.class);
        }

        if (!CollectionUtils.isEmpty(mHashtags)) {
            intent.putStringArrayListExtra("hashtagsAsIs", new ArrayList<>(mHashtags));
        }
        startActivityForResult(intent, 28);
    }

    /**
     * The label is shown only for a chosen audience with a known language: the post language for
     * friends posts by users with at least one language code, or the circle language for circle
     * posts. Otherwise it becomes INVISIBLE, keeping its space.
     */
    public final void updateLanguageFilter() {
        Language l = !mCircles.isEmpty() ? mCircleLanguage : mLanguage;
        if (mPostToFriends && l != null) {
            if (mCircles.isEmpty() && !CachedUser.getCurrentUser().getLanguageCodes().isEmpty()) {
                mLanguageFilterTextView.setText(AppUtils.fromHtmlText(String.format(this.getResources().getString(R.string._CreatePost_LanguageFilter), mLanguage.name)));
                mLanguageFilterTextView.setVisibility(View.VISIBLE);

            } else if (!mCircles.isEmpty() && mCircleLanguage != null) {
                mLanguageFilterTextView.setText(AppUtils.fromHtmlText(String.format(this.getResources().getString(R.string._CreatePost_LanguageFilterInCircle), mCircleLanguage.name)));
                mLanguageFilterTextView.setVisibility(View.VISIBLE);

            } else {
                mLanguageFilterTextView.setVisibility(View.INVISIBLE);
            }

        } else {
            mLanguageFilterTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Example: hashtags ["a", "b"] join to "a, #b", formatted into the add-or-edit string while
     * fewer than KCMaxNumberOfPostHashtags, or into the edit-only string at the limit.
     */
    public final void updateHashtagsText() {
        if (!CollectionUtils.isEmpty(mHashtags)) {
            mHashtagsTextView.setText(String.format(this.getResources().getString(mHashtags.size() < getResources().getInteger(R.integer.KCMaxNumberOfPostHashtags) ? R.string._CreatePost_AddOrEditHashtags : R.string._CreatePost_EditHashtags), TextUtils.join(", #", mHashtags)));
        } else {
            mHashtagsTextView.setText(R.string._CreatePost_AddHashtags);
        }
    }

    /**
     * Shows the estimated audience size when an audience is chosen and its language is settled (a
     * language set, circles selected, or at most one user language); otherwise only the WeChat
     * prompt, or an empty view when WeChat is missing. Also tints and shows the WeChat toggle.
     */
    public final void updateAudienceSummary() {
        final boolean isWeChatInstalled = WeChatManager.isInstalled();

        LinearLayout sharePostWrapper = findViewById(R.id.audienceSizeAndSharePostLinearLayout);
        View emptyView = findViewById(R.id.sharePostEmptyView);
        TextView sharePostTextView = findViewById(R.id.audienceSizeAndSharePostTextView);

        if (mPostToFriends && (mLanguage != null || !mCircles.isEmpty() || CachedUser.getCurrentUser().getLanguageCodes().size() <= 1)) {
            int audienceSize = computeAudienceSize();
            String finalAudienceSize;

            if (mCircles.isEmpty() && audienceSize < getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToFriends)) {
                // The text goes through fromHtmlText, so "<" must be escaped. With a threshold of
                // 10 this gives "&lt;10", shown as "<10".
                finalAudienceSize = new StringBuilder().append("&lt;").append(getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToFriends)).toString();

            } else if (!mCircles.isEmpty() && audienceSize < getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToCircles)) {
                finalAudienceSize = new StringBuilder().append("&lt;").append(getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToCircles)).toString();

            } else {
                boolean showLargerThanFlag = false;
                // ">" is added only for all-member circle posts where some circle has both posts
                // and views. For example, 25 becomes "&gt;25", shown as ">25".
                if (mIncludedUserIds.isEmpty() && !mCircles.isEmpty()) {
                    for (Circle c : mCircles) {
                        if (c.getPostCount() != 0 && c.getViewCount() != 0) {
                            showLargerThanFlag = true;
                            break;
                        }
                    }
                }

                // Example: 25 members in a circle with posts and views gives "&gt;25", shown as
                // ">25" after fromHtmlText.
                finalAudienceSize = (showLargerThanFlag ? "&gt;" : "") + audienceSize;
            }

            sharePostTextView.setText(AppUtils.fromHtmlText(getString(isWeChatInstalled ? R.string._CreatePost_AudienceSizeAndSharePostTo : R.string._CreatePost_AudienceSizeWithoutSharePostTo, finalAudienceSize)));
            sharePostTextView.setVisibility(View.VISIBLE);
            sharePostWrapper.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {

            if (isWeChatInstalled) {
                sharePostTextView.setText(AppUtils.fromHtmlText(getString(R.string._CreatePost_SharePostTo)));
                sharePostTextView.setVisibility(View.VISIBLE);
                sharePostWrapper.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

            } else {
                sharePostWrapper.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // The toggle is green while sharing is on and grey otherwise; tapping it flips
        // mShareToWeChat and redraws this summary.
        if (isWeChatInstalled) {
            AppUtils.setIconTint(mToggleShareToWeChatImageView, R.drawable.wechat_prompt_178x150pt, mShareToWeChat ? R.color.WECHAT_GREEN_2DC100 : R.color.LIGHT_GRAY_COLOR_CCCCCC);
            if (!mToggleShareToWeChatImageView.hasOnClickListeners()) { // Set the listener only once
                mToggleShareToWeChatImageView.setOnClickListener(v -> {
                    mShareToWeChat = !mShareToWeChat;

                    updateAudienceSummary();
                });
            }

            mToggleShareToWeChatImageView.setVisibility(View.VISIBLE);
        } else {
            mToggleShareToWeChatImageView.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------

    // Methods outside onCreate()

    public final void checkLanguageThenPost() {
        // A friends post by a user with several languages and none chosen must pick one first; the
        // picker is opened with postAfterSelection, so request 31 continues to
        // postWithAudienceCheck.
        if (mCircles.isEmpty() && mLanguage == null && CachedUser.getCurrentUser().getLanguageCodes().size() > 1) {
            openLanguagePicker(true);
        } else {
            postWithAudienceCheck();
        }
    }

    public final void postWithAudienceCheck() {
        // Posts at once when specific people are included or the maximum number of circles is
        // selected; otherwise a computed audience below the matching threshold shows a warning
        // first.
        if (!mIncludedUserIds.isEmpty() || mCircles.size() == getResources().getInteger(R.integer.KCMaxPostCirclesSelectable)) {
            submitPost();
            return;
        }

        int audienceSize = computeAudienceSize();

        if (!mCircles.isEmpty()) {

            if (audienceSize < getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToCircles)) {
                // A larger circle to suggest decides which message is shown and whether a
                // change-circles button appears.
                boolean hasExpandableCircle = hasLargerRecommendedCircle(audienceSize);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string._CreatePost_SmallAudienceSizeTitle);

                String alertMessageFormat = String.format(getResources().getString(hasExpandableCircle ? R.string._CreatePost_SmallAudienceSizeMessageForPostingToCircles : R.string._CreatePost_SmallAudienceSizeMessageForPostingToCirclesWithoutRecommendations), getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToCircles));
                builder.setMessage(alertMessageFormat);

                // With a circle to suggest the buttons are change circles, post anyway and cancel;
                // without one the only button is OK, which also posts.
                if (hasExpandableCircle) {
                    builder.setPositiveButton(R.string._CreatePost_SmallAudienceSizeChangeOrSelectMoreCircles, (dialog, which) -> {
                        openCirclesPicker(false, true);
                    });
                    builder.setNegativeButton(R.string._CreatePost_SmallAudienceSizeProceedToPost, (dialog, which) -> {
                        submitPost();
                    });
                    builder.setNeutralButton(R.string._Cancel, (dialog, which) -> {});
                } else {
                    builder.setNeutralButton(R.string._OK, (dialog, which) -> {
                        submitPost();
                    });
                }
                builder.create().show();

            } else {
                submitPost();
            }

        } else {

            // Friends posts use their own threshold and can suggest either circles or another
            // language.
            if (audienceSize < getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToFriends)) {
                boolean hasExpandableCircle = hasLargerRecommendedCircle(audienceSize);

                // Looks for another of the user's languages that reaches more contacts. Example: 3
                // contacts in the chosen language and 7 contacts listing another of the user's
                // codes gives 7 > 3, so a language change is suggested.
                boolean hasExpandableLanguage = false;
                if (mLanguage != null && mCircles.isEmpty() && CachedUser.getCurrentUser().getLanguageCodes().size() > 1) {
                    List<CachedUser> candidates = CachedUser.loadContactsWithData();
                    for (String l : CachedUser.getCurrentUser().getLanguageCodes()) {
                        if (!l.equals(mLanguage.code)) {
                            int expandedLanguageAudienceSize = 0;
                            for (CachedUser c : candidates) {
                                if (c.getLanguageCodes().contains(l)) {
                                    expandedLanguageAudienceSize++;
                                }
                            }

                            if (expandedLanguageAudienceSize > audienceSize) {
                                hasExpandableLanguage = true;
                                break;
                            }
                        }
                    }
                }

                int finalMessageRes;
                boolean showFixButton;
                // Four messages cover circle and language suggestions, each alone, both, or none;
                // the action button is offered only when a suggestion exists.
                if (hasExpandableCircle && hasExpandableLanguage) {
                    finalMessageRes = R.string._CreatePost_SmallAudienceSizeMessageForPostingToFriends;
                    showFixButton = true;
                } else if (hasExpandableCircle) {
                    finalMessageRes = R.string._CreatePost_SmallAudienceSizeMessageForPostingToFriendsPostingsToCirclesOnly;
                    showFixButton = true;
                } else if (hasExpandableLanguage) {
                    finalMessageRes = R.string._CreatePost_SmallAudienceSizeMessageForPostingToFriendsAdjustingPostLanguageOnly;
                    showFixButton = true;
                } else {
                    finalMessageRes = R.string._CreatePost_SmallAudienceSizeMessageForPostingToFriendsWithoutRecommendations;
                    showFixButton = false;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string._CreatePost_SmallAudienceSizeTitle);

                String alertMessageFormat = String.format(getResources().getString(finalMessageRes), getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToFriends));
                builder.setMessage(alertMessageFormat);

                if (showFixButton) {
                    // When both suggestions apply the button offers circles; the language button
                    // appears only when no circle is suggested.
                    if (hasExpandableCircle) {
                        builder.setPositiveButton(R.string._CreatePost_SmallAudienceSizeSelectCircles, (dialog, which) -> {
                            openCirclesPicker(false, true);
                        });
                    } else {
                        builder.setPositiveButton(R.string._CreatePost_SmallAudienceSizeAdjustPostLanguage, (dialog, which) -> {
                            openLanguagePicker(false);
                        });
                    }
                    builder.setNegativeButton(R.string._CreatePost_SmallAudienceSizeProceedToPost, (dialog, which) -> {
                        submitPost();
                    });
                    builder.setNeutralButton(R.string._Cancel, (dialog, which) -> {});
                } else {
                    builder.setNeutralButton(R.string._OK, (dialog, which) -> {
                        submitPost();
                    });
                }
                builder.create().show();
            } else {
                submitPost();
            }
        }
    }

    public final void submitPost() {
        mWaitView = new WaitView(this, R.string._WaitView_Uploading, false);
        mWaitView.show();

        final Post finalPost = ParseObject.create(Post.class);

        // A YouTube link is stored directly as the post's video URL.
        if (!TextUtils.isEmpty(mYouTubeUrl)) {
            finalPost.put("videoURLString", mYouTubeUrl);
        }

        List<Task<?>> tasks = new ArrayList<>();

        final Task<?> uploadPicturesTask;

        if (mPictureUrls.isEmpty()) {
            uploadPicturesTask = Task.forResult(null);

        } else {
            List<Task<?>> picTasks = new ArrayList<>();
            for (int i = 0, size = mPictureUrls.size(); i < size; ++i) {
                final String url = mPictureUrls.get(i);
                if (!url.startsWith("https://")) { // Not uploaded yet
                    final int finalIndex = i;
                    // The index is captured per picture so each uploaded URL replaces the right
                    // entry whatever order the uploads finish in.
                    Task<String> task = ImageUploader.getInstance().uploadImage(url, 80, 0, "").onSuccess(t -> {
                        // Replace the local path with the uploaded URL
                        mPictureUrls.set(finalIndex, t.getResult());
                        return null;
                    });
                    picTasks.add(task);
                }
            }

            uploadPicturesTask = Task.whenAll(picTasks);
        }
        tasks.add(uploadPicturesTask);

        final Task<?> prepareLinksTask;
        if (mLinks.isEmpty()) {
            prepareLinksTask = Task.forResult(null);

        } else {
            List<Task<?>> prepareLinkTasks = new ArrayList<>();
            for (int i = 0, size = mLinks.size(); i < size; ++i) {
                prepareLinkTasks.add(mLinks.get(i).ensureTitle());
            }
            prepareLinksTask = Task.whenAll(prepareLinkTasks);
        }
        tasks.add(prepareLinksTask);

        // whenAll faults if any single upload or title task faults; then nothing is saved and the
        // upload error is shown.
        Task.whenAll(tasks).continueWith(t -> {
            if (!t.isFaulted()) {
                mWaitView.setMessage(this, R.string._WaitView_Saving);

                finalPost.setPoster(AppUser.getCurrentUser());

                String words = mWordsEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(words)) {
                    finalPost.put("words", words);
                }

                if (!mPictureUrls.isEmpty()) {
                    finalPost.put("imageURLStrings", mPictureUrls);
                }

                // Links are rebuilt as Link objects in list order from each preview's imageUrl,
                // url and getDisplayTitle().
                if (!mLinks.isEmpty()) {
                    List<Link> linkList = new ArrayList<>();
                    for (LinkPreview l : mLinks) {
                        linkList.add(Link.createLink(l.imageUrl, l.url, l.getDisplayTitle()));
                    }
                    finalPost.setLinks(linkList);

                    if (!TextUtils.isEmpty(mNewsId)) {
                        News news = FriendRequestCache.getInstance().get(mNewsId);
                        if (news != null) {
                            for (LinkPreview l : mLinks) {
                                if (l.url.equalsIgnoreCase(news.getURLString())) {
                                    finalPost.setNewsId(mNewsId);
                                    break;
                                }
                            }
                        }
                    }
                }

                // The poll is attached only when both a question and at least one option exist.
                if (!TextUtils.isEmpty(mPollQuestion) && !CollectionUtils.isEmpty(mPollOptions)) {
                    Poll poll = Poll.createPoll(mPollQuestion, mPollOptions, mPollAllowsMultipleSelection, mPollIsAnonymous);
                    finalPost.put("poll", poll);
                }

                finalPost.put("hashtags", mHashtags);

                // Ids in getChatIdList or getFriendIdList are removed before deciding privacy; if
                // none remain the post is not private. Example: included [a, b] with a in
                // getFriendIdList gives includedUserIds [b] and a private post.
                mIncludedUserIds.removeAll(CachedUser.getCurrentUser().getChatIdList());
                mIncludedUserIds.removeAll(CachedUser.getCurrentUser().getFriendIdList());
                if (mIncludedUserIds.isEmpty()) { // Post to all friends
                    finalPost.setPrivate(false);

                } else { // Post to included people
                    finalPost.put("includedUserIds", mIncludedUserIds);
                    finalPost.setPrivate(true);
                }

                // Circle posts send each circle as a Parse reference and use the circle language;
                // friends posts use the chosen language, else the user's first language code, else
                // no filter.
                if (!mCircles.isEmpty()) {
                    List<app.chat.invite.Circle> selectedCircleParseObjects = new ArrayList<>();
                    for (Circle c : mCircles) {
                        // Circles that are already app.chat.invite.Circle objects are used as they are; any
                        // other circle is sent as a reference built from its object id.
                        app.chat.invite.Circle parseCircle = c instanceof app.chat.invite.Circle ? (app.chat.invite.Circle) c : ParseObject.createWithoutData(app.chat.invite.Circle.class, c.getObjectId());
                        selectedCircleParseObjects.add(parseCircle);
                    }

                    finalPost.setCircles(selectedCircleParseObjects);
                    finalPost.setLanguageFilterCode(mCircleLanguage.code);
                    
                } else if (mLanguage != null) {
                    finalPost.setLanguageFilterCode(mLanguage.code);

                } else if (!CachedUser.getCurrentUser().getLanguageCodes().isEmpty()) {
                    finalPost.setLanguageFilterCode(CachedUser.getCurrentUser().getLanguageCodes().get(0));
                }

                finalPost.saveInBackground(e -> {
                    // A save error closes the wait view and shows the mapped message; the screen
                    // stays open so the user can retry.
                    if (e != null) {
                        mWaitView.dismiss();
                        AppUtils.showAlertDialog(this, new ParseError(this, e, true).getErrorStringRes());

                    } else {
                        AnalyticsTracker.trackPostCreated(false);

                        // The draft and temp thumbnails are removed only after a successful save,
                        // unless ignoreDraft was set.
                        if (!mIgnoreDraft) {
                            cleanUpTempFiles();
                        }

                        // A repost calls Post.updateLockAndHidden on the original post with both
                        // flags true; a cloned poll only records the event.
                        if (AppUtils.isPostLoaded(mExistingPost)) { // Restored from an existing post
                            Post.updateLockAndHidden(mExistingPost.getObjectId(), true, true);
                            AnalyticsTracker.trackEvent("Repost Success", AnalyticsTracker.buildProperties("Clone Post", mExistingPost.getObjectId()));

                        } else if (AppUtils.isPollLoaded(mExistingPoll)) {
                            AnalyticsTracker.trackEvent("Clone Poll Success", AnalyticsTracker.buildProperties("Clone Post", mExistingPoll.getObjectId()));
                        }

                        // Stores the negation of the WeChat choice for the default of the next new
                        // post.
                        getSharedPreferences("DefaultPreferences", MODE_PRIVATE).edit()
                                .putBoolean("DisableShareToWeChatSettingWhenCreatingPosts", !mShareToWeChat)
                                .apply();

                        // Caches the saved post as a Realm chat record asynchronously; only after
                        // that write succeeds are the created-post and chat-records broadcasts
                        // sent, the wait view closed and the screen finished.
                        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
                            Chat chat = Chat.findOrCreateByChatId(realm, finalPost.getObjectId(), 1);
                            chat.setLastActivityAt(finalPost.getCreatedAt());
                            chat.setContent(LocalPost.createOrUpdate(realm, finalPost));
                        }, () -> {
                            Intent intent = new Intent(VelvilioApp.instance.getString(R.string.KCCurrentUserDidCreateNewPostNotification));
                            intent.putExtra("postId", finalPost.getObjectId());
                            intent.putExtra("shareToWeChat", mShareToWeChat);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            ParseCloud.broadcastLocalById(R.string.KCLocalChatRecordsDidCreateOrUpdateNotification);

                            mWaitView.dismiss();
                            finish();
                        });

                        // Send invites to the invited users that remain
                        mInvitedUserIds.removeAll(CachedUser.getCurrentUser().getChatIdList());
                        // Invitations go out right after the save, without waiting for the Realm
                        // write, and skip ids in getChatIdList or getFriendIdList.
                        mInvitedUserIds.removeAll(CachedUser.getCurrentUser().getFriendIdList());
                        if (!mInvitedUserIds.isEmpty()) {
                            ChatInvitation.sendChatInvites(finalPost.getObjectId(), mInvitedUserIds);
                        }
                    }
                });

            } else {
                mWaitView.dismiss();
                AppUtils.showAlertDialog(this, R.string._Error_Upload);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Joins display names with ", ", using "?" for users not loaded or not available; the
     * separator is skipped after any id equal to the last one. Example: ids [u1, u2] with u2
     * unknown gives "Name1, ?".
     */
    public final String joinUserNames(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            User u = AppUtils.findUserById(id, null);
            if (AppUtils.isUserLoadedAndAvailable(u)) {
                sb.append(AppUtils.getDisplayName(u, "?", 0));
            } else {
                sb.append("?");
            }
            if (!id.equals(ids.get(ids.size() - 1))) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Rebuilds mInvitedUserIds from ids for the current audience. With one circle, ids in
     * getChatIdList or getFriendIdList are removed from the given list in place, and the rest
     * intersected with the included users or, with none, the circle's getTags ids; with several
     * circles the result is empty; for friends it is intersected with the included users or the
     * contact ids. A null or empty input leaves the field as it is, and the audience rows are
     * redrawn either way.
     */
    public final void restoreInvitedUsers(List<String> ids) {
        if (!CollectionUtils.isEmpty(ids)) {
            mInvitedUserIds = new ArrayList<>();

            if (!mCircles.isEmpty()) {
                if (mCircles.size() == 1) {
                    ids.removeAll(CachedUser.getCurrentUser().getChatIdList());
                    ids.removeAll(CachedUser.getCurrentUser().getFriendIdList());

                    mInvitedUserIds = AppUtils.intersectLists(ids, mIncludedUserIds.isEmpty() ? mCircles.get(0).getTags() : mIncludedUserIds);
                }

            } else {
                mInvitedUserIds = AppUtils.intersectLists(ids, mIncludedUserIds.isEmpty() ? CachedUser.getCurrentUser().getContactIds() : mIncludedUserIds);
            }
        }

        refreshAudienceCheckboxes();
    }

    /**
     * Same filtering as restoreInvitedUsers for the included list, against the single circle's
     * getTags ids or the contact ids; several circles give an empty list. Does not redraw, so
     * callers restore invitees next, which does.
     */
    public final void restoreIncludedUsers(List<String> ids) {
        if (!CollectionUtils.isEmpty(ids)) {
            mIncludedUserIds = new ArrayList<>();

            if (!mCircles.isEmpty()) {
                if (mCircles.size() == 1) {

                    ids.removeAll(CachedUser.getCurrentUser().getChatIdList());
                    ids.removeAll(CachedUser.getCurrentUser().getFriendIdList());

                    mIncludedUserIds = AppUtils.intersectLists(ids, mCircles.get(0).getTags());
                }

            } else {
                mIncludedUserIds = AppUtils.intersectLists(ids, CachedUser.getCurrentUser().getContactIds());
            }
        }
    }

    /**
     * Broadcasts the cancel notification before finishing.
     */
    public final void cancelAndFinish() {
        ParseCloud.broadcastLocalById(R.string.KCCurrentUserDidCancelNewPostNotification);
        finish();
    }

    /**
     * Returns to friends mode without touching included or invited users; callers that need those
     * reset or re-filtered do it themselves.
     */
    public final void clearCircles() {
        mCircles.clear();
        mCircleLanguage = null;

        updateLanguageFilter();
        updateCirclesTitle();

        // Overrides what updateLanguageFilter set: the label is visible whenever a post language
        // exists and the user has language codes, whatever mPostToFriends is.
        mLanguageFilterTextView.setVisibility(mLanguage == null || CachedUser.getCurrentUser().getLanguageCodes().isEmpty() ? View.INVISIBLE : View.VISIBLE);

        refreshAudienceCheckboxes();
        updateAudienceSummary();
    }

    /**
     * For circles: the included count if any, else the distinct union of every circle's getTags
     * ids minus the current user; e.g. {me, a, b} and {b, c} give 3. For friends: contacts from
     * loadContactsWithData that are in the included list (when it is non-empty) and list the post
     * language, with the user's only code or "en" when no language is chosen.
     */
    public final int computeAudienceSize() {
        int includedSize = mIncludedUserIds.size();

        if (!mCircles.isEmpty()) {
            if (includedSize > 0) {
                return includedSize;
            }

            Set<String> memberIds = new HashSet<>();
            for (Circle c : mCircles) {
                memberIds.addAll(c.getTags());
            }

            memberIds.remove(AppUser.getCurrentUserId());

            return memberIds.size();

        } else {
            Set<String> remaining = new HashSet<>();

            final String language = mLanguage != null ? mLanguage.code : CachedUser.getCurrentUser().getLanguageCodes().size() == 1 ? CachedUser.getCurrentUser().getLanguageCodes().get(0) : "en";

            for (CachedUser u : CachedUser.loadContactsWithData()) {
                if (!(includedSize == 0 || mIncludedUserIds.contains(u.getObjectId()))) {
                    continue;
                }

                if (!u.getLanguageCodes().contains(language)) {
                    continue;
                }

                remaining.add(u.getObjectId());
            }

            return remaining.size();
        }
    }

    /**
     * Sends the current circle ids and whether included or invited users exist, so the picker can
     * react to them; the result arrives as request 25.
     */
    public final void openCirclesPicker(boolean postAfterSelection, boolean multiSelectionOnly) {
        Intent intent = new Intent(this, SelectPostCirclesActivity.class);
        
        List<String> postCircles = AppUtils.getCircleObjectIds(mCircles);
        intent.putStringArrayListExtra("circleIds", new ArrayList<>(postCircles));
        intent.putExtra("hasIncludedUsers", !mIncludedUserIds.isEmpty());
        intent.putExtra("hasInvitedUsers", !mInvitedUserIds.isEmpty());
        intent.putExtra("showCirclesOnly", multiSelectionOnly);
        intent.putExtra("postAfterSelection", postAfterSelection);

        startActivityForResult(intent, 25);
    }

    /**
     * True when the user has joined some circle and a visible circle with data, not already
     * selected, has at least the circle threshold in members and more members than the current
     * audience. Example: threshold 20 and audience 5: an unselected circle of 30 qualifies, one of
     * 15 does not.
     */
    public final boolean hasLargerRecommendedCircle(int audienceSize) {
        if (CachedUser.getCurrentUser().getCachedJoinedCircleIds().isEmpty()) {
            return false;
        }

        int thresholdToPostToCircles = getResources().getInteger(R.integer.KCSmallAudienceSizeThresholdForPostingToCircles);
        List<Circle> recommendedCircles = app.data.realm.Circle.getVisibleCircles(VelvilioApp.instance.getRealm());
        List<String> selectedCircles = AppUtils.getCircleObjectIds(mCircles);

        boolean found = false;
        for (Circle c : recommendedCircles) {
            if (c.isDataAvailable() && (selectedCircles.isEmpty() || !selectedCircles.contains(c.getObjectId()))) {
                int memberCount = c.getMemberCount();
                if (memberCount >= thresholdToPostToCircles && memberCount > audienceSize) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Passes the current language as the preselection; the result arrives as request 31.
     */
    public final void openLanguagePicker(boolean postAfterSelection) {
        Intent intent = new Intent(this, NewOrExistingPostLanguagePickerActivity.class);

        if (mLanguage != null) {
            intent.putExtra("selectedLanguageCode", mLanguage.code);
        }

        intent.putExtra("postAfterSelection", postAfterSelection);
        startActivityForResult(intent, 31);
    }

    /**
     * The current poll is passed only when both question and options exist; the cast relies on
     * mPollOptions being an ArrayList, as every list this class assigns to it is.
     */
    public final void openPollEditor() {
        ViewUtils.hideKeyboard(mWordsEditText);
        mWordsEditText.clearFocus();

        Intent pollEditor = new Intent(this, CreatePollActivity.class);
        if (!TextUtils.isEmpty(mPollQuestion) && !CollectionUtils.isEmpty(mPollOptions)) {
            pollEditor.putExtra("pollQuestion", mPollQuestion);
            pollEditor.putStringArrayListExtra("pollOptionTexts", (ArrayList<String>) mPollOptions);
            pollEditor.putExtra("pollAllowsMultipleSelection", mPollAllowsMultipleSelection);
            pollEditor.putExtra("pollIsAnonymous", mPollIsAnonymous);
        }

        startActivityForResult(pollEditor, 26);
    }

    /**
     * For circle posts only the first circle is passed, and the screen opens only when that circle
     * is loaded; otherwise tapping does nothing. The result arrives as request 17.
     */
    public final void openIncludeUsers() {
        Intent intent = new Intent(this, IncludeUsersActivity.class);

        ArrayList<String> included = new ArrayList<>(mIncludedUserIds);
        intent.putStringArrayListExtra("selectedUserIds", included);

        if (!mCircles.isEmpty()) {
            Circle singleCircle = mCircles.get(0);
            if (AppUtils.isCircleLoaded(singleCircle)) {
                intent.putExtra("circleId", singleCircle.getObjectId());
                startActivityForResult(intent, 17);
            }
        } else {
            startActivityForResult(intent, 17);
        }
    }

    /**
     * Adds circles whose data is available and which AppUtils.isCircleAvailable accepts; the first
     * one goes in unconditionally, later ones only when getUserCount() is 0 and getPostCount() is
     * non-zero. A null or empty list adds nothing.
     */
    public final void addCirclesByIds(List<String> ids) {
        if (!CollectionUtils.isEmpty(ids)) {
            for (String id : ids) {
                Circle c = AppUtils.findCircleById(id, null);

                if (c.isDataAvailable() && AppUtils.isCircleAvailable(c)) {
                    if (mCircles.isEmpty() || (c.getUserCount() == 0 && c.getPostCount() != 0)) {
                        mCircles.add(c);
                    }
                }
            }
        }
    }

    /**
     * Fetches metadata and, unless the fetch faulted, refreshes the links list on the UI thread.
     */
    public final void refreshLinkThumbnail(LinkPreview l) {
        l.fetchMetadata().continueWith(t -> {
            if (!t.isFaulted()) {
                mLinksAdapter.refreshData();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Uses the getIcon() value of the first circle that has a non-empty one as the language code,
     * or "en" when none does.
     */
    public final void updateCircleLanguage() {
        String languageCode = "en";
        for (Circle c : mCircles) {
            if (!TextUtils.isEmpty(c.getIcon())) {
                languageCode = c.getIcon();
                break;
            }
        }

        mCircleLanguage = new Language(languageCode);
    }

    /**
     * A touch that starts outside the text field's on-screen rect while it has focus clears the
     * focus and hides the keyboard; the event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mWordsEditText.hasFocus()) {
                Rect outRect = new Rect();
                mWordsEditText.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    mWordsEditText.clearFocus();
                    ViewUtils.hideKeyboard(mWordsEditText);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Static helpers that only call the matching instance method on the given activity.
     */
    public static void forwardCircleItemClick(CreatePostActivity _this, String circleId) {
        _this.onCircleItemClick(circleId);
    }

    public static boolean forwardRefreshPostButtonState(CreatePostActivity _this) {
        return _this.refreshPostButtonState();
    }

    /**
     * Ignores ids that are not among the selected circles. A selected circle that is no longer
     * available, or, with several circles, has getUserCount() 1 or getPostCount() 0, is removed
     * with an alert, the included users are reset and the invitees re-filtered. Otherwise the
     * circle's getTags ids narrow the included list, and invitees are narrowed to the included
     * list or, with none, to the circle's ids.
     */
    public final void onCircleItemClick(String circleId) {
        Circle c = AppUtils.findCircleById(circleId, null);

        int nCircles = mCircles.size();
        if (nCircles <= 0 || !mCircles.contains(c)) {
            return;
        }

        if (!AppUtils.isCircleAvailable(c) || (nCircles > 1 && (c.getUserCount() == 1 || c.getPostCount() == 0))) {
            mCircles.remove(c);

            AppUtils.showAlertDialog(this, R.string._CreatePost_CannotCreatePostInCircleAlertMessageWithResetPrivateNotice);

            // Update state
            if (!mCircles.isEmpty()) {
                updateCircleLanguage();
                updateLanguageFilter();
                updateCirclesTitle();

                refreshAudienceCheckboxes();
                updateAudienceSummary();

            } else {
                clearCircles();
            }

            mIncludedUserIds.clear();
            restoreInvitedUsers(mInvitedUserIds);

        } else {
            List<String> circleMembers = c.getTags();

            if (!mIncludedUserIds.isEmpty()) {
                mIncludedUserIds = AppUtils.intersectLists(mIncludedUserIds, circleMembers);

                if (!mInvitedUserIds.isEmpty()) {
                    mInvitedUserIds = AppUtils.intersectLists(mInvitedUserIds, mIncludedUserIds);
                }
            } else {
                if (!mInvitedUserIds.isEmpty()) {
                    mInvitedUserIds = AppUtils.intersectLists(mInvitedUserIds, circleMembers);
                }
            }

            refreshAudienceCheckboxes();
            updateAudienceSummary();
        }
    }
}
