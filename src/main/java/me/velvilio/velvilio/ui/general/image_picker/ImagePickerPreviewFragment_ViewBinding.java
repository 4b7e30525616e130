/*
 * Fills the preview fragment's image view field by finding its id under the page's view, failing
 * with an error that names the field if the view is absent or not an ImageView.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ImagePickerPreviewFragment_ViewBinding implements Unbinder {
   public ImagePickerPreviewFragment_ViewBinding(ImagePickerPreviewFragment fragment, View sourceView) {
      fragment.mFullImageView = Utils.findRequiredViewAsType(sourceView, R.id.fullImagePhotoView, "field 'mFullImageView'", ImageView.class);
   }

   @Override
   public void unbind() {
      // Do nothing
   }
}
