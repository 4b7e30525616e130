package app.ui.base;

import android.view.View;

import me.velvilio.velvilio.ui.general.ImageBrowserActivity;

import o.a.a.a.d_2;

/**
 * Both tap callbacks finish the activity that owns the pager, so any reported tap closes the image
 * browser
 */
public class PhotoTapListener implements d_2.e_2 {

    public final ImageBrowserActivity.ImagePagerAdapter owner;

    public PhotoTapListener(ImageBrowserActivity.ImagePagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void a(View view, float x, float y) {
        owner.activity.finish();
    }

    @Override
    public void a() {
        owner.activity.finish();
    }
}
