/*
 * Binds the fragment's recycler view and swipe-refresh layout from its inflated layout, and sets
 * both fields back to null on unbind.
 */
package me.velvilio.velvilio.ui.circles.main_tab;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class CirclesTabFragment_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can null the fragment's fields; it is null after the first unbind.
   */
  private CirclesTabFragment target;

  public CirclesTabFragment_ViewBinding(CirclesTabFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.circlesRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.circlesSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CirclesTabFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
