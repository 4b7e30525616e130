/*
 * Fills CreatePostViewHolder's avatar field from the inflated row and keeps no reference
 * afterwards.
 */
package me.velvilio.velvilio.ui.posts.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class CreatePostViewHolder_ViewBinding implements Unbinder {
    public CreatePostViewHolder_ViewBinding(CreatePostViewHolder target, View source) {
        // The avatar is looked up under the id automatic, so any layout used with this holder must
        // define an ImageView with that id or binding throws.
        ImageView avatarImageView = Utils.findRequiredViewAsType(source, R.id.automatic, "field 'mAvatarImageView'", ImageView.class);
        target.mAvatarImageView = avatarImageView;
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}
