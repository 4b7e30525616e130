/*
 * Fills the header row of a user's wall: cover image, avatar, display name, an add-friend or
 * accept-request button, a profile button and a row of tag chips. bind is called with the user,
 * the friendship data and a source/sourceId pair that is passed on to every screen the header
 * opens. Each call clears the cover when there is none, rebuilds the chip row from scratch and
 * resets the button state, so a recycled holder does not show the previous user's data. An invalid
 * user is the exception, since only the friend button is hidden. Chips are built by
 * addHashtagView, and ordinary hashtag chips route their taps through a HashtagClickListener that
 * holds this holder.
 */
package me.velvilio.velvilio.ui.posts.users;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import io.realm.RealmObject;

import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.ContactRequest;
import app.core.main.data.parse.Post;
import app.chat.invite.AppUser;
import app.news.list.NewsActionListener;
import app.shared.core.ui.posts.userwall.HashtagClickListener;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.ImageBrowserActivity;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.posts.search.SearchUserPostsActivity;
import me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagUserPostsActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class UserWallHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * These view fields are set by ButterKnife.bind in the constructor and stay null until then.
     */
    public ImageView mCoverImageView;

    public ImageView mAvatarImageView;

    public EmojiTextView mDisplayNameTextView;

    public Button mAddFriendButton;

    public ImageButton mViewUserProfileImageButton;

    public RelativeLayout mHashtagsSectionRelativeLayout;

    public LinearLayout mHashtagsLinearLayout;

    public UserWallHeaderViewHolder(final View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    /**
     * friendFriendshipStatus 0 hides the friend button and 2 shows it as pending. contactRequest,
     * while it is still a valid Realm object, switches the button to accept mode.
     */
    public void bind(NewsActionListener newsActionListener, User user, final int source, final String sourceId, int friendFriendshipStatus, ContactRequest contactRequest) {
        // Nothing to show without a valid user
        if (!AppUtils.isValidUser(user)) {
            // Only the friend button is reset here; the other views keep whatever they showed
            // before.
            mAddFriendButton.setVisibility(View.GONE);
            return;
        }

        // Cover
        final DisplayMetrics metrics = mCoverImageView.getResources().getDisplayMetrics();
        final String coverImageId = user.getCoverImageId();
        // widthPixels / density gives the screen width in dp, e.g. 1080 px at density 2.625 gives
        // about 411.4 dp. dpToPx turns that back into a pixel size for a square coverSize by
        // coverSize request.
        final float coverWidth = metrics.widthPixels / metrics.density;
        // With no cover id the image view is cleared instead, so a recycled header does not keep
        // the previous user's cover.
        if (!TextUtils.isEmpty(coverImageId)) {
            final RequestManager requestManager = Glide.with(mCoverImageView.getContext());
            final int coverSize = AppUtils.dpToPx(coverWidth);
            requestManager.load(AppUtils.buildImageUrl(coverImageId, coverSize, coverSize)).into(mCoverImageView);
        } else {
            // No cover image
            Glide.with(mCoverImageView.getContext()).clear(mCoverImageView);
        }

        // Avatar
        AppUtils.loadAvatar(mAvatarImageView,
                user.getAvatarUrl(),
                60f,
                user.getChatsInfoBubbleColorIndex());

        // The avatar id is read again at tap time. With none the tap does nothing, otherwise the
        // image browser opens on a one-item list at index 0.
        mAvatarImageView.setOnClickListener(view -> {
            final String imageFileId = user.getAvatarUrl();
            if (!TextUtils.isEmpty(imageFileId)) {
                List<String> imageIds = new ArrayList<>();
                imageIds.add(imageFileId);
                ImageBrowserActivity.start(mAvatarImageView.getContext(), imageIds, null, 0, false, false, null);
            }
        });

        // Display Name
        mDisplayNameTextView.setText(AppUtils.getDisplayName(user, "?", 0));

        // Add Friend Button (status 0: no friend action)
        if (friendFriendshipStatus != 0) {
            // Accept mode and add mode share this click action, which asks the listener to present
            // a friend request for this user.
            mAddFriendButton.setOnClickListener(view -> newsActionListener.onNewsAction(user.getObjectId(), NewsActionListener.NewsAction.PRESENT_SEND_FRIEND_REQUEST));

            // A valid contact request from this user can be accepted
            if (contactRequest != null && RealmObject.isValid(contactRequest)) {
                // RealmObject.isValid rejects a request object that was deleted or whose Realm was
                // closed, since reading it would throw.
                mAddFriendButton.setText(R.string._UserWall_AcceptFriendRequest);

                // Enabled unless an accept job for this request is already registered
                Object acceptFriendRequestUpdateJob = UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(
                        contactRequest.getRequestId(),
                        "accepted"
                ));
                // The registry key is the request id plus "accepted". The button stays disabled
                // while such a job is registered and is enabled again on a later bind once the
                // registry no longer holds it.
                ViewUtils.setButtonEnabled(mAddFriendButton, acceptFriendRequestUpdateJob == null);
            } else {
                // Status 2: a friend request is pending
                final boolean canSendFriendRequest = friendFriendshipStatus != 2;
                // Any other non-zero status allows sending, e.g. status 1 shows Add Friend enabled
                // and status 2 shows the pending text disabled.
                mAddFriendButton.setText(canSendFriendRequest
                        ? R.string._UserWall_AddFriend
                        : R.string._UserWall_FriendRequestPending);

                ViewUtils.setButtonEnabled(mAddFriendButton, canSendFriendRequest);
            }
            ViewUtils.setRoundedBackground(mAddFriendButton, R.color.PURE_GREEN_COLOR_389C42, 6.0F);

            // The button is shown only after its text, enabled state and background are set.
            mAddFriendButton.setVisibility(View.VISIBLE);
        } else {
            mAddFriendButton.setVisibility(View.GONE);
        }

        // View Profile Button
        mViewUserProfileImageButton.setOnClickListener(view -> {
            // The profile screen and analytics both receive the same source and sourceId.
            UserProfileActivity.start(view.getContext(), user.getObjectId(), source, sourceId);

            // Analytics
            AnalyticsTracker.trackEnterUserProfile(
                    user,
                    source,
                    sourceId);
        });

        // Hashtags
        mHashtagsLinearLayout.removeAllViews();

        // Chips from an earlier bind were removed just above. The section is hidden when
        // isDataAvailable is false or when either user has blocked the other.
        if (!user.isDataAvailable()
                || CachedUser.getCurrentUser().getBlockedUserIds().contains(user.getObjectId())
                || CachedUser.getCurrentUser().getBlockedByUserIds().contains(user.getObjectId())) {
            mHashtagsSectionRelativeLayout.setVisibility(View.GONE);
            return;
        }

        // True when the user has neither the curated-post tag nor the poll system tag, both
        // compared against string resources.
        final boolean isSystemHashtagsEmpty = !user.getSystemTags().contains(itemView.getResources().getString(R.string.KCSystemTagCuratedPost))
                && !user.getSystemTags().contains(itemView.getResources().getString(R.string.KCSystemTagPoll));

        // Hide the section for another user who is not a friend and has a private wall, or when there are no hashtags at all
        if ((!AppUser.getCurrentUserId().equals(user.getObjectId())
                && !CachedUser.isContact(user.getObjectId())
                && user.hasPrivateWall())
                || (isSystemHashtagsEmpty
                && user.getHashtags().isEmpty())) {
            // Example: another user who is not a contact and has a private wall gets no section
            // even with tags. The current user's own wall shows it whenever any tag exists.
            mHashtagsSectionRelativeLayout.setVisibility(View.GONE);
            return;
        }

        // Chips are added in the order curated, poll, then user hashtags, and only the first one
        // added gets zero margins.
        boolean isFirstHashtagView = true;

        // Curated Posts
        if (user.getSystemTags().contains(itemView.getResources().getString(R.string.KCSystemTagCuratedPost))) {
            // When present, the curated chip is always first, so it passes true directly. Tapping
            // it opens this user's posts filtered by CURATED_AT.
            addHashtagView(
                    AppUtils.formatSystemTag(itemView.getResources().getString(R.string._CircleWall_CuratedPostsSystemTag)),
                    view -> SystemTagUserPostsActivity.startUserPosts(itemView.getContext(), user, Post.WallFilter.CURATED_AT, source, sourceId),
                    true
            );

            isFirstHashtagView = false;
        }

        // Posts with Polls
        if (user.getSystemTags().contains(itemView.getResources().getString(R.string.KCSystemTagPoll))) {
            // The poll chip gets zero margins only when no curated chip precedes it.
            addHashtagView(
                    AppUtils.formatSystemTag(itemView.getResources().getString(R.string._CircleWall_PostsWithPollsSystemTag)),
                    view -> SystemTagUserPostsActivity.startUserPosts(itemView.getContext(), user, Post.WallFilter.POLL, source, sourceId),
                    isFirstHashtagView
            );

            isFirstHashtagView = false;
        }

        // User Hashtags
        for (final String hashtag : user.getHashtags()) {
            // Example: a poll tag plus hashtags "a" and "b" yields the poll chip with no margins,
            // then "#a" and "#b" with layout margins, each chip with its own listener.
            addHashtagView(
                    TextUtils.concat("#", hashtag),
                    new HashtagClickListener(this, user, hashtag, source, sourceId),
                    isFirstHashtagView
            );

            isFirstHashtagView = false;
        }

        // At least one chip exists here, since the case with no tags returned above.
        mHashtagsSectionRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a search of this user's posts for the given hashtag, forwarding source and sourceId.
     * The clicked view is not read.
     */
    public void onHashtagClick(final User user, final String hashtag, final int source, final String sourceId, View view) {
        SearchUserPostsActivity.start(itemView.getContext(), user, hashtag, source, sourceId);
    }

    public final void addHashtagView(CharSequence hashtagText, View.OnClickListener onClickListener, boolean isFirstHashtagView) {
        // Inflating with the parent but attachToRoot false gives the chip the LinearLayout params
        // from its XML without attaching it; it is added explicitly below.
        final TextView newHashtagTextView = (TextView) LayoutInflater.from(mHashtagsLinearLayout.getContext())
                .inflate(R.layout.recycler_view_header_posts_single_hashtag,
                        mHashtagsLinearLayout,
                        false);

        newHashtagTextView.setText(hashtagText);
        ViewUtils.setRoundedBackground(newHashtagTextView, R.color.DARK_SILVER_COLOR_DBDBE0, 6.0F);
        newHashtagTextView.setOnClickListener(onClickListener);

        mHashtagsLinearLayout.addView(newHashtagTextView);

        // The first tag gets no margins
        if (isFirstHashtagView) {
            // Margins are zeroed after addView, when the chip already holds its LinearLayout
            // params.
            ViewUtils.setMarginsDp(newHashtagTextView, 0.0F, 0.0F, 0.0F, 0.0F);
        }
    }
}
