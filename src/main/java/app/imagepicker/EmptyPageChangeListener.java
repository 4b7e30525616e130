/*
 * Page-change listener whose constructor ignores the activity and whose callbacks do nothing, so
 * attaching it leaves page changes unhandled.
 */
package app.imagepicker;

import androidx.viewpager.widget.ViewPager;

import me.velvilio.velvilio.ui.general.image_picker.ImagePickerPreviewActivity;

public class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
    public EmptyPageChangeListener(ImagePickerPreviewActivity activity) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
