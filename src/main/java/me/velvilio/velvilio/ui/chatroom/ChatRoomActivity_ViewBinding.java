/*
 * Extends the base chat-room binding for ChatRoomActivity and also binds that activity's required
 * language-alert view.
 */
package me.velvilio.velvilio.ui.chatroom;

import android.view.View;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ChatRoomActivity_ViewBinding extends AbstractChatRoomActivity_ViewBinding {

    public ChatRoomActivity_ViewBinding(ChatRoomActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChatRoomActivity_ViewBinding(ChatRoomActivity target, View source) {
        // The superclass binds the four shared views first, and then the language alert view is
        // looked up in the same source.
        super(target, source);

        target.mChatRoomLanguageAlertView = Utils.findRequiredViewAsType(source, R.id.chatRoomLanguageAlertView, "field 'mChatRoomLanguageAlertView'", ChatRoomLanguageAlertView.class);
    }
}
