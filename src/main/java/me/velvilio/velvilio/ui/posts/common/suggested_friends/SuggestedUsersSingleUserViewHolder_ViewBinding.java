/*
 * Links SuggestedUsersSingleUserViewHolder to its layout. The constructor looks up five views by
 * id and assigns each to the matching public field of the holder, casting to the field's type.
 */
package me.velvilio.velvilio.ui.posts.common.suggested_friends;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SuggestedUsersSingleUserViewHolder_ViewBinding implements Unbinder {
    public SuggestedUsersSingleUserViewHolder_ViewBinding(SuggestedUsersSingleUserViewHolder target, View source) {
        // Each lookup is required: a missing id or a view of the wrong class fails with a message
        // naming the field, so the holder never gets a null view from here.
        target.mWrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.wrapperLinearLayout, "field 'mWrapperLinearLayout'", LinearLayout.class);
        target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
        target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.deleteButton, "field 'mDeleteButton'", ImageButton.class);
        target.mDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
        target.mAddButton = Utils.findRequiredViewAsType(source, R.id.addButton, "field 'mAddButton'", Button.class);
    }

    /**
     * Unbinding does nothing, so the holder's fields keep pointing at their views afterward.
     */
    @Override
    public void unbind() {
    }
}
