/*
 * Holds one friend request row in a list and turns its clicks into navigation, analytics or list
 * actions. The constructor binds the row's views through ButterKnife and keeps the row's context
 * and resources. Every click handler reads friendRequest, so it must be set first. Accept and
 * delete are handed to the caller's NewsActionListener, while mark-as-read updates the row's views
 * locally and calls FriendRequest directly; getSenderName and getCircleName supply row text with
 * fallback strings.
 */
package me.velvilio.velvilio.ui.users.friend_requests;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import io.realm.Realm;

import app.model2.Circle;
import app.model2.User;
import app.data.realm.ContactRequest;
import app.chat.invite.FriendRequest;
import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.chat.invite.AppUser;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class SingleFriendRequestViewHolder extends RecyclerView.ViewHolder {

    public ImageView mAvatarImageView;
    public EmojiTextView mDisplayNameTextView;
    public TextView mRequestTimeTextView;
    public ImageView mBadgeBlueDotImageView;

    public EmojiTextView mRequestSourceTextView;
    public EmojiTextView mRequestMessageTextView;
    public TextView mMarkAsReadOrUnreadTextView;
    public TextView mDeleteTextView;
    public TextView mAcceptTextView;

    public final Context context;
    public final Resources resources;

    /**
     * Not set by the constructor, so it must be assigned before any click handler runs.
     */
    public ContactRequest friendRequest;

    public SingleFriendRequestViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        context = itemView.getContext();
        resources = itemView.getResources();
    }

    /**
     * Returns the _SomeoneSmall string for an empty id and the _YouSmall string for the current
     * user's id. Otherwise it returns the display name of the user found with a null Realm
     * argument, with _SomeoneSmall as the fallback resource. The first case uses the passed
     * resources, while the second uses the holder's own.
     */
    public final String getSenderName(Resources resources, String friendId) {
        if (TextUtils.isEmpty(friendId)) {
            return resources.getString(R.string._SomeoneSmall);
        } else if (friendId.equals(AppUser.getCurrentUserId())) {
            return this.resources.getString(R.string._YouSmall);
        } else {
            return AppUtils.getDisplayName(AppUtils.findUserById(friendId, null), "", R.string._SomeoneSmall);
        }
    }

    public void onRequestClicked(View view) {
        // A request without source info has no target to open, so the click is ignored.
        if (TextUtils.isEmpty(friendRequest.getSourceInfo())) {
            return;
        }

        // The source info holds a user id for the first group of versions and a circle id for the
        // second. Any other version does nothing.
        switch (friendRequest.getSource()) {
            case 500:
            case 502:
            case 503:
            case 504: {
                String targetUserId = friendRequest.getSourceInfo();
                // The sender's object id is passed as the post id argument to both the navigation
                // and the analytics call.
                String postId = friendRequest.getFromUser().getObjectId();
                // Opening the current user's own profile is skipped, along with its analytics
                // event.
                if (!targetUserId.equals(AppUser.getCurrentUserId())) {
                    // The same source code, 112, goes to the profile start and to its tracking
                    // call, so the two stay in step.
                    UserProfileActivity.start(view.getContext(), targetUserId, 112, postId);

                    User targetUser = AppUtils.findUserById(targetUserId, null);
                    AnalyticsTracker.trackEnterUserProfile(targetUser, 112, postId);
                }
                break;
            }
            case 800:
            case 802: {
                    // The circle is only needed for analytics; the profile is opened by id whether
                    // or not the lookup finds data.
                    Circle circle = AppUtils.findCircleById(friendRequest.getSourceInfo(), (Realm) null); // Get the circle information of the request.
                    CircleProfileActivity.start(view.getContext(), friendRequest.getSourceInfo(), 110, friendRequest.getFromUser().getObjectId(), false);

                    AnalyticsTracker.trackEnterCircleProfile(circle, 110, friendRequest.getFromUser().getObjectId());
                    break;
            }
        }
    }

    public final void onSenderClicked(View view) {
        // Opens the sender's profile with source code 111 and no source id, but only when AppUtils
        // reports the sender available.
        if (AppUtils.isUserAvailable(friendRequest.getFromUser())) {
            UserProfileActivity.start(view.getContext(), friendRequest.getFromUser().getObjectId(), 111, null);

            AnalyticsTracker.trackEnterUserProfile(friendRequest.getFromUser(), 111, null);
        }
    }

    /**
     * Falls back to the generic circle phrase when the circle has no loaded data or has an empty
     * name.
     */
    public final String getCircleName(String circleId) {
        Circle circle = AppUtils.findCircleById(circleId, (Realm) null);
        return (circle.isDataAvailable() && !TextUtils.isEmpty(circle.getName()))
                ? circle.getName()
                : resources.getString(R.string._SinglePostCell_ACirclePhrase);
    }

    /**
     * Accepting is left to the list's listener, which gets this row's request with the ACCEPT
     * action.
     */
    public void onAcceptClicked(NewsActionListener newsActionListener, View view) {
        newsActionListener.onNewsAction(this.friendRequest, NewsActionListener.NewsAction.ACCEPT);
    }

    public void onMarkAsReadClicked(View view) {
        // For a read request, the blue dot and the `mark as unread` text view should be gone after the view is clicked.
        mBadgeBlueDotImageView.setVisibility(View.GONE);
        mMarkAsReadOrUnreadTextView.setVisibility(View.GONE);

        // The row's views are hidden first, without waiting on markRequestsRead.
        FriendRequest.markRequestsRead(friendRequest.getObjectId());
    }

    /**
     * Like accept, deletion is left to the listener, this time with the DELETE action.
     */
    public void onDeleteClicked(NewsActionListener newsActionListener, View view) {
        newsActionListener.onNewsAction(this.friendRequest, NewsActionListener.NewsAction.DELETE);
    }

}
