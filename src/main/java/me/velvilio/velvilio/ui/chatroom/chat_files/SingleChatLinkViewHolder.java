/*
 * View holder for a link row, with an image view and a text view that ButterKnife.bind fills from
 * the row view; it only holds these views.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class SingleChatLinkViewHolder extends RecyclerView.ViewHolder {

    public ImageView mImageView;

    public TextView mTextView;

    public SingleChatLinkViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
