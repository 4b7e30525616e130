/*
 * Sets a WaitView's progress bar and text fields from a source view, which defaults to the dialog
 * window's decor view, and sets them back to null on unbind. Each field is filled by passing its
 * view ID, a field label and the expected view class.
 */
package me.velvilio.velvilio.ui.general;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import me.velvilio.velvilio.R;

public class WaitView_ViewBinding implements Unbinder {

  private WaitView target;

  public WaitView_ViewBinding(WaitView target) {
    this(target, target.getWindow().getDecorView());
  }

  public WaitView_ViewBinding(WaitView target, View source) {
    this.target = target;

    target.mWaitViewProgressBar = butterknife.a.a_2.a(source, R.id.waitViewProgressBar, "field 'mWaitViewProgressBar'", ProgressBar.class);
    target.mWaitViewTextView = butterknife.a.a_2.a(source, R.id.waitViewTextView, "field 'mWaitViewTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    WaitView target = this.target;
    // Clearing target first means a second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaitViewProgressBar = null;
    target.mWaitViewTextView = null;
  }

  }
