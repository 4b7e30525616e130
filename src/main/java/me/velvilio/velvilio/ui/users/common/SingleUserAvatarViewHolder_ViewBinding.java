package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import d.b.a_2;

import me.velvilio.velvilio.R;

/**
 * Binds only the avatar. Subclass bindings call this constructor before binding their own views.
 */
public class SingleUserAvatarViewHolder_ViewBinding implements Unbinder {
    public SingleUserAvatarViewHolder_ViewBinding(SingleUserAvatarViewHolder holder, View view) {
        super();
        holder.mAvatarImageView = a_2.a(view, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is not kept, so there is nothing to release.
    }
}
