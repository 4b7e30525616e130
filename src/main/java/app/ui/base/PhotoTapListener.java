/*
 * Closes the image browser on any tap, on the photo or beside it, by finishing the activity held
 * by the given pager adapter.
 */
package app.ui.base;

import android.view.View;

import me.velvilio.velvilio.ui.general.ImageBrowserActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

    public final ImageBrowserActivity.ImagePagerAdapter owner;

    public PhotoTapListener(ImageBrowserActivity.ImagePagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        owner.activity.finish();
    }

    @Override
    public void onOutsidePhotoTap() {
        owner.activity.finish();
    }
}
