/*
 * Wires the hashtag text view into a SinglePostHashtagViewHolder by resource id and clears it
 * again on unbind; the target is held only between those two calls.
 */
package me.velvilio.velvilio.ui.general.hashtags.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SinglePostHashtagViewHolder_ViewBinding implements Unbinder {
    private SinglePostHashtagViewHolder target;

    public SinglePostHashtagViewHolder_ViewBinding(SinglePostHashtagViewHolder target, View source) {
        this.target = target;

        target.mHashtagTextView = Utils.findRequiredViewAsType(source, R.id.hashtagTextView, "field 'mHashtagTextView'", EmojiTextView.class);
    }

    @Override
    public void unbind() {
        SinglePostHashtagViewHolder target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHashtagTextView = null;
    }
}
