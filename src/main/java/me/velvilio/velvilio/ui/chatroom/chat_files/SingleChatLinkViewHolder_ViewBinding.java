package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import d.b.a_2;

import me.velvilio.velvilio.R;

public class SingleChatLinkViewHolder_ViewBinding implements Unbinder {

    /**
     * Fills both fields from the given cell view by the ids imageView and textView.
     */
    public SingleChatLinkViewHolder_ViewBinding(SingleChatLinkViewHolder target, View source) {
        target.mImageView = a_2.a(source, R.id.imageView, "field 'mImageView'", ImageView.class);
        target.mTextView = a_2.a(source, R.id.textView, "field 'mTextView'", TextView.class);
    }
}
