/*
 * Finds the avatar image by id in a row view and stores it on the holder's field. Subclass
 * bindings call this constructor first and then bind their own extra views.
 */
package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleUserAvatarViewHolder_ViewBinding implements Unbinder {
    public SingleUserAvatarViewHolder_ViewBinding(SingleUserAvatarViewHolder holder, View view) {
        super();
        holder.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is not kept, so there is nothing to release.
    }
}
