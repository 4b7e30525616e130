/*
 * Looks up the news row's title, extra-info layout and unread dot views by id and stores them in
 * the holder's public fields; unbind sets those fields back to null.
 */
package me.velvilio.velvilio.ui.general.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleNewsViewHolder_ViewBinding implements Unbinder {
    private SingleNewsViewHolder target;

  public SingleNewsViewHolder_ViewBinding(SingleNewsViewHolder target, View source) {
        this.target = target;

    // Each lookup throws when the id is absent or the view has a different type, naming the field
    // in the message; the unread dot comes from the badgeBlueDotImageView id.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTitleTextView'", EmojiTextView.class);
    target.mAncillaryInfoLinearLayout = Utils.findRequiredViewAsType(source, R.id.ancillaryInfoLinearLayout, "field 'mAncillaryInfoLinearLayout'", LinearLayout.class);
    target.mUnreadDotImageView = Utils.findRequiredViewAsType(source, R.id.badgeBlueDotImageView, "field 'mUnreadDotImageView'", ImageView.class);
  }

    @Override
    public void unbind() {
        SingleNewsViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTextView = null;
        target.mAncillaryInfoLinearLayout = null;
        target.mUnreadDotImageView = null;
    }
}
