package me.velvilio.velvilio.ui.general.web_browser;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.widget.PopupMenu;

import butterknife.ButterKnife;

import com.parse.ParseCloud;

import io.realm.Realm;

import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.chat.message.ChatMessage;
import app.chat.message.LinkAttachment;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.core.main.model.realm.PostDraft;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostActivity;

public class WebActivity extends BaseActivity.ToolbarActivity implements PopupMenu.OnMenuItemClickListener {


    // Attributes
    public String startUrl, linkMarkup, thumbnailUrl;

    // Intent extras
    public String title, receiverId;
    /**
     * chatType 1 makes shareToChat exclude receiverId as a post id; any other value excludes it as
     * a user id.
     */
    public int chatType;
    /**
     * preventNavigatingFurther hides the overflow menu; originalMobile closes URL capture as soon
     * as startUrl is first set.
     */
    public boolean preventNavigatingFurther, originalMobile;

    /**
     * Set false by the first captured override, 50 ms after any page finishes, or 8 s after a page
     * commit unless originalMobile is set.
     */
    public boolean captureUrl = true;   // Whether the start URL may still be replaced by the next navigated URL

    // Views
    public WebView mWebView;

    /**
     * Bound by WebActivity_ViewBinding; its max is set to 100 to match the 0 to 100 progress
     * reported by WebChromeClient.
     */
    public ProgressBar mProgressBar;


