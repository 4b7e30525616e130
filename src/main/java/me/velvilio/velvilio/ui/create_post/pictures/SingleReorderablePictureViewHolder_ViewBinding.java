/*
 * Looks up the picture row's wrapper, image and delete button by id under the given root and
 * stores them in the holder's public fields.
 */
package me.velvilio.velvilio.ui.create_post.pictures;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleReorderablePictureViewHolder_ViewBinding implements Unbinder {
  public SingleReorderablePictureViewHolder_ViewBinding(SingleReorderablePictureViewHolder target, View source) {
    // Each lookup throws when the id is missing or the view has another class, so a wrong layout
    // fails when the holder is created.
    target.mPictureWrapperRelativeLayout = Utils.findRequiredViewAsType(source, R.id.pictureWrapperRelativeLayout, "field 'mPictureWrapperRelativeLayout'", RelativeLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.deleteButton, "field 'mDeleteButton'", ImageButton.class);
  }

  @CallSuper
  @Override
  public void unbind() { }
}
