/*
 * Binds and clears the single top text view of RecalledMessageViewHolder. It implements Unbinder
 * directly instead of extending a superclass binding, so no other fields are touched; unbind
 * throws if called twice.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class RecalledMessageViewHolder_ViewBinding implements Unbinder {
    private RecalledMessageViewHolder target;

    public RecalledMessageViewHolder_ViewBinding(RecalledMessageViewHolder target, View source) {
        this.target = target;

        // Throws if the id is missing or is not a TextView.
        target.mChatRoomMessageViewTopTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewTopTextView, "field 'mChatRoomMessageViewTopTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        RecalledMessageViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChatRoomMessageViewTopTextView = null;
    }
}
