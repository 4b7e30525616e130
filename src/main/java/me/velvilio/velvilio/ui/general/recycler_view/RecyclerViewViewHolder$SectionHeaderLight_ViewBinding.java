/*
 * Binds the header text of a SectionHeaderLight holder, requiring the headerTextView id to resolve
 * to an EmojiTextView; a view of any other type there fails the cast and throws.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class RecyclerViewViewHolder$SectionHeaderLight_ViewBinding implements Unbinder {
    public RecyclerViewViewHolder$SectionHeaderLight_ViewBinding(RecyclerViewViewHolder.SectionHeaderLight target,
                                                                 View source) {
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.headerTextView, "field 'mTextView'",
                EmojiTextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}
