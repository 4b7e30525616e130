/*
 * Draws one join request row and routes its actions. bind fills in the avatar, name, time, unread
 * dot, source text, message and the accept, mark-read and delete controls from a CircleInvitation.
 * It also asks UpdateJobRegistry whether accepted or unreadAdminIds server jobs are pending, so a
 * row shows the expected result before the server confirms it. Accept and delete go to the
 * NewsActionListener; mark-as-read is handled here. Most checks set the view's state in both
 * branches, so a recycled row does not keep the previous request's look.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.chat.invite.AppUser;
import app.chat.invite.JoinCircleRequest;
import app.data.realm.CachedUser;
import app.model2.User;
import app.data.realm.CircleInvitation;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.realm.migration.DateFormatter;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class SingleJoinCircleRequestViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.avatarImageView) public ImageView mAvatarImageView;
    @BindView(R.id.displayNameTextView) public EmojiTextView mDisplayNameTextView;
    @BindView(R.id.joinCircleRequestTimeTextView) public TextView mRequestTimeTextView;
    @BindView(R.id.badgeBlueDotImageView) public ImageView mBadgeBlueDotImageView;
    @BindView(R.id.joinCircleRequestMessageTextView) public EmojiTextView mRequestMessageTextView;
    @BindView(R.id.joinCircleRequestSourceTextView) public EmojiTextView mRequestSourceTextView;
    @BindView(R.id.acceptJoinCircleRequestTextView) public TextView mAcceptTextView;
    @BindView(R.id.markAsReadOrUnreadJoinCircleRequestTextView) public TextView mMarkAsReadOrUnreadTextView;
    @BindView(R.id.deleteJoinCircleRequestTextView) public TextView mDeleteTextView;
    /**
     * Taken from the item view in the constructor and used for all string and color lookups.
     */
    public final Resources resources;
    /**
     * The request bound most recently. The click lambdas read this field when clicked, so they act
     * on whatever request the row now shows.
     */
    public CircleInvitation request;

    public SingleJoinCircleRequestViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.resources = itemView.getResources();
    }

    public void bind(CircleInvitation request, NewsActionListener newsActionListener) {
        this.request = request;
        // Update user avatar and display name
        CachedUser requester = this.request.getRequester();
        // A requester who is not loaded or not available gets a blank avatar on a silver
        // background and "?" as the name.
        if (AppUtils.isUserLoadedAndAvailable(requester)) {
            AppUtils.loadAvatar(mAvatarImageView, requester.getAvatarUrl(), 40.0F, requester.getChatsInfoBubbleColorIndex());
            mDisplayNameTextView.setText(AppUtils.getDisplayName(requester, "?", 0));
        } else {
            mAvatarImageView.setImageDrawable(null);
            mAvatarImageView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.SILVER_COLOR_EFEFF4, null));
            mDisplayNameTextView.setText("?");
        }
        mAvatarImageView.setOnClickListener(this::onProfileClick);
        mDisplayNameTextView.setOnClickListener(this::onProfileClick);
        // Update request time
        mRequestTimeTextView.setText(DateFormatter.formatTimeAgoSince(
                mRequestTimeTextView.getResources(),
                this.request.getCreatedAt(),
                this.request.isAutoApproved() ? R.string._AutoApproved : R.string._Requested));
        // Toggle unread badge
        if (!this.request.isRead() && !this.request.isAccepted() && !this.request.isExpired() && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(this.request.getRequestId(), "accepted")) == null) {
            mBadgeBlueDotImageView
                    .setVisibility((UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(this.request.getRequestId(), "unreadAdminIds")) == null)
                            ? View.VISIBLE
                            : View.GONE);
        } else {
            mBadgeBlueDotImageView.setVisibility(View.GONE);
        }
        // Update request source
        String requesterName = AppUtils.getDisplayName(this.request.getRequester(), "", R.string._ThisUser);
        int requestSource = this.request.getSource();
        // The source code's range picks the template. Example: 101 gives the circle-wall text, and
        // 150 falls to the circle-profile text. Any code outside the ranges listed here gives the
        // unspecified text.
        if (requestSource >= 100 && requestSource < 200) {
            switch (requestSource) {
                case 101:
                    mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceCircleWall), requesterName));
                    break;
                default:
                    mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceCircleProfile), requesterName));
                    break;
            }
        } else if (requestSource == 200) {
            // 200: from circle search
            mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceSearchCircles), requesterName));
        } else if (requestSource >= 300 && requestSource < 400) {
            // 300: from shared circle
            // 301: from bundle
            // 302: from QR code
            // 303, 304: from direct link
            switch (requestSource) {
                case 301:
                    mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceCirclesBundle), requesterName));
                    break;
                case 302:
                    // QR, direct-link and shared-circle texts also name the user whose share was
                    // used, through sourceLabel.
                    mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceQRCode), requesterName, sourceLabel(resources, this.request.getSourceId())));
                    break;
                case 303:
                case 304:
                    mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceDirectLink), requesterName, sourceLabel(resources, this.request.getSourceId())));
                    break;
                case 300:
                default:
                    mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceSharedCircle), requesterName, sourceLabel(resources, this.request.getSourceId())));
                    break;
            }
        } else if (requestSource >= 400 && requestSource < 500) {
            // 400: from suggested circles
            mRequestSourceTextView.setText(resources.getString(R.string._JoinCircleRequests_SourceSuggestedCircles));
        } else if (requestSource >= 500 && requestSource < 600) {
            // 500: from the circles shown on a user's profile
            if (TextUtils.equals(this.request.getSourceId(), AppUser.getCurrentUserId())) {
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceUserShowCirclesFromCurrentUserProfile), requesterName));
            } else {
                User sourceUser = AppUtils.findUserById(this.request.getSourceId(), null);
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceUserShowCircles), requesterName, AppUtils.getDisplayName(sourceUser, "", R.string._SomeoneSmall)));
            }
        } else if (requestSource >= 600 && requestSource < 700) {
            // Codes 600 to 604 each have their own text. Any other code from 605 to 699 reuses the
            // circle-post text.
            if (requestSource == 600) {
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceCirclePost), requesterName));
            } else if (requestSource == 601) {
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceCirclePostNoAccess), requesterName));
            } else if (requestSource == 602) {
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceMultiCirclePost), requesterName));
            } else if (requestSource == 603) {
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceMultiCirclePostNoAccess), requesterName));
            } else if (requestSource == 604) {
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceChatRoom), requesterName));
            } else {
                mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceCirclePost), requesterName));
            }
        } else {
            mRequestSourceTextView.setText(String.format(resources.getString(R.string._JoinCircleRequests_SourceUnspecified), requesterName));
        }
        mRequestSourceTextView.setOnClickListener((view) -> {
            // Without a source id there is no user to open, so the click does nothing.
            if (TextUtils.isEmpty(this.request.getSourceId())) {
                return;
            }
            int requestSourceType = this.request.getSource();
            // Only sources that name a sharing user open a profile: 300, 302, 303, 304, 500 and
            // 501. That user is opened with the requester's id passed along, unless the user is
            // the current user.
            switch (requestSourceType) {
                // Open the profile of the user the request came through
                case 300:
                case 302:
                case 303:
                case 304:
                case 500:
                case 501:
                    String openerUserId = this.request.getSourceId();
                    String selectedUserId = this.request.getRequester().getObjectId();
                    if (!openerUserId.equals(AppUser.getCurrentUserId())) {
                        UserProfileActivity.start(view.getContext(), openerUserId, 803, selectedUserId);
                        AnalyticsTracker.trackEnterUserProfile(AppUtils.findUserById(openerUserId, null), 803, selectedUserId);
                    }
                    break;
                default:
                    break;
            }
        });
        // Update request message
        if (!TextUtils.isEmpty(this.request.getMessage())) {
            mRequestMessageTextView.setText(this.request.getMessage());
            mRequestMessageTextView.setVisibility(View.VISIBLE);
        } else {
            mRequestMessageTextView.setVisibility(View.GONE);
        }
        // Update accept join request CTA
        if (this.request.isExpired()) {
            mAcceptTextView.setText(R.string._Expired);
            mAcceptTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            mAcceptTextView.setTypeface(null, Typeface.NORMAL);
            mAcceptTextView.setEnabled(false);
        } else if (this.request.isAccepted() || UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(this.request.getRequestId(), "accepted")) != null) {
            mAcceptTextView.setText(R.string._Accepted);
            mAcceptTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            mAcceptTextView.setTypeface(null, Typeface.NORMAL);
            mAcceptTextView.setEnabled(false);
        } else {
            mAcceptTextView.setText(R.string._Accept);
            mAcceptTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.DARK_GREEN_COLOR_006C00, null));
            mAcceptTextView.setTypeface(null, Typeface.BOLD);
            mAcceptTextView.setEnabled(true);
            mAcceptTextView.setOnClickListener((view) -> newsActionListener.onNewsAction(this.request, NewsActionListener.NewsAction.ACCEPT));
        }
        // Update delete CTA
        mDeleteTextView.setText(R.string._Delete);
        mDeleteTextView.setOnClickListener((view) -> {
            // Taps are forwarded only when the request allows deletion; otherwise they do nothing.
            if (this.request.canDelete()) {
                // Remove this request from the local DB and from the list & notify adapters. Also delete the online request.
                newsActionListener.onNewsAction(this.request, NewsActionListener.NewsAction.DELETE);
            }
        });
        // Update mark as read/unread CTA
        if (!this.request.isAccepted() && !this.request.isExpired() && !this.request.isRead() && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(this.request.getRequestId(), "unreadAdminIds")) == null && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(this.request.getRequestId(), "accepted")) == null) {
            mMarkAsReadOrUnreadTextView.setVisibility(View.VISIBLE);
            mMarkAsReadOrUnreadTextView.setOnClickListener((view) -> {
                mBadgeBlueDotImageView.setVisibility(View.GONE);
                mMarkAsReadOrUnreadTextView.setVisibility(View.GONE);
                JoinCircleRequest.markRequestAsRead(this.request.getRequestId(), this.request.getCircleId());
            });
        } else {
            mMarkAsReadOrUnreadTextView.setVisibility(View.GONE);
        }
    }

    public final void onProfileClick(View view) {
        // The profile opens only for an available requester, with the circle id as context.
        if (AppUtils.isUserAvailable(request.getRequester())) {
            UserProfileActivity.start(view.getContext(), request.getRequester().getObjectId(), 802, request.getCircleId());
            AnalyticsTracker.trackEnterUserProfile(request.getRequester(), 802, request.getCircleId());
        }
    }

    /**
     * Names the user a request came through: _SomeoneSmall for an empty id, _YouSmall for the
     * current user, or else the looked-up display name with _SomeoneSmall as the fallback. bind
     * passes this holder's own resources, so both lookups use the same object.
     */
    public final String sourceLabel(Resources resources, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return resources.getString(R.string._SomeoneSmall);
        } else if (userId.equals(AppUser.getCurrentUserId())) {
            return this.resources.getString(R.string._YouSmall);
        }
        User sourceUser = AppUtils.findUserById(userId, null);
        return AppUtils.getDisplayName(sourceUser, "", R.string._SomeoneSmall);
    }
}
