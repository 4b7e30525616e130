package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.ImageView;

import d.b.a_2;

import me.velvilio.velvilio.R;

/**
 * Binds the avatar through the parent binding first, then the delete button.
 */
public class SingleSelectedUserViewHolder_ViewBinding extends SingleUserAvatarViewHolder_ViewBinding {
    public SingleSelectedUserViewHolder_ViewBinding(SingleSelectedUserViewHolder holder, View view) {
        super(holder, view);
        holder.mDeleteButtonImageView = a_2.a(view, R.id.deleteButtonImageView, "field 'mDeleteButtonImageView'", ImageView.class);
    }
}
