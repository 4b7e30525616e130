package me.velvilio.velvilio.ui.chatroom;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import d.b.a_2;

import me.velvilio.velvilio.R;

public class ChatRoomLanguageAlertView_ViewBinding implements Unbinder {

    /**
     * The view is its own source, so both fields are found among its own children.
     */
    public ChatRoomLanguageAlertView_ViewBinding(ChatRoomLanguageAlertView target) {
        this(target, target);
    }

    public ChatRoomLanguageAlertView_ViewBinding(ChatRoomLanguageAlertView target, View source) {
        target.mChatRoomLanguageAlertViewRelativeLayout = a_2.a(source, R.id.chatRoomLanguageAlertViewRelativeLayout, "field 'mChatRoomLanguageAlertViewRelativeLayout'", RelativeLayout.class);
        target.mChatRoomLanguageAlertViewTextView = a_2.a(source, R.id.chatRoomLanguageAlertViewTextView, "field 'mChatRoomLanguageAlertViewTextView'", TextView.class);
    }
}
