/*
 * Connects EditCircleMembersActivity to its layout. The constructors look up the view with id
 * circleMembersSwipeRefreshLayout in the window's decor view, or in a given root, and store it in
 * mSwipeRefreshLayout; the lookup fails if the view is missing or of another type. unbind clears
 * that field and the target, and a second unbind throws.
 */
package me.velvilio.velvilio.ui.circles.settings;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class EditCircleMembersActivity_ViewBinding implements Unbinder {
    private EditCircleMembersActivity target;


    public EditCircleMembersActivity_ViewBinding(EditCircleMembersActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EditCircleMembersActivity_ViewBinding(EditCircleMembersActivity target, View source) {
        this.target = target;

        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.circleMembersSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        EditCircleMembersActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
    }
}
