/*
 * Binds four required views from a view tree into the chat-room activity's public fields, and
 * unbind sets those fields back to null. Binding fails at once if any of the four ids is missing
 * from the source. unbind may run only once per binding.
 */
package me.velvilio.velvilio.ui.chatroom;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.input_toolbar.ChatRoomInputToolbar;

public class AbstractChatRoomActivity_ViewBinding implements Unbinder {
    private AbstractChatRoomActivity target;


    public AbstractChatRoomActivity_ViewBinding(AbstractChatRoomActivity target) {
        // Without a given root, it searches the activity's whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    public AbstractChatRoomActivity_ViewBinding(AbstractChatRoomActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has the wrong type, so
        // layout mismatches fail as soon as the binding is made.
        target.mChatRoomRecyclerView = Utils.findRequiredViewAsType(source, R.id.chatRoomRecyclerView, "field 'mChatRoomRecyclerView'", RecyclerView.class);
        target.mChatRoomInputToolbar = Utils.findRequiredViewAsType(source, R.id.chatRoomInputToolbar, "field 'mChatRoomInputToolbar'", ChatRoomInputToolbar.class);
        target.mChatRoomScrollButton = Utils.findRequiredViewAsType(source, R.id.chatRoomScrollButton, "field 'mChatRoomScrollButton'", Button.class);
        target.mChatRoomBaseRelativeLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomBaseRelativeLayout, "field 'mChatRoomBaseRelativeLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AbstractChatRoomActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChatRoomRecyclerView = null;
        target.mChatRoomInputToolbar = null;
        target.mChatRoomScrollButton = null;
        target.mChatRoomBaseRelativeLayout = null;
    }
}