    /**
     * Plain browsing launch: with no receiverId, title or thumbnail, the chat picker excludes
     * nothing and titles come from the page or URL.
     */
    public static void start(Context context, String url, boolean preventNavigatingFurther) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("preventNavigatingFurther", preventNavigatingFurther);
        context.startActivity(intent);
    }



    /**
     * Title and thumbnail are added only when non-empty, so onCreate reads null rather than an
     * empty string for them.
     */
    public static void start(Context context, String linkURLString, String linkTitle, String linkThumbnailURLString, String chatId, int chatType) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", linkURLString);
        if (!TextUtils.isEmpty(linkTitle))
            intent.putExtra("title", linkTitle);
        if (!TextUtils.isEmpty(linkThumbnailURLString))
            intent.putExtra("thumbnailURLString", linkThumbnailURLString);
        intent.putExtra("receiverId", chatId);
        intent.putExtra("chatType", chatType);
        context.startActivity(intent);
    }



    public boolean matchesStartUrl(String testURL) {
        return TextUtils.isEmpty(startUrl) || normalizeUrl(startUrl).equals(normalizeUrl(testURL));
    }

    // Utility method
    public final String normalizeUrl(String url) {
        // Locale.ROOT keeps the lowercasing independent of the device locale; paths that differ
        // only in case therefore compare equal.
        url = url.toLowerCase(Locale.ROOT);

        // Special case for TechCrunch URLs (that contain a query parameter)
        if (url.contains("https://techcrunch.com/") && url.contains("?")) {
            url = url.split("\\?")[0];  // split() takes a regular expression, so "?" has to be escaped
        }
        // END:  Special case for TechCrunch URLs

        if (url.startsWith("https://")) {
            return url.substring(6);  // Strip "https:"
        } else if (url.startsWith("http://")) {
            return url.substring(5);  // Strip "http:"
        } else {
            // Other schemes and scheme-less strings are compared as given, apart from lowercasing.
            return url;
        }
    }



    /**
     * Falls through three sources: the WebView title unless it is empty or just the URL, then the
     * intent title while still on the start URL, then a title or host derived from the URL.
     */
    public String getPageTitle() {
        if (!TextUtils.isEmpty(mWebView.getTitle()) && !mWebView.getTitle().equalsIgnoreCase(mWebView.getUrl())) {
            return mWebView.getTitle();
        } else if (isOnStartUrl() && !TextUtils.isEmpty(title)) {
            return title;
        } else {
            if (AppUtils.isDocumentFile(mWebView.getUrl())) {
                return AppUtils.getUrlTitle(mWebView.getUrl());
            } else {
                return AppUtils.getUrlHost(mWebView.getUrl());
            }
        }
    }

    /**
     * Returns a Boolean indicating if we are on the initially loaded URL.
     */
    public final boolean isOnStartUrl() {

        // Before onPageStarted has recorded a start URL, the page is treated as the start page, as
        // in matchesStartUrl.
        if (TextUtils.isEmpty(startUrl))
            return true;

        return (normalizeUrl(startUrl).equals(normalizeUrl(mWebView.getUrl())));

    }

    /**
     * Called when the loaded URL changes; does nothing by default.
     *
     * @param url
     */
    public void onUrlChanged(String url) {

    }

    /**
     * Opens the post composer with the current URL and title; the intent's thumbnail is passed
     * only while still on the start URL, since it belongs to that page.
     */
    public void createPost() {


        if (URLUtil.isNetworkUrl(mWebView.getUrl())) {
            Intent intent = new Intent(WebActivity.this, CreatePostActivity.class);
            intent.putExtra("linkURLStringFromWebView", mWebView.getUrl());
            intent.putExtra("linkTitleFromWebView", getPageTitle());

            if (isOnStartUrl() && !TextUtils.isEmpty(thumbnailUrl) && URLUtil.isNetworkUrl(thumbnailUrl)) {
                intent.putExtra("linkThumbnailURLStringFromWebView", thumbnailUrl);
            }

            // The user's Realm is used only to check for a valid current draft, whose presence
            // becomes the "ignoreDraft" extra, and is closed before the composer starts.
            Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
            intent.putExtra("ignoreDraft", ParseCloud.isManagedValid(PostDraft.findCurrentDraft(realm)));

            realm.close();

            startActivity(intent);

            AnalyticsTracker.trackLaunchCreatePostComposer(70);
        } else {
            // Reached for a null or non-http(s) URL.
            AppUtils.showLongToastResId(R.string._Error_Generic);
        }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // Request code set by the shareToChatMenuItem case in onMenuItemClick.
                case 23:
                    // With no loaded URL there is nothing to share, so the picker result is
                    // dropped.
                    if (mWebView.getUrl() == null)
                        return;
                    String receiverId = data.getStringExtra("chatId");
                    // The chat type falls back to -1 when the picker returns none.
                    int receiverChatType = data.getIntExtra("chatType", -1);
                    Chat receiverChat = Chat.findByChatId(VelvilioApp.instance.getRealm(), receiverId);

                    ChatMessage message;
                    // On the start page the markup built in onCreate from the intent URL and
                    // thumbnail is reused, and the intent title is preferred over the page title.
                    if (isOnStartUrl()) {  // OK to reuse the startUrl and keep the thumbnailURL
                        message = new ChatMessage(
                                AppUser.getCurrentUserId(),
                                CachedUser.getCurrentUser().getDisplayName(),
                                receiverId,
                                receiverChatType,
                                linkMarkup,
                                !TextUtils.isEmpty(title) ? title : mWebView.getTitle(),
                                null
                        );
                    } else {
                        // After navigating away, markup is built from the current URL alone, with
                        // no title or thumbnail, and the page title is sent.
                        String webPageLinkMarkup = LinkAttachment.buildMarkup(mWebView.getUrl(), null, null);
                        message = new ChatMessage(
                                AppUser.getCurrentUserId(),
                                CachedUser.getCurrentUser().getDisplayName(),
                                receiverId,
                                receiverChatType,
                                webPageLinkMarkup,
                                mWebView.getTitle(),
                                null
                        );
                    }
                    // The message goes out through the post of the chat looked up by the picker's
                    // chatId.
                    message.send(receiverChat.getPost());
                    break;


                default:
                    break;

            }

        }



    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // View Injection with Butterknife
        ButterKnife.bind(this);

        // Set up the toolbar
        initToolbar();

        // With no URL the activity finishes before any view or WebView setup.
        String url = getIntent().getStringExtra("url");

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        this.title = getIntent().getStringExtra("title");
        this.thumbnailUrl = getIntent().getStringExtra("thumbnailURLString");
        this.originalMobile = getIntent().getBooleanExtra("originalMobile", false);
        this.linkMarkup = LinkAttachment.buildMarkup(url, null, this.thumbnailUrl);
        this.receiverId = getIntent().getStringExtra("receiverId");
        this.chatType = getIntent().getIntExtra("chatType", 0);
        this.preventNavigatingFurther = getIntent().getBooleanExtra("preventNavigatingFurther", false);

        if (!URLUtil.isNetworkUrl(url)) {
            url = "http://" + url;
        }

        // Set up progress bar max to 100
        mProgressBar.setMax(100);

        // The toolbar shows the loading text until onReceivedTitle or onPageFinished sets a page
        // title.
        setTitleRes(R.string._Loading);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every callback is gated by getActive(), so views are not touched while it
                // returns false.
                if (getActive()) {
                    super.onProgressChanged(view, newProgress);
                    mProgressBar.setProgress(newProgress);
                }
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getActive()) {
                    super.onReceivedTitle(view, title);

                    // getUrl() can still be null early in a load, so the title and onUrlChanged
                    // wait for a URL.
                    if (mWebView.getUrl() != null) {
                        setTitle2(getPageTitle());
                        onUrlChanged(mWebView.getUrl());
                    }
                }
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                if (getActive()) {
                    // Each commit while capture is open queues another task that closes it 8 s
                    // later; with originalMobile the capture was already closed in onPageStarted.
                    if (!originalMobile && captureUrl) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> captureUrl = false, 8000);
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActive()) {
                    super.onPageFinished(view, url);

                    mProgressBar.setVisibility(View.INVISIBLE);

                    if (mWebView.getUrl() != null) {
                        setTitle2(getPageTitle());
                    }
                    // Capture closes 50 ms after the page finishes, so only a navigation in that
                    // short window can still replace startUrl.
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> captureUrl = false, 50);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                if (getActive()) {
                    super.onPageStarted(view, url, favicon);

                    // Only http(s) URLs update the start URL, title, progress bar and
                    // onUrlChanged.
                    if (URLUtil.isNetworkUrl(url)) {
                        // The first network URL seen becomes startUrl; with originalMobile the
                        // capture closes at once so it stays fixed.
                        if (TextUtils.isEmpty(startUrl)) {
                            startUrl = url;
                            if (originalMobile) {
                                captureUrl = false;
                            }
                        }
                        setTitleRes(R.string._Loading);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(0);
                        onUrlChanged(url);
                    }
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // WebResourceRequest exists from API 21; below that, or when inactive, default
                // handling applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (getActive()) {

                        String url = request.getUrl().toString();

                        // Returning true cancels the load, so links such as mailto: or intent: do
                        // nothing here.
                        if (!URLUtil.isNetworkUrl(url)) {  // We do not load any URL that does not start with http or https
                            return true;
                        }

                        // Capture the URL of the first navigation only
                        if (captureUrl && startUrl != null && !url.toLowerCase(Locale.ROOT).contains("://interface.sina.cn/")) {  // Exception for sina.cn
                            startUrl = url;
                            captureUrl = false;
                            onUrlChanged(url);
                        }

                        // False lets the WebView load the URL itself.
                        return false;

                    }

                }

                return super.shouldOverrideUrlLoading(view, request);

            }

            // Same rules as the request-based overload, but when inactive this one blocks the load
            // by returning true.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (getActive()) {

                    if (!URLUtil.isNetworkUrl(url)) {  // We do not load any URL that does not start with http or https
                        return true;
                    }

                    // Capture the URL of the first navigation only
                    if (captureUrl && startUrl != null && !url.toLowerCase(Locale.ROOT).contains("://interface.sina.cn/")) {  // Exception for sina.cn
                        startUrl = url;
                        captureUrl = false;
                        onUrlChanged(url);
                    }

                    return false;

                }

                return true;

            }

        });

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are on; wide viewport with overview mode shows pages zoomed
        // out, pinch zoom has no on-screen buttons and geolocation is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDisplayZoomControls(false);

        // Loading only after both clients are attached lets the first onPageStarted record
        // startUrl.
        mWebView.loadUrl(url);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false when navigation is prevented shows no toolbar menu at all.
        if (!preventNavigatingFurther) {   // Navigating further within this activity is allowed
            getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
            MenuItem moreMenuItem = menu.findItem(R.id.menuItemRight);
            moreMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.three_dots_icon, null));
            moreMenuItem.setTitle("…");
            return true;
        }

        return false;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the WebView history first and closes the activity only when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.createPostMenuItem:

                createPost();

                return true;

            // Sends the current URL as plain text through the system chooser.
            case R.id.moreMenuItem:

                if (mWebView.getUrl() == null) {
                    AppUtils.showLongToastResId(R.string._Error_Generic);
                    return false;
                }

                // Let the user pick an app to share the URL with
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mWebView.getUrl());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, null));

                return true;

            case R.id.shareToChatMenuItem:

                if (!URLUtil.isNetworkUrl(mWebView.getUrl())) {
                    AppUtils.showLongToastResId(R.string._Error_Generic);
                    return false;
                }

                Intent chatPickerIntent = new Intent(WebActivity.this, ChatPickerActivity.class);
                // The originating chat is excluded from the picker only while still on the start
                // URL, since the link came from there.
                if (!TextUtils.isEmpty(receiverId) && isOnStartUrl()) {
                    if (chatType == 1)
                        chatPickerIntent.putStringArrayListExtra("excludedPostIds", new ArrayList<>(Collections.singletonList(receiverId)));
                    else
                        chatPickerIntent.putStringArrayListExtra("excludedUserIds", new ArrayList<>(Collections.singletonList(receiverId)));
                }
                // The confirmation strings are passed as resource ids, not text.
                chatPickerIntent.putExtra("confirmationTitle", R.string._Chats_ShareLinkToSelectedChatConfirmation);
                chatPickerIntent.putExtra("confirmationMenuItem", R.string._Chats_ShareMenuItem);

                // The result is handled in onActivityResult under the same code, 23.
                startActivityForResult(chatPickerIntent, 23);

                return true;

            case R.id.refreshMenuItem:

                mWebView.reload();

                return true;

            case R.id.openInBrowserMenuItem:

                if (mWebView.getUrl() == null) {
                    AppUtils.showLongToastResId(R.string._Error_Generic);
                    return false;
                }

                Uri url = Uri.parse(mWebView.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // Checking resolveActivity first avoids ActivityNotFoundException when no app can
                // open the URL; a toast is shown instead.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    AppUtils.showToastResId(R.string._WebBrowser_WebPageCannotBeOpenedInBrowser);
                }

                return true;

            case R.id.copyURLMenuItem:

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if ((clipboard != null) && (mWebView.getUrl() != null)) {
                    // The clip is labelled with the app name and holds the current URL.
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), mWebView.getUrl());
                    clipboard.setPrimaryClip(clip);
                    return true;
                }
                AppUtils.showLongToastResId(R.string._Error_Generic);
                return false;

            default:
                break;

        }

        return false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The overflow icon opens a popup anchored to its toolbar view, with this activity as the
        // item listener.
        if (item.getItemId() == R.id.menuItemRight) {

            View menuItemView = findViewById(R.id.menuItemRight);
            PopupMenu popupMenu = new PopupMenu(this, menuItemView);

            popupMenu.inflate(R.menu.menu_toolbar_web);

            popupMenu.setOnMenuItemClickListener(WebActivity.this);
            popupMenu.show();

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

}
