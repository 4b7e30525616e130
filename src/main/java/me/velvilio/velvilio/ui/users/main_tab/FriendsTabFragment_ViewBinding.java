/*
 * Binds the swipe-refresh layout and the recycler view from a fragment's root view into
 * FriendsTabFragment's fields, and keeps the fragment so that unbind can clear them later.
 */
package me.velvilio.velvilio.ui.users.main_tab;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class FriendsTabFragment_ViewBinding implements Unbinder {
  private FriendsTabFragment target;

  public FriendsTabFragment_ViewBinding(FriendsTabFragment target, View source) {
    this.target = target;
    target.mSwipeRefreshLayout =
        Utils.findRequiredViewAsType(
            source, R.id.friendsSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView =
        Utils.findRequiredViewAsType(
            source, R.id.usersRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  /**
   * Clears both view references; a second call throws.
   */
  @Override
  public void unbind() {
    FriendsTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind hit the exception above instead of
    // touching the fragment again.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
