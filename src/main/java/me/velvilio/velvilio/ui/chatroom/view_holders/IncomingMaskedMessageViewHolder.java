/*
 * Shows an incoming message hidden behind a placeholder until the reader taps it. bindMessage lets
 * the superclass bind the message, sets the display name and puts the fixed masked-message string
 * in place of the text; applyStyle draws that text as a bold, colored bubble with link detection
 * off. The tap listener, set once in the constructor, marks the bound message revealed, calls
 * update on it, logs the reveal and tells itemListener about the row before the value d() returns.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.data.chat.ChatMessage;
import me.velvilio.velvilio.ui.chatroom.ChatRoomAdapter;
import me.velvilio.velvilio.ui.chatroom.ChatRoomStyles;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerItemListener;

public class IncomingMaskedMessageViewHolder extends AbstractMessageViewHolder {
    @BindView(R.id.chatRoomMessageViewDisplayNameTextView)
    TextView mChatRoomMessageViewDisplayNameTextView;
    @BindView(R.id.chatRoomMessageViewMessageTextView)
    TextView mChatRoomMessageViewMessageTextView;

    public IncomingMaskedMessageViewHolder(View itemView,
                                           ChatRoomAdapter adapter,
                                           RecyclerItemListener listener) {
        super(itemView, adapter, listener);


        // Registered once per holder, so each tap acts on whatever message the holder was last
        // bound to.
        mChatRoomMessageViewMessageTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                message.revealed = true;

                message.update(message);

                Analytics.logMaskedMessageRevealed();

                // With d() returning 5, item 4 is reported as changed; a result of 0 or below
                // sends nothing.
                int position = d();
                if (position > 0) {
                    itemListener.onItemChanged(position - 1, RecyclerItemListener.UpdateType.A);
                }
            }
        });

    }

    @Override
    protected final void applyStyle() {
        super.applyStyle();

        mChatRoomMessageViewDisplayNameTextView.setTextColor(colors.incomingDisplayNameColor);

        mChatRoomMessageViewMessageTextView.setBackground(ChatRoomStyles.getMessageBubbleBackground(context));
        mChatRoomMessageViewMessageTextView.setTypeface(mChatRoomMessageViewMessageTextView.getTypeface(), Typeface.BOLD);
        mChatRoomMessageViewMessageTextView.setTextColor(android.support.v4.content.a.b_2.a(context, R.color.DEEP_BLUE_COLOR_42607E));
        styleMessageTextView(mChatRoomMessageViewMessageTextView, false, false);
        // Placed last so any link mask set by the calls above is cleared and the placeholder text
        // gets no links.
        mChatRoomMessageViewMessageTextView.setAutoLinkMask(0);
    }

    @Override
    public final void bindMessage(ChatMessage message, String circleId, boolean didTapToLoadMore, Spannable messageToDisplay) {
        super.bindMessage(message, circleId, didTapToLoadMore, messageToDisplay);

        setDisplayName(mChatRoomMessageViewDisplayNameTextView, messageToDisplay);

        mChatRoomMessageViewMessageTextView.setText(R.string._ChatMessage_MaskedMessage);
    }
}
