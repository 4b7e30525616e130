/*
 * Fills the four public view fields of a SingleReorderableLinkViewHolder by looking up their ids
 * under the given root view. ButterKnife.bind in the holder's constructor finds this class by the
 * target's name with _ViewBinding appended.
 */
package me.velvilio.velvilio.ui.create_post.links;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleReorderableLinkViewHolder_ViewBinding implements Unbinder {
  public SingleReorderableLinkViewHolder_ViewBinding(SingleReorderableLinkViewHolder target, View source) {
    // findRequiredViewAsType throws if an id is absent from the row layout or its view is not of
    // the stated class, so a wrong layout fails as soon as the holder is built.
    target.mLinkWrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.linkWrapperLinearLayout, "field 'mLinkWrapperLinearLayout'", LinearLayout.class);
    target.mThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.thumbnailImageView, "field 'mThumbnailImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTitleTextView'", TextView.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.deleteButton, "field 'mDeleteButton'", ImageButton.class);
  }

  @CallSuper
  @Override
  public void unbind() { }
}
