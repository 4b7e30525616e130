/*
 * Glide target that shows a loaded drawable in an ImageView and then hides the logo progress bar
 * of the EnterCircleLogoNameActivity it was built with, so the spinner stays up until the image is
 * in place.
 */
package app.circles.create;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import me.velvilio.velvilio.ui.circles.create_circle.EnterCircleLogoNameActivity;

public class CircleLogoImageTarget extends DrawableImageViewTarget {
    public final EnterCircleLogoNameActivity activity;

    public CircleLogoImageTarget(EnterCircleLogoNameActivity activity, ImageView imageView) {
        super(imageView);
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The superclass sets the drawable first, so the bar disappears only after the logo is
        // already drawn.
        super.onResourceReady(resource, transition);
        // Touches the activity's view directly; Glide delivers this callback on the main thread.
        activity.mAddLogoProgressBar.setVisibility(View.GONE);
    }
}
