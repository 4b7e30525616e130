/*
 * Fills the avatar and display-name fields of SingleUserViewHolder by id from the row view.
 * findRequiredViewAsType throws, naming the field, if a view is missing or has another type.
 */
package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleUserViewHolder_ViewBinding implements Unbinder {

    public SingleUserViewHolder_ViewBinding(SingleUserViewHolder target, View source) {
        target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
        target.mDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
    }

    @Override
    public void unbind() {
        // No references are kept, so there is nothing to release.
    }
}
