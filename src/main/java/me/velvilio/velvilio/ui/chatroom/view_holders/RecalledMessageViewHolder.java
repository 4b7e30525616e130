/*
 * View holder for a recalled message; it binds only the top text view, and its applyStyle sets
 * that view's text colour from colors.recalledTextColor.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.ChatRoomAdapter;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerItemListener;

public class RecalledMessageViewHolder extends BaseMessageViewHolder {
    @BindView(R.id.chatRoomMessageViewTopTextView)
    public TextView mChatRoomMessageViewTopTextView;

    public RecalledMessageViewHolder(View itemView,
                                     ChatRoomAdapter adapter,
                                     RecyclerItemListener listener) {
        super(itemView, adapter, listener);

    }

    @Override
    protected final void applyStyle() {
        // Does not call super.applyStyle(), so this colour is the only styling this override
        // applies.
        mChatRoomMessageViewTopTextView.setTextColor(colors.recalledTextColor);
    }
}
