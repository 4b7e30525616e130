package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleChatVideoViewHolder_ViewBinding implements Unbinder {

    /**
     * Fills the image field from the given cell view by the id imageView.
     */
    public SingleChatVideoViewHolder_ViewBinding(SingleChatVideoViewHolder target, View source) {
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    }
}
