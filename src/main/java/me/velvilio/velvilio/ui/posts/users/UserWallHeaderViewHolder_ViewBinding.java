/*
 * Connects UserWallHeaderViewHolder's public view fields to the views in its item layout and
 * detaches them again. ButterKnife.bind(this, itemView) in the holder's constructor creates this
 * binder. Its constructor looks up each view by id and assigns it, and unbind nulls the same seven
 * fields and can succeed only once.
 */
package me.velvilio.velvilio.ui.posts.users;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class UserWallHeaderViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields unbind clears. The first unbind sets it to null, which makes a
     * second call throw.
     */
    private UserWallHeaderViewHolder target;

    public UserWallHeaderViewHolder_ViewBinding(UserWallHeaderViewHolder holder, View view) {
        this.target = holder;

        // A missing id or a view of another class makes the lookup throw, with the field
        // description in the message. A layout mismatch therefore fails when the holder is
        // created, not later as a null.
        holder.mCoverImageView = Utils.findRequiredViewAsType(view, R.id.coverImageView, "field 'mCoverImageView'", ImageView.class);
        holder.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
        holder.mDisplayNameTextView = Utils.findRequiredViewAsType(view, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
        holder.mAddFriendButton = Utils.findRequiredViewAsType(view, R.id.addFriendButton, "field 'mAddFriendButton'", Button.class);
        holder.mViewUserProfileImageButton = Utils.findRequiredViewAsType(view, R.id.viewUserProfileImageButton, "field 'mViewUserProfileImageButton'", ImageButton.class);
        holder.mHashtagsSectionRelativeLayout = Utils.findRequiredViewAsType(view, R.id.hashtagsSectionRelativeLayout, "field 'mHashtagsSectionRelativeLayout'", RelativeLayout.class);
        holder.mHashtagsLinearLayout = Utils.findRequiredViewAsType(view, R.id.hashtagsLinearLayout, "field 'mHashtagsLinearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        UserWallHeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCoverImageView = null;
        target.mAvatarImageView = null;
        target.mDisplayNameTextView = null;
        target.mAddFriendButton = null;
        target.mViewUserProfileImageButton = null;
        target.mHashtagsSectionRelativeLayout = null;
        target.mHashtagsLinearLayout = null;
    }
}
