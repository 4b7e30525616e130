package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleChatLinkViewHolder_ViewBinding implements Unbinder {

    /**
     * Fills both fields from the given cell view by the ids imageView and textView.
     */
    public SingleChatLinkViewHolder_ViewBinding(SingleChatLinkViewHolder target, View source) {
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mTextView'", TextView.class);
    }
}
