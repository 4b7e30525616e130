/*
 * Holds one avatar image for a list row and fills it for a given user at a fixed size value of 40.
 */
package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.model2.User;

public class SingleUserAvatarViewHolder extends RecyclerView.ViewHolder {
    public ImageView mAvatarImageView;

    public SingleUserAvatarViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bindUser(User user) {
        // A user who is not loaded or not available gets a placeholder avatar, with no URL and
        // colour index 0, instead of their own picture and colour.
        if(AppUtils.isUserLoadedAndAvailable(user)) {
            AppUtils.loadAvatar(this.mAvatarImageView, user.getAvatarUrl(), 40f, user.getChatsInfoBubbleColorIndex());
        }
        else {
            AppUtils.loadAvatar(this.mAvatarImageView, null, 40f, 0);
        }
    }
}
