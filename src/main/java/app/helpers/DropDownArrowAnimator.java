/*
 * Animates a drop-down section: a separate view is animated in height by ViewHeightAnimation while
 * the arrow image in the owning layout turns half a turn in step. setAnimatedView must be called
 * before expand or collapse. Both do nothing while that view is null or still animating, so
 * repeated taps cannot stack animations. The collapsed field starts true and changes only when an
 * animation ends, and collapse hides the view with GONE at that point.
 */
package app.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.base.ViewHeightAnimation;

import me.velvilio.velvilio.R;

public class DropDownArrowAnimator {
    public final ImageView arrowImage;
    public boolean collapsed;
    public View animatedView;

    public DropDownArrowAnimator(LinearLayout owner) {
        this.arrowImage = owner.findViewById(R.id.dropDownArrowImageView);
        this.collapsed = true;
    }

    public void setAnimatedView(View view) {
        this.animatedView = view;
    }

    public void expand(int targetHeight, int duration) {
        if (this.animatedView != null && this.animatedView.getAnimation() == null) {
            // Resetting the height to 0 before making the view visible keeps it from appearing at
            // its previous height before the first frame.
            this.animatedView.getLayoutParams().height = 0;
            this.animatedView.setVisibility(View.VISIBLE);
            animate(targetHeight, duration, true, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    collapsed = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    public void collapse(int targetHeight, int duration) {
        if (this.animatedView != null && this.animatedView.getAnimation() == null) {
            animate(targetHeight, duration, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    collapsed = true;
                    // Hidden only after the shrink has finished, so the view stays on screen for
                    // the whole animation.
                    animatedView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    public final void animate(int targetHeight, int duration, boolean expand, Animation.AnimationListener listener) {
        Animation heightAnimation = new ViewHeightAnimation(this.animatedView, targetHeight, expand);
        heightAnimation.setDuration(duration);
        heightAnimation.setAnimationListener(listener);
        this.animatedView.startAnimation(heightAnimation);
        // Expanding turns the arrow from 0 to 180 degrees and collapsing turns it from 180 to 360,
        // both about its own centre; 360 looks the same as 0, so the arrow alternates between two
        // opposite directions.
        Animation arrowAnimation = new RotateAnimation(expand ? 0.0f : 180.0f, expand ? 180.0f : 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowAnimation.setDuration(duration);
        // fillAfter keeps the arrow at its final angle once the rotation ends, instead of snapping
        // back.
        arrowAnimation.setFillAfter(true);
        this.arrowImage.startAnimation(arrowAnimation);
    }
}
