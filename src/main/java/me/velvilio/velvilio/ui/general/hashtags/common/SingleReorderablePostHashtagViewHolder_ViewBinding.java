/*
 * Finds the wrapper layout, the hashtag edit text and the delete button in the row view by
 * resource id and assigns them to a SingleReorderablePostHashtagViewHolder. On unbind it sets
 * those same three fields to null.
 */
package me.velvilio.velvilio.ui.general.hashtags.common;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class SingleReorderablePostHashtagViewHolder_ViewBinding implements Unbinder {
    private SingleReorderablePostHashtagViewHolder target;

    public SingleReorderablePostHashtagViewHolder_ViewBinding(SingleReorderablePostHashtagViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if a view with the id is missing or is not of the given
        // class, so the row layout must contain all three views.
        target.mHashtagWrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.hashtagWrapperLinearLayout, "field 'mHashtagWrapperLinearLayout'", LinearLayout.class);
        target.mHashtagEditText = Utils.findRequiredViewAsType(source, R.id.hashtagEditText, "field 'mHashtagEditText'", EmojiEditText.class);
        target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.deleteButton, "field 'mDeleteButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        SingleReorderablePostHashtagViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind hit the exception above instead of nulling
        // the fields twice.
        this.target = null;

        target.mHashtagWrapperLinearLayout = null;
        target.mHashtagEditText = null;
        target.mDeleteButton = null;
    }
}
