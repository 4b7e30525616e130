/*
 * Assigns the three @BindView fields of CircleMembersActivity by looking up their view ids, and
 * sets them back to null on unbind.
 */
package me.velvilio.velvilio.ui.circles.members_followers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class CircleMembersActivity_ViewBinding implements Unbinder {
  private CircleMembersActivity target;

  public CircleMembersActivity_ViewBinding(CircleMembersActivity target) {
    // Searches from the window's decor view, so the layout must already be set; onCreate calls
    // setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public CircleMembersActivity_ViewBinding(CircleMembersActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if a view id is missing or has another type; the quoted field
    // name is used in that error.
    target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.wrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.circleMembersSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
  }

  @Override
  public void unbind() {
    CircleMembersActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWrapperFrameLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mNoDataView = null;
  }
}
