/*
 * Extends the single-avatar row holder with a delete icon, bound from the same item view.
 */
package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class SingleSelectedUserViewHolder extends SingleUserAvatarViewHolder {
    public ImageView mDeleteButtonImageView;

    public SingleSelectedUserViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
