/*
 * Binds the delete icon of a selected-user row after the parent binding has set the avatar image,
 * so the row layout must contain both ids or binding fails.
 */
package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleSelectedUserViewHolder_ViewBinding extends SingleUserAvatarViewHolder_ViewBinding {
    public SingleSelectedUserViewHolder_ViewBinding(SingleSelectedUserViewHolder holder, View view) {
        super(holder, view);
        holder.mDeleteButtonImageView = Utils.findRequiredViewAsType(view, R.id.deleteButtonImageView, "field 'mDeleteButtonImageView'", ImageView.class);
    }
}
