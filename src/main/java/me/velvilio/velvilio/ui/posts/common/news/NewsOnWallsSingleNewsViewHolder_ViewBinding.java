/*
 * ButterKnife binding for the single-news holder. Its constructor looks up the required
 * EmojiTextView under R.id.text_view_scale in the source view but stores it nowhere, and unbind
 * does nothing.
 */
package me.velvilio.velvilio.ui.posts.common.news;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class NewsOnWallsSingleNewsViewHolder_ViewBinding implements Unbinder {

    public NewsOnWallsSingleNewsViewHolder_ViewBinding(NewsOnWallsSingleNewsViewHolder target, View source) {
        // The lookup raises an error naming the quoted field description if the id is missing or
        // the view is not an EmojiTextView.
        EmojiTextView titleTextView = Utils.findRequiredViewAsType(source, R.id.text_view_scale, "field 'mTitleTextView'", EmojiTextView.class);
        // The holder has no title field to bind the view to
        throw null;
    }

    @Override
    public void unbind() {

    }
}
