/*
 * Fills a picture tile's holder with its picture image, checkmark image and clickable overlay,
 * each found by id in the inflated item view. ButterKnife.bind(this, view) in the holder's
 * constructor runs this before any click listener is set. A missing id or a wrong view type makes
 * the lookup throw.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ImagePickerImagesAdapter$ImagePickerPictureViewHolder_ViewBinding implements Unbinder {
  public ImagePickerImagesAdapter$ImagePickerPictureViewHolder_ViewBinding(
      ImagePickerImagesAdapter.ImagePickerPictureViewHolder target, View source) {
    target.mImagePickerPictureItemPictureImageView = Utils.findRequiredViewAsType(source, R.id.imagePickerPictureItemPictureImageView, "field 'mImagePickerPictureItemPictureImageView'", ImageView.class);
    target.mImagePickerPictureItemCheckmarkImageView = Utils.findRequiredViewAsType(source, R.id.imagePickerPictureItemCheckmarkImageView, "field 'mImagePickerPictureItemCheckmarkImageView'", ImageView.class);
    target.mImagePickerPictureItemClickableView = Utils.findRequiredView(source, R.id.imagePickerPictureItemClickableView, "field 'mImagePickerPictureItemClickableView'");
  }

  @Override
  public void unbind() {
  }
}
