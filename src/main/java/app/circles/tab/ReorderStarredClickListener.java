/*
 * Stateless click listener, shared through INSTANCE, that opens ReorderStarredCirclesActivity from
 * the clicked view's context; CircleReorderAdapter attaches it to its footer icon.
 */
package app.circles.tab;

import android.view.View;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.circles.starred_circles.ReorderStarredCirclesActivity;

public final class ReorderStarredClickListener implements View.OnClickListener {
    public static final ReorderStarredClickListener INSTANCE = new ReorderStarredClickListener();

    private ReorderStarredClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AppUtils.startActivity(view.getContext(), ReorderStarredCirclesActivity.class);
    }
}
