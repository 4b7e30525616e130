/*
 * Row holder for the create-post entry, exposing only the avatar image; its constructor can be
 * called only by subclasses or classes in this package.
 */
package me.velvilio.velvilio.ui.posts.common;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class CreatePostViewHolder extends RecyclerView.ViewHolder {
    public ImageView mAvatarImageView;

    protected CreatePostViewHolder(View itemView) {
        super(itemView);
    }
}
