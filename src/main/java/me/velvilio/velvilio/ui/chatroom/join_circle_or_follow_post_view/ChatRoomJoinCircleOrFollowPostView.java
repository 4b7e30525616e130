/*
 * A LinearLayout whose every constructor inflates the chat_room_join_circle_or_follow_post_toolbar
 * layout and adds it as its own child, so the content is the same however the view is created.
 * Once Android finishes inflating the view from XML, onFinishInflate hands it to ButterKnife,
 * which assigns the six view fields by resource id through the matching _ViewBinding class.
 */
package me.velvilio.velvilio.ui.chatroom.join_circle_or_follow_post_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.velvilio.velvilio.R;

public class ChatRoomJoinCircleOrFollowPostView extends LinearLayout {

    private Context context;

    /**
     * The six bound fields are package-private rather than private so the binding class in this
     * package can assign and clear them.
     */
    @BindView(R.id.chatRoomRequestToJoinCircleFrameLayout)
    FrameLayout mChatRoomRequestToJoinCircleFrameLayout;

    @BindView(R.id.chatRoomRequestToJoinCircleButton)
    Button mChatRoomRequestToJoinCircleButton;

    @BindView(R.id.chatRoomRequestToJoinCircleProgressBar)
    ProgressBar mChatRoomRequestToJoinCircleProgressBar;

    @BindView(R.id.chatRoomFollowOrUnfollowPostFrameLayout)
    FrameLayout mChatRoomFollowOrUnfollowPostFrameLayout;

    @BindView(R.id.chatRoomFollowOrUnfollowPostButton)
    Button mChatRoomFollowOrUnfollowPostButton;

    @BindView(R.id.chatRoomFollowOrUnfollowPostProgressBar)
    ProgressBar mChatRoomFollowOrUnfollowPostProgressBar;

    public ChatRoomJoinCircleOrFollowPostView(Context context) {
        super(context);

        inflateToolbar(context);
    }

    public ChatRoomJoinCircleOrFollowPostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateToolbar(context);
    }

    public ChatRoomJoinCircleOrFollowPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateToolbar(context);
    }

    /**
     * Shared by all three constructors; the layout is inflated without a parent and then added, so
     * its root becomes this view's child.
     */
    private void inflateToolbar(Context context) {
        this.context = context;

        View toolbarView = LayoutInflater.from(this.context).inflate(R.layout.chat_room_join_circle_or_follow_post_toolbar, null);
        addView(toolbarView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Until this runs the @BindView fields hold null.
        ButterKnife.bind(this);
    }
}
