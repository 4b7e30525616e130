/*
 * Fills the preview activity's view fields by finding each id under a root view and casting it to
 * the field's type; a missing view or wrong type fails with an error naming the field.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.KCViewPager;

public class ImagePickerPreviewActivity_ViewBinding implements Unbinder {
   /**
    * Uses the window's decor view as the root, so the whole content layout set in onCreate is
    * searched.
    */
   public ImagePickerPreviewActivity_ViewBinding(ImagePickerPreviewActivity activity) {
      this(activity, activity.getWindow().getDecorView());
   }

   /**
    * Each lookup is required: the label string is what appears in the error when the id is absent
    * or the view has another type.
    */
   public ImagePickerPreviewActivity_ViewBinding(ImagePickerPreviewActivity activity, View sourceView) {
      activity.mStatusAndToolBarLinearLayout = Utils.findRequiredViewAsType(sourceView, R.id.statusAndToolBarLinearLayout, "field 'mStatusAndToolBarLinearLayout'", LinearLayout.class);
      activity.mStatusBarPlaceholderView = Utils.findRequiredView(sourceView, R.id.statusBarPlaceholderView, "field 'mStatusBarPlaceholderView'");
      activity.mToolbar = Utils.findRequiredViewAsType(sourceView, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
      activity.mImagePickerToolbarOkButton = Utils.findRequiredViewAsType(sourceView, R.id.imagePickerToolbarOkButton, "field 'mImagePickerToolbarOkButton'", TextView.class);

      activity.mImagePickerPreviewBottomBarRelativeLayout = Utils.findRequiredViewAsType(sourceView, R.id.imagePickerPreviewBottomBarRelativeLayout, "field 'mImagePickerPreviewBottomBarRelativeLayout'", RelativeLayout.class);
      activity.mImagePickerPreviewFullSizeCheckBox = Utils.findRequiredViewAsType(sourceView, R.id.imagePickerPreviewFullSizeCheckBox, "field 'mImagePickerPreviewFullSizeCheckBox'", CheckBox.class);
      activity.mImagePickerPreviewCheckmarkImageView = Utils.findRequiredViewAsType(sourceView, R.id.imagePickerPreviewCheckmarkImageView, "field 'mImagePickerPreviewCheckmarkImageView'", ImageView.class);

      activity.mImagePickerPreviewViewPager = Utils.findRequiredViewAsType(sourceView, R.id.imagePickerPreviewViewPager, "field 'mImagePickerPreviewViewPager'", KCViewPager.class);
   }

   /**
    * The activity's fields keep their view references after unbinding.
    */
   @Override
   public void unbind() {
      // Do nothing
   }
}
