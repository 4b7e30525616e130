/*
 * Fills the two view fields of a SingleChatSearchResultViewHolder by id from the row view.
 * findRequiredViewAsType fails, quoting the field name, if an id is missing or has the wrong type.
 * unbind clears nothing.
 */
package me.velvilio.velvilio.ui.chats.search.details;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleChatSearchResultViewHolder_ViewBinding implements Unbinder {

    public SingleChatSearchResultViewHolder_ViewBinding(SingleChatSearchResultViewHolder holder, View source) {
        holder.mChatMessageTextView = Utils.findRequiredViewAsType(source, R.id.chatMessageTextView, "field 'mChatMessageTextView'", EmojiTextView.class);
        holder.mTimeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'mTimeTextView'", TextView.class);
    }

    @Override
    public void unbind() {}

}
