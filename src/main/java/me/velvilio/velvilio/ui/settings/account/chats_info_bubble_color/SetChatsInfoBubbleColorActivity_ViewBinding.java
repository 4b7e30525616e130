/*
 * Assigns SetChatsInfoBubbleColorActivity's save hint text view and bubble layout from a view
 * tree; this is the binding ButterKnife.bind uses for that activity.
 */
package me.velvilio.velvilio.ui.settings.account.chats_info_bubble_color;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SetChatsInfoBubbleColorActivity_ViewBinding implements Unbinder {
    public SetChatsInfoBubbleColorActivity_ViewBinding(SetChatsInfoBubbleColorActivity target) {
        // Roots the lookups at the window's decor view, so setContentView must run first.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Either lookup throws an exception naming the field if the id is absent or the view has
     * another type.
     */
    public SetChatsInfoBubbleColorActivity_ViewBinding(SetChatsInfoBubbleColorActivity target, View source) {
        target.mTapToSaveTextView = Utils.findRequiredViewAsType(source, R.id.tapToSaveTextView, "field 'mTapToSaveTextView'", TextView.class);
        target.mChatsInfoBubble = Utils.findRequiredViewAsType(source, R.id.chatsInfoBubble, "field 'mChatsInfoBubble'", RelativeLayout.class);
    }

    /** The bound fields are left set. */
    @Override
    public void unbind() {}
}
