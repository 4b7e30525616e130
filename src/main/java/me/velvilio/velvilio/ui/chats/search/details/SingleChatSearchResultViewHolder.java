/*
 * Holds the message text and time views of one search-result row; ButterKnife.bind in the
 * constructor fills both fields through the matching _ViewBinding class.
 */
package me.velvilio.velvilio.ui.chats.search.details;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleChatSearchResultViewHolder extends RecyclerView.ViewHolder {

    public EmojiTextView mChatMessageTextView;

    public TextView mTimeTextView;


    public SingleChatSearchResultViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

}
