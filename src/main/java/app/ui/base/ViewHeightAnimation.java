/*
 * Animates a view's layout height between zero and targetHeight, growing when expanding and
 * shrinking otherwise.
 */
package app.ui.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewHeightAnimation extends Animation {

    public final View view;
    public final int targetHeight;
    public final boolean expanding;

    public ViewHeightAnimation(View view, int targetHeight, boolean expanding) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.expanding = expanding;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: a target of 200 at time 0.25 gives 50 when expanding and 150 when collapsing.
        view.getLayoutParams().height = expanding ? (int) (targetHeight * interpolatedTime) : (int) (targetHeight * (1 - interpolatedTime));
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change on each frame.
        return true;
    }
}
