/*
 * Fills and clears the six view fields of ChatRoomJoinCircleOrFollowPostView. The constructor
 * looks up each view by id inside the source view and casts it to the declared type. unbind sets
 * the same fields back to null and drops the target, so an instance can be unbound only once.
 */
package me.velvilio.velvilio.ui.chatroom.join_circle_or_follow_post_view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ChatRoomJoinCircleOrFollowPostView_ViewBinding implements Unbinder {
    private ChatRoomJoinCircleOrFollowPostView target;

    /**
     * Uses the target as its own source, which works because the target is itself a View; lookups
     * then search the target's own hierarchy, including the inflated toolbar.
     */
    public ChatRoomJoinCircleOrFollowPostView_ViewBinding(ChatRoomJoinCircleOrFollowPostView target) {
        this(target, target);
    }

    public ChatRoomJoinCircleOrFollowPostView_ViewBinding(ChatRoomJoinCircleOrFollowPostView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or has another type; the quoted
        // field name goes into that error message.
        target.mChatRoomRequestToJoinCircleFrameLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomRequestToJoinCircleFrameLayout, "field 'mChatRoomRequestToJoinCircleFrameLayout'", FrameLayout.class);
        target.mChatRoomRequestToJoinCircleButton = Utils.findRequiredViewAsType(source, R.id.chatRoomRequestToJoinCircleButton, "field 'mChatRoomRequestToJoinCircleButton'", Button.class);
        target.mChatRoomRequestToJoinCircleProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomRequestToJoinCircleProgressBar, "field 'mChatRoomRequestToJoinCircleProgressBar'", ProgressBar.class);
        target.mChatRoomFollowOrUnfollowPostFrameLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomFollowOrUnfollowPostFrameLayout, "field 'mChatRoomFollowOrUnfollowPostFrameLayout'", FrameLayout.class);
        target.mChatRoomFollowOrUnfollowPostButton = Utils.findRequiredViewAsType(source, R.id.chatRoomFollowOrUnfollowPostButton, "field 'mChatRoomFollowOrUnfollowPostButton'", Button.class);
        target.mChatRoomFollowOrUnfollowPostProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomFollowOrUnfollowPostProgressBar, "field 'mChatRoomFollowOrUnfollowPostProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ChatRoomJoinCircleOrFollowPostView target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The local copy keeps the fields reachable after the target field is cleared.
        this.target = null;

        target.mChatRoomRequestToJoinCircleFrameLayout = null;
        target.mChatRoomRequestToJoinCircleButton = null;
        target.mChatRoomRequestToJoinCircleProgressBar = null;
        target.mChatRoomFollowOrUnfollowPostFrameLayout = null;
        target.mChatRoomFollowOrUnfollowPostButton = null;
        target.mChatRoomFollowOrUnfollowPostProgressBar = null;
    }
}
