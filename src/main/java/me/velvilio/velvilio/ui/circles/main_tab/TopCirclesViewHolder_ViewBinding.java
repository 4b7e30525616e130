/*
 * Looks up the nested recycler view by id for a TopCirclesViewHolder. unbind keeps no reference to
 * the holder, so it has nothing to clear.
 */
package me.velvilio.velvilio.ui.circles.main_tab;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class TopCirclesViewHolder_ViewBinding implements Unbinder {
  public TopCirclesViewHolder_ViewBinding(TopCirclesViewHolder target, View source) {
    target.mTopCirclesRecyclerView = Utils.findRequiredViewAsType(source, R.id.topCirclesRecyclerView, "field 'mTopCirclesRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
