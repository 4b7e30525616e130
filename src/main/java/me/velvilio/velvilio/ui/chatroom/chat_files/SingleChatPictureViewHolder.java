/*
 * View holder for an image row, holding one image view that ButterKnife.bind fills from the row
 * view.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class SingleChatPictureViewHolder extends RecyclerView.ViewHolder {

    public ImageView mImageView;

    public SingleChatPictureViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
