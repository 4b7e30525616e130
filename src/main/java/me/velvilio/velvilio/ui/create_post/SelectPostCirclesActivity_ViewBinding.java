/*
 * Binds the selected-circles strip of SelectPostCirclesActivity by looking up the RecyclerView in
 * the given root view, or in the window's decor view when only the activity is passed.
 */
package me.velvilio.velvilio.ui.create_post;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SelectPostCirclesActivity_ViewBinding implements Unbinder {
  public SelectPostCirclesActivity_ViewBinding(SelectPostCirclesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectPostCirclesActivity_ViewBinding(SelectPostCirclesActivity target, View source) {
    // findRequiredViewAsType throws when the id is missing or the view has another type.
    target.mSelectedCirclesRecyclerView = Utils.findRequiredViewAsType(source, R.id.selectedCirclesRecyclerView, "field 'mSelectedCirclesRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
