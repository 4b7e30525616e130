/*
 * Looks up the scanner activity's content frame layout in the view tree and assigns it to the
 * activity's field, then clears that field on unbind. The one-argument constructor searches under
 * the window's decor view.
 */
package me.velvilio.velvilio.ui.general;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class BarcodeScannerActivity_ViewBinding implements Unbinder {
  private BarcodeScannerActivity target;

  public BarcodeScannerActivity_ViewBinding(BarcodeScannerActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public BarcodeScannerActivity_ViewBinding(BarcodeScannerActivity activity, View view) {
    this.target = activity;

    activity.mBarcodeScannerContentFrameLayout = Utils.findRequiredViewAsType(view, R.id.barcodeScannerContentFrameLayout, "field 'mBarcodeScannerContentFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BarcodeScannerActivity target = this.target;
    // Unbinding a second time throws, because the first unbind already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarcodeScannerContentFrameLayout = null;
  }
}
