/*
 * Binds mSelectedCirclesRecyclerView of SelectPostCirclesActivity to the view with id
 * selectedCirclesRecyclerView, searching the window's decor view when no source view is given.
 * unbind nulls the field and the stored target, so a second unbind throws IllegalStateException.
 */
package me.velvilio.velvilio.ui.create_posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SelectPostCirclesActivity_ViewBinding implements Unbinder {
  private SelectPostCirclesActivity target;

  public SelectPostCirclesActivity_ViewBinding(SelectPostCirclesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectPostCirclesActivity_ViewBinding(SelectPostCirclesActivity target, View source) {
    this.target = target;

    // The lookup fails at bind time if the layout has no such view or it is not a RecyclerView.
    target.mSelectedCirclesRecyclerView = Utils.findRequiredViewAsType(source, R.id.selectedCirclesRecyclerView, "field 'mSelectedCirclesRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectPostCirclesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectedCirclesRecyclerView = null;
  }
}
