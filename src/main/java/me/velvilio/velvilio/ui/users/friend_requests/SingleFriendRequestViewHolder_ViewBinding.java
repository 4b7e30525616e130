/*
 * Assigns each of the row's nine views from the given item view to the matching public field of
 * SingleFriendRequestViewHolder. Each lookup checks that the id exists and has the expected type.
 * The holder's constructor reaches this code through ButterKnife.bind, so every field is set
 * before the holder is used; unbind clears nothing.
 */
package me.velvilio.velvilio.ui.users.friend_requests;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleFriendRequestViewHolder_ViewBinding implements Unbinder {

    /**
     * A missing or mistyped view makes the lookup throw, so renaming any of these layout ids
     * breaks holder creation rather than leaving a null field.
     */
    public SingleFriendRequestViewHolder_ViewBinding(SingleFriendRequestViewHolder friendRequestViewHolder, View friendRequestView) {
        friendRequestViewHolder.mAvatarImageView = Utils.findRequiredViewAsType(friendRequestView, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
        friendRequestViewHolder.mDisplayNameTextView = Utils.findRequiredViewAsType(friendRequestView, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
        friendRequestViewHolder.mRequestTimeTextView = Utils.findRequiredViewAsType(friendRequestView, R.id.requestTimeTextView, "field 'mRequestTimeTextView'", TextView.class);
        friendRequestViewHolder.mBadgeBlueDotImageView = Utils.findRequiredViewAsType(friendRequestView, R.id.badgeBlueDotImageView, "field 'mBadgeBlueDotImageView'", ImageView.class);
        friendRequestViewHolder.mRequestSourceTextView = Utils.findRequiredViewAsType(friendRequestView, R.id.requestSourceTextView, "field 'mRequestSourceTextView'", EmojiTextView.class);
        friendRequestViewHolder.mRequestMessageTextView = Utils.findRequiredViewAsType(friendRequestView, R.id.requestMessageTextView, "field 'mRequestMessageTextView'", EmojiTextView.class);
        friendRequestViewHolder.mMarkAsReadOrUnreadTextView = Utils.findRequiredViewAsType(friendRequestView, R.id.markAsReadOrUnreadTextView, "field 'mMarkAsReadOrUnreadTextView'", TextView.class);
        friendRequestViewHolder.mDeleteTextView = Utils.findRequiredViewAsType(friendRequestView, R.id.deleteTextView, "field 'mDeleteTextView'", TextView.class);
        friendRequestViewHolder.mAcceptTextView = Utils.findRequiredViewAsType(friendRequestView, R.id.acceptTextView, "field 'mAcceptTextView'", TextView.class);
    }

    @Override
    public void unbind() {
    }

}
