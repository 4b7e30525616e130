/*
 * Looks up the link row's image and text views by id under the row view and assigns them to the
 * holder. Construction fails if either is missing or of the wrong type. unbind nulls both fields
 * and throws once the bindings are already cleared.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleChatLinkViewHolder_ViewBinding implements Unbinder {
    private SingleChatLinkViewHolder target;


    public SingleChatLinkViewHolder_ViewBinding(SingleChatLinkViewHolder target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SingleChatLinkViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mTextView = null;
    }
}
