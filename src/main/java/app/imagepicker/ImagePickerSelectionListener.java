/*
 * Updates the image picker's OK and Preview controls when the selection changes: both are enabled
 * only while at least one image is selected. With a selection, the OK label shows the count out of
 * activity.maxSelectNum; without one it shows the plain OK string.
 */
package app.imagepicker;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerImagesAdapter;

public class ImagePickerSelectionListener implements ImagePickerImagesAdapter.SelectionListener {
    public final ImagePickerActivity activity;

    public ImagePickerSelectionListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    public void updateOkButton(List<ImageItem> selectedImages) {
        int imageCount = selectedImages.size();
        boolean hasSelectedImages = imageCount > 0;

        activity.mImagePickerToolbarOkButton.setEnabled(hasSelectedImages);

        // If no image has been selected, “Preview” button should be disabled
        activity.mImagePickerBottomBarPreviewTextView.setEnabled(hasSelectedImages);

        if (hasSelectedImages) {
            // E.g. 2 selected with a maximum of 9 gives "2 / 9 " followed by the OK string.
            activity.mImagePickerToolbarOkButton.setText(
                imageCount + " / "
                + activity.maxSelectNum + " "
                + activity.getString(R.string._ImagePicker_OK)
            );
        } else {
            activity.mImagePickerToolbarOkButton.setText(R.string._ImagePicker_OK);
        }
    }
}
