/*
 * Looks up the fragment's list, placeholder and wrapper views by id in the inflated layout and
 * stores them in its public fields, and unbind sets those fields back to null.
 */
package me.velvilio.velvilio.ui.general.news;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class NewsAbstractFragment_ViewBinding implements Unbinder {
    private NewsAbstractFragment target;

  public NewsAbstractFragment_ViewBinding(NewsAbstractFragment target, View source) {
        this.target = target;

    // Each lookup throws when the id is absent or the view has a different type, naming the field
    // in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.newsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.newsWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
  }

    @Override
    public void unbind() {
        NewsAbstractFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mNoDataView = null;
        target.mWrapperFrameLayout = null;
    }
}
