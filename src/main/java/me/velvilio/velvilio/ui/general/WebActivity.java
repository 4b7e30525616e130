package me.velvilio.velvilio.ui.general;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ba;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.utils.DialogUtils;
import app.ui.base.BaseActivity;

/**
 * Shows the page from the "url" extra inside this WebView, with copy, open-in-browser and refresh
 * actions handled in b.
 */
public class WebActivity extends BaseActivity implements ba.a_2 {
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		ButterKnife.a(this);

		setUpToolbar();

		// onProgressChanged reports values from 0 to 100, which matches this maximum.
		mProgressBar.setMax(100);

		setTitleResource(R.string._Loading);

		WebSettings webSettings = mWebView.getSettings();
		// Enable javascript
		webSettings.setJavaScriptEnabled(true);
		// Enable pinch to zoom
		webSettings.setBuiltInZoomControls(true);
		// Disable geo location
		webSettings.setGeolocationEnabled(false);
		// Show the page title and the loading progress
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleText(title);
			}

			@Override
			public final void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
			}
		});
		// Set WebViewClient so that any URLs loaded will be restricted to the WebView
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setTitleResource(R.string._Loading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.INVISIBLE);
				setTitleText(mWebView.getTitle());
			}

			// Loading errors are ignored
			@Override
			public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			}
		});

		// Load URL
		String url = getIntent().getStringExtra("url");
		// Without a url extra nothing loads, and the title stays on the loading text.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@BindView(R.id.velvilioWebView)
	WebView mWebView;

	@BindView(R.id.progressBar)
	ProgressBar mProgressBar;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

		// Change to vertical 3 dots menu button
		MenuItem menuItem = menu.findItem(R.id.menuItemRight);
		menuItem.setIcon(android.support.v4.content.a.b_2.a(getResources(), R.drawable.three_dots_icon, null));
		menuItem.setTitle("\u2026");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuItemRight: {
				// Show the pop up menu anchored to the three dots button
				View view = findViewById(R.id.menuItemRight);
				ba popup = new ba(this, view);
				popup.a(R.menu.menu_toolbar_web);
				popup.c = this;
				popup.b.a();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final boolean b(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.copyURLMenuItem: {
				// Copy link to clip board
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard == null) {
					return false;
				}
				ClipData clip = ClipData.newPlainText(getString(R.string.app_name), mWebView.getUrl());
				clipboard.setPrimaryClip(clip);
				return true;
			}
			case R.id.openInBrowserMenuItem: {
				// Open link in browser
				String currentUrl = mWebView.getUrl();
				if (currentUrl == null) {
					DialogUtils.showToast(R.string._WebBrowser_WebPageCannotBeOpenedInBrowser);
					return true;
				}
				Uri webpage = Uri.parse(currentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				// Checked first so that a device with no handler for the link shows a toast
				// instead of throwing ActivityNotFoundException.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					DialogUtils.showToast(R.string._WebBrowser_WebPageCannotBeOpenedInBrowser);
				}
				return true;
			}
			case R.id.refreshMenuItem:
				mWebView.reload();
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
}
