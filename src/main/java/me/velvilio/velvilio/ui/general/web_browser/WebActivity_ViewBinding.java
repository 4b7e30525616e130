/*
 * Binds WebActivity's WebView and ProgressBar fields to views found by id in the activity's decor
 * view or a given root, and clears both fields on unbind. A second unbind throws
 * IllegalStateException because target is already null.
 */
package me.velvilio.velvilio.ui.general.web_browser;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    public WebActivity_ViewBinding(WebActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.target = target;

        // A missing view or one of the wrong type makes findRequiredViewAsType throw.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.velvilioWebView, "field 'mWebView'", WebView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        WebActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
        target.mProgressBar = null;
    }
}
