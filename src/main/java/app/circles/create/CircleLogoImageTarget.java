package app.circles.create;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import e.b.a.r.j.e_2;
import com.bumptech.glide.request.transition.Transition;

import me.velvilio.velvilio.ui.circles.create_circle.EnterCircleLogoNameActivity;

public class CircleLogoImageTarget extends e_2 {
    public final EnterCircleLogoNameActivity activity;

    public CircleLogoImageTarget(EnterCircleLogoNameActivity activity, ImageView imageView) {
        super(imageView);
        this.activity = activity;
    }

    @Override
    public void a(Object resource, Transition transition) {
        super.a((Drawable) resource, transition);
        activity.mAddLogoProgressBar.setVisibility(View.GONE);
    }
}
