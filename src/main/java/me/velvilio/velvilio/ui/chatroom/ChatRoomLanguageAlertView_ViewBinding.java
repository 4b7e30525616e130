/*
 * Binds the language alert's inner layout and text view into its public fields, and unbind sets
 * them back to null. The alert view itself serves as the source tree.
 */
package me.velvilio.velvilio.ui.chatroom;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ChatRoomLanguageAlertView_ViewBinding implements Unbinder {
    private ChatRoomLanguageAlertView target;


    public ChatRoomLanguageAlertView_ViewBinding(ChatRoomLanguageAlertView target) {
        // The alert view is both the target and the tree that is searched, since its content is
        // its own inflated child.
        this(target, target);
    }

    public ChatRoomLanguageAlertView_ViewBinding(ChatRoomLanguageAlertView target, View source) {
        this.target = target;

        target.mChatRoomLanguageAlertViewRelativeLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomLanguageAlertViewRelativeLayout, "field 'mChatRoomLanguageAlertViewRelativeLayout'", RelativeLayout.class);
        target.mChatRoomLanguageAlertViewTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomLanguageAlertViewTextView, "field 'mChatRoomLanguageAlertViewTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatRoomLanguageAlertView target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChatRoomLanguageAlertViewRelativeLayout = null;
        target.mChatRoomLanguageAlertViewTextView = null;
    }
}
