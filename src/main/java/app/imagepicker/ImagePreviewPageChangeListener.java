/*
 * Keeps the preview activity's toolbar title and checkmark in step with the current ViewPager
 * page; scroll callbacks are ignored.
 */
package app.imagepicker;

import androidx.viewpager.widget.ViewPager;

import me.velvilio.velvilio.ui.general.image_picker.ImagePickerPreviewActivity;

public class ImagePreviewPageChangeListener implements ViewPager.OnPageChangeListener {
    public final ImagePickerPreviewActivity activity;

    public ImagePreviewPageChangeListener(ImagePickerPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Title is one-based: the first of 5 images shows 1/5.
        activity.mToolbar.setTitle((position + 1) + "/" + activity.images.size());
        activity.updateCheckmark(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
