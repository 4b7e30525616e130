/*
 * Looks up six of the activity's bar and grid views by resource id and assigns them straight into
 * the public fields that ImagePickerActivity reads. ButterKnife.bind in onCreate runs this
 * binding. The one-argument constructor searches the window's decor view, so it works only after
 * setContentView. Utils.findRequiredViewAsType throws when an id is missing from the layout or its
 * view has another type, and names the field in the message. unbind leaves the fields as they are.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ImagePickerActivity_ViewBinding implements Unbinder {
  public ImagePickerActivity_ViewBinding(ImagePickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImagePickerActivity_ViewBinding(ImagePickerActivity target, View source) {
    target.mImagePickerToolbarOkButton = Utils.findRequiredViewAsType(source, R.id.imagePickerToolbarOkButton, "field 'mImagePickerToolbarOkButton'", TextView.class);
    target.mImagePickerImagesRecyclerView = Utils.findRequiredViewAsType(source, R.id.imagePickerImagesRecyclerView, "field 'mImagePickerImagesRecyclerView'", RecyclerView.class);
    target.mImagePickerBottomBarRelativeLayout = Utils.findRequiredViewAsType(source, R.id.imagePickerBottomBarRelativeLayout, "field 'mImagePickerBottomBarRelativeLayout'", RelativeLayout.class);
    target.mImagePickerBottomBarSelectFolderLinearLayout = Utils.findRequiredViewAsType(source, R.id.imagePickerBottomBarSelectFolderLinearLayout, "field 'mImagePickerBottomBarSelectFolderLinearLayout'", LinearLayout.class);
    target.mImagePickerBottomBarSelectFolderTextView = Utils.findRequiredViewAsType(source, R.id.imagePickerBottomBarSelectFolderTextView, "field 'mImagePickerBottomBarSelectFolderTextView'", TextView.class);
    target.mImagePickerBottomBarPreviewTextView = Utils.findRequiredViewAsType(source, R.id.imagePickerBottomBarPreviewTextView, "field 'mImagePickerBottomBarPreviewTextView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
