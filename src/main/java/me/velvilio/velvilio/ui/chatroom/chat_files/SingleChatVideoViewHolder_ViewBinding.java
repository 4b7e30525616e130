/*
 * Assigns the video row's required image view to its holder, failing when it is missing or of
 * another type. unbind clears the field and throws if the bindings were already cleared.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleChatVideoViewHolder_ViewBinding implements Unbinder {
    private SingleChatVideoViewHolder target;


    public SingleChatVideoViewHolder_ViewBinding(SingleChatVideoViewHolder target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        SingleChatVideoViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
    }
}
