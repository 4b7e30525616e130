/*
 * Sets a WebActivity's web view and progress bar fields from a source view, which defaults to the
 * activity window's decor view, and sets them back to null on unbind. Each field is filled by
 * passing its view ID, a field label and the expected class.
 */
package me.velvilio.velvilio.ui.general;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import me.velvilio.velvilio.R;

public class WebActivity_ViewBinding implements Unbinder {

  private WebActivity target;

  public WebActivity_ViewBinding(WebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebActivity_ViewBinding(WebActivity target, View source) {
    this.target = target;

    target.mWebView = butterknife.a.a_2.a(source, R.id.velvilioWebView, "field 'mWebView'", WebView.class);
    target.mProgressBar = butterknife.a.a_2.a(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    // After the first unbind, target is null, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgressBar = null;
  }

  }
