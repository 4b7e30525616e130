/*
 * Hosts a circle search screen: a list that shows suggested circles at first and puts keyword
 * search results above them, plus a toolbar menu that opens QR codes from the camera or from
 * picked images. onCreate binds the views, fills the adapter from the suggested-circles cache or a
 * fetch, and registers a local broadcast receiver that onDestroy unregisters. Search text comes in
 * as ACTION_SEARCH intents, through onCreate or onNewIntent, into handleIntent. The searching and
 * query fields are shared with the adapter's header, which reads them whenever
 * notifyFirstItemChanged rebinds it. Image decoding reports back through onResult, which expects
 * waitView to have been set first.
 */
package me.velvilio.velvilio.ui.circles.search;

import androidx.core.content.res.ResourcesCompat;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.deeplink.ScanSource;
import app.model2.Circle;
import app.parse.cache.SuggestedCirclesCache;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.circles.search.SearchCirclesReceiver;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;

import bolts.Task;

import butterknife.ButterKnife;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SearchCirclesActivity extends BaseActivity.ToolbarActivity
        implements NewsActionListener, PopupMenu.OnMenuItemClickListener,
                                                                             BarcodeScannerActivity.ScanCallback {

    /**
     * Bound by ButterKnife.bind in onCreate, so these views are null until then and must not be
     * touched earlier.
     */
    public FrameLayout mWrapperFrameLayout;
    public RecyclerView mRecyclerView;
    public PlaceholderView mNoDataView;

    /**
     * Created only in onActivityResult just before an image decode starts, and dismissed in
     * onResult.
     */
    public WaitView waitView;

    public SearchCirclesRecyclerViewAdapter adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Filled from the cache or a fetch in onCreate; the cache may return null, which
     * CollectionUtils.isEmpty treats as empty.
     */
    public List<? extends Circle> suggestedCircles = new ArrayList<>();
    /**
     * Stays empty until the first search returns results; handleIntent checks this emptiness to
     * choose between an incremental insert and a full rebuild.
     */
    public List<? extends Circle> searchedCircles = new ArrayList<>();

    /**
     * True from the start of a search until its callback runs; handleIntent drops new search
     * intents while it is set, and the header shows progress and blocks input while it is set.
     */
    public boolean searching = false;
    public String query;

    public BroadcastReceiver receiver;

    @Override
    public void onResult(String rawResults, Exception error) {
        // The decode callback for a picked image: waitView was shown before
        // BarcodeScannerActivity.decodeImage was called, so it is dismissed here before the link
        // is opened.
        waitView.dismiss();

        AppUtils.openScannedLink(this,
                rawResults,
                ScanSource.QR_CODE_FROM_ALBUM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_navigation_recycler_view);
        initToolbar();
        setTitleRes(R.string._SearchCircles_PageTitle);

        ButterKnife.bind(this);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new SearchCirclesRecyclerViewAdapter(this);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f));

        // The cache is read per user id, so each signed-in user gets their own suggested list.
        suggestedCircles = (List<? extends Circle>) SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId());

        // With nothing cached, the placeholder shows a spinner and loses its click handler until
        // the fetch finishes on the UI thread.
        if (CollectionUtils.isEmpty(suggestedCircles)) {
            mNoDataView.setHidden(false);
            mNoDataView.showProgress();
            mNoDataView.setOnClickListener(null);
            app.chat.invite.Circle.fetchSuggestedCircles().continueWith(task -> {
                mNoDataView.setHidden(true);

                // On failure suggestedCircles keeps the cached value, which may be empty or null,
                // and setCircles still runs so any search results are shown.
                if (!task.isFaulted()) {
                    suggestedCircles = task.getResult();
                    AnalyticsTracker.trackShowSuggestedCircles(false, suggestedCircles.size());
                }

                adapter.setCircles(searchedCircles, suggestedCircles);

                return null;
            }, Task.UI_THREAD_EXECUTOR, getDisposables());
        } else {
            adapter.setCircles(searchedCircles, suggestedCircles);
            AnalyticsTracker.trackShowSuggestedCircles(false, suggestedCircles.size());
        }

        // Handles a search intent that launched the activity; later ones arrive through
        // onNewIntent.
        handleIntent(getIntent());

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(getString(R.string.KCSuggestedCirclesDidUpdateNotification));

        // Created once and kept in a field so that onDestroy unregisters the same instance.
        if (receiver == null) receiver = new SearchCirclesReceiver(this);

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiver, filter);

        // Fix the height for no-data view

        mWrapperFrameLayout.post(this::adjustNoDataView);

        AnalyticsTracker.trackScreen("Search Circles",null,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Sizes the placeholder to fill the wrapper below the list header. For example, a wrapper 1600
     * px tall and a header 200 px tall with a 16 px top margin give a height of 1384 px and a y
     * offset of 216 px.
     */
    public final void adjustNoDataView() {
        mNoDataView.setProgressBarColor(R.color.DEEP_BLUE_COLOR_2E4C6A);

        // Exclude the header height from the height of noDataView
        int headerHeights = 0;
        if (adapter.hasHeader) {
            // The header sits at position 0; if it is scrolled off or not laid out yet, this is
            // null and no height is subtracted.
            View headerView = layoutManager.findViewByPosition(0);
            if (headerView != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                headerHeights = headerHeights + headerView.getHeight() + lp.topMargin;
            }
        }

        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - headerHeights;
        mNoDataView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        mNoDataView.setY(headerHeights);
    }

    public String getQuery() {
        return query;
    }

    public boolean isSearching() {
        return searching;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return;

        // Request code 15 is handled as a camera scan result, and 10 or 11 as an image-picker
        // result.
        if (requestCode == 15) {
            String qrCode = BarcodeScannerActivity.getDecodedString(data);
            AppUtils.openScannedLink(this, qrCode, ScanSource.QR_CODE_FROM_CAMERA);
        } else if (requestCode == 10 || requestCode == 11) {
            List<String> imagesList = ImagePickerActivity.getOutputList(data);

            if (!CollectionUtils.isEmpty(imagesList)) {
                // waitView must be set before the decode starts, because onResult dismisses it.
                waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                waitView.show();
                // Only the first picked image is decoded.
                BarcodeScannerActivity.decodeImage(this, this, imagesList.get(0));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflates only when the item is missing, so repeated calls do not add duplicate items.
        if (menu.findItem(R.id.menuItemRight) == null) getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        MenuItem menuItemRight = menu.findItem(R.id.menuItemRight);
        menuItemRight.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.qrcode_icon_reverse, null));
        menuItemRight.setTitle("…");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            // The toolbar view for the menu item is used as the popup's anchor.
            View v = findViewById(R.id.menuItemRight);
            PopupMenu menuHelper = new PopupMenu(this, v);
            menuHelper.inflate(R.menu.menu_toolbar_search_circles);
            menuHelper.setOnMenuItemClickListener(this);
            menuHelper.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.readQRCodesFromImagesMenuItem) {
            ImagePickerActivity.startQRCodeScan(this);
            return true;
        } else if(itemId == R.id.scanQRCodesMenuItem) {
            BarcodeScannerActivity.start(this);
            return true;
        }

        return false;
    }

    /**
     * Starts a keyword search from an ACTION_SEARCH intent. The query is trimmed and lower-cased,
     * so "  Chess " becomes "chess". A query that is only spaces shows a "too short" toast.
     * Intents that arrive while a search is running are dropped.
     */
    public final void handleIntent(Intent intent) {
        if (searching) return;

        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && !TextUtils.isEmpty(intent.getStringExtra(SearchManager.QUERY))) {
            String keywords = intent.getStringExtra(SearchManager.QUERY);
            keywords = keywords.trim();

            if (TextUtils.isEmpty(keywords)) {
                AppUtils.showToastResId(R.string._SearchCircles_SearchKeywordTooShortError);
                return;
            }

            keywords = keywords.toLowerCase();
            searching = true;
            query = keywords;

            // Rebinds the header so it shows the progress bar and blocks input for the running
            // search.
            adapter.notifyFirstItemChanged();

            // The lambda needs an effectively final copy, because keywords was reassigned above.
            String finalKeywords = keywords;
            app.chat.invite.Circle.searchCirclesWithString(keywords).continueWith(task -> {
                searching = false;

                if (!task.isFaulted()) {
                    mNoDataView.setHidden(true);

                    if (!task.getResult().isEmpty()) {
                        // For the first results, the rows are inserted above the existing
                        // suggested rows. For later searches, the whole list is rebuilt so the old
                        // results are replaced.
                        if (CollectionUtils.isEmpty(searchedCircles)) {
                            searchedCircles = task.getResult();
                            adapter.setSearchResults(searchedCircles);
                        } else {
                            searchedCircles = task.getResult();
                            adapter.setCircles(searchedCircles, suggestedCircles);
                        }

                        // Scroll to the top
                        mRecyclerView.scrollToPosition(0);
                    } else {
                        // No circle matches the keywords
                        AppUtils.showToastResId(R.string._SearchCircles_CircleNotFound);
                    }

                    // Recorded on every successful search, including one that returns zero
                    // circles.
                    AnalyticsTracker.trackSearchCircles(task.getResult().size(), finalKeywords);
                } else {
                    // Error
                    AppUtils.showToastResId(((ParseError) task.getError()).getErrorStringRes());
                }

                // Rebinds the header again so the progress bar and blocking view go away now that
                // searching is false.
                adapter.notifyFirstItemChanged();
                return null;
            }, Task.UI_THREAD_EXECUTOR, getDisposables());
        }
    }

    @Override
    public void onNewsAction(Object clicked, NewsActionListener.NewsAction action) {
    }

    public void openCircleProfile(Circle group, boolean userAboveGroup) {
        // The flag chooses the animation value passed to the profile screen: 400 when true, 200
        // otherwise. The same value is sent to analytics.
        int animation = userAboveGroup ? 400 : 200;
        CircleProfileActivity.start(this, group.getObjectId(), animation, null, false);

        // Log
        AnalyticsTracker.trackEnterCircleProfile(group, animation, null);
    }
}
