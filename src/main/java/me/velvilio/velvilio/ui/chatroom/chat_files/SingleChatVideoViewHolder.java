/*
 * View holder for a video row; bind shows the item's thumbnail from fileName with Glide, or an
 * empty image when there is none.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import app.chatroom.files.ChatFileItem;

public class SingleChatVideoViewHolder extends RecyclerView.ViewHolder {

    public ImageView mImageView;

    public SingleChatVideoViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    /**
     * fileName holds the resized thumbnail URL set in categorizeMessages. When it is empty the
     * image view is cleared.
     */
    public void bind(ChatFileItem item) {
        if (!TextUtils.isEmpty(item.fileName)) {
            Glide.with(mImageView.getContext()).load(item.fileName).into(mImageView);
        } else {
            // Clearing first cancels any Glide load still pending for this recycled view, so an
            // earlier row's thumbnail cannot appear later.
            Glide.with(mImageView.getContext()).clear(mImageView);
            mImageView.setImageDrawable(null);
        }
    }
}
