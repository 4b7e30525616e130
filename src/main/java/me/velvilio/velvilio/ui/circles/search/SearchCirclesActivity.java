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

import app.shared.core.data.constants.types.QrCodeSource;
import app.model2.Circle;
import app.parse.cache.CircleCache;
import app.shared.core.data.repository.CircleRepository;
import app.shared.core.data.repository.SessionRepository;
import app.ui.base.BaseActivity;
import app.shared.core.ui.base.list.ItemActionListener;
import app.shared.core.ui.base.list.ItemDecorations;
import app.shared.core.ui.receiver.circles.SearchCirclesUpdateReceiver;
import app.shared.core.util.UiUtils;
import app.shared.core.util.analytics.AnalyticsLogger;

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

/**
 * Search screen for circles: shows search results above suggested circles, and reads circle QR
 * codes from the camera or from picked images.
 */
public class SearchCirclesActivity extends BaseActivity.ToolbarActivity
        implements ItemActionListener, PopupMenu.OnMenuItemClickListener,
                                                                             BarcodeScannerActivity.QrCodeDecodeListener {

    public FrameLayout mWrapperFrameLayout;
    public RecyclerView mRecyclerView;
    public PlaceholderView mNoDataView;

    public WaitView waitView;

    public SearchCirclesRecyclerViewAdapter adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Both lists start empty so the adapter can be given them before any fetch or search finishes.
     */
    public List<? extends Circle> suggestedCircles = new ArrayList<>();
    public List<? extends Circle> searchedCircles = new ArrayList<>();

    /**
     * True only while a search request is pending; handleIntent ignores new queries until it is
     * cleared.
     */
    public boolean searching = false;
    public String query;

    public BroadcastReceiver receiver;

    /**
     * Dismisses the wait view shown in onActivityResult before decoding began; the decoded text
     * goes to the shared QR handler as an album source.
     */
    @Override
    public void onQrCodeDecoded(String rawResults, Exception error) {
        waitView.dismiss();

        UiUtils.handleQrCode(this,
                rawResults,
                QrCodeSource.QR_CODE_FROM_ALBUM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_navigation_recycler_view);
        setupToolbar();
        setToolbarTitle(R.string._SearchCircles_PageTitle);

        ButterKnife.bind(this);

        layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL, false);
        adapter = new SearchCirclesRecyclerViewAdapter(this);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.a(new ItemDecorations.Divider(1.0f));

        // Suggested circles are cached per user, so the lookup is keyed by the current user id.
        suggestedCircles = (List<? extends Circle>) CircleCache.Suggested.getAll().get(SessionRepository.getCurrentUserId());

        if (CollectionUtils.isEmpty(suggestedCircles)) {
            mNoDataView.setLoaded(false);
            mNoDataView.showProgress();
            mNoDataView.setOnClickListener(null);
            CircleRepository.fetchSuggestedCircles().a(task -> {
                mNoDataView.setLoaded(true);

                if (!task.f()) {
                    suggestedCircles = task.c();
                    AnalyticsLogger.logSuggestedCircles(false, suggestedCircles.size());
                }

                // Runs on both outcomes so the list is rebuilt with whatever suggestions are
                // known, even after a failed fetch.
                adapter.setCircles(searchedCircles, suggestedCircles);

                return null;
            }, Task.UI_THREAD_EXECUTOR, getCancellationToken());
        } else {
            adapter.setCircles(searchedCircles, suggestedCircles);
            AnalyticsLogger.logSuggestedCircles(false, suggestedCircles.size());
        }

        // The launching intent may already carry a search query.
        handleIntent(getIntent());

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(getString(R.string.KCSuggestedCirclesDidUpdateNotification));

        // Reused if already created, so the same instance is later passed to unregisterReceiver in
        // onDestroy.
        if (receiver == null) receiver = new SearchCirclesUpdateReceiver(this);

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiver, filter);

        // Fix the height for no-data view

        mWrapperFrameLayout.post(this::adjustNoDataView);

        AnalyticsLogger.logScreen("Search Circles",null,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver no longer calls into a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Sizes the no-data view to fill the wrapper below the header. For example, a 1000 px wrapper
     * with a 120 px header and a 16 px top margin gives a height of 864 and y = 136.
     */
    public final void adjustNoDataView() {
        mNoDataView.setProgressBarColor(R.color.DEEP_BLUE_COLOR_2E4C6A);

        // Exclude the header height from the height of noDataView
        int headerHeights = 0;
        if (adapter.showHeader) {
            View headerView = layoutManager.d(0);
            // The header view is null if it is not laid out yet; the full wrapper height is used
            // then.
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

        // Cancelled or failed picker and scanner results are ignored.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 15) {
            String qrCode = BarcodeScannerActivity.getScanResult(data);
            UiUtils.handleQrCode(this, qrCode, QrCodeSource.QR_CODE_FROM_CAMERA);
        } else if (requestCode == 10 || requestCode == 11) {
            List<String> imagesList = ImagePickerActivity.getSelectedImages(data);

            if (!CollectionUtils.isEmpty(imagesList)) {
                waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                waitView.show();
                // Only the first selected image is decoded; the wait view stays up until
                // onQrCodeDecoded runs.
                BarcodeScannerActivity.decodeImage(this, this, imagesList.get(0));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        MenuItem menuItemRight = menu.findItem(R.id.menuItemRight);
        menuItemRight.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.qrcode_icon_reverse, null));
        menuItemRight.setTitle("…");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            // The popup is anchored to the toolbar item's own view so it opens beneath the icon.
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
            ImagePickerActivity.start(this);
            return true;
        } else if(itemId == R.id.scanQRCodesMenuItem) {
            BarcodeScannerActivity.start(this);
            return true;
        }

        // Unknown items are left unhandled.
        return false;
    }

    public final void handleIntent(Intent intent) {
        // A query that arrives while a search is pending is dropped, not queued.
        if (searching) return;

        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && !TextUtils.isEmpty(intent.getStringExtra(SearchManager.QUERY))) {
            String keywords = intent.getStringExtra(SearchManager.QUERY);
            keywords = keywords.trim();

            // The raw query was non-empty, so an empty result here means it held only whitespace.
            if (TextUtils.isEmpty(keywords)) {
                UiUtils.showError(R.string._SearchCircles_SearchKeywordTooShortError);
                return;
            }

            keywords = keywords.toLowerCase();
            searching = true;
            query = keywords;

            // Shows the progress and blocking views, because searching is now true.
            adapter.refreshHeader();

            // Copied because keywords is reassigned and the lambda needs an effectively final
            // value.
            String finalKeywords = keywords;
            CircleRepository.searchCircles(keywords).a(task -> {
                // Cleared first so the final refreshHeader restores the enabled search field on
                // every outcome.
                searching = false;

                if (!task.f()) {
                    mNoDataView.setLoaded(true);

                    if (!task.c().isEmpty()) {
                        // setSearchResults inserts rows ahead of the existing list, while
                        // setCircles rebuilds the list from both lists.
                        if (CollectionUtils.isEmpty(searchedCircles)) {
                            searchedCircles = task.c();
                            adapter.setSearchResults(searchedCircles);
                        } else {
                            searchedCircles = task.c();
                            adapter.setCircles(searchedCircles, suggestedCircles);
                        }

                        // Scroll to the top
                        mRecyclerView.h(0);
                    } else {
                        // No circle matches the keywords
                        UiUtils.showMessage(R.string._SearchCircles_CircleNotFound);
                    }

                    AnalyticsLogger.logCircleSearch(task.c().size(), finalKeywords);
                } else {
                    // Error
                    UiUtils.showMessage(((ParseError) task.b()).getErrorMessage());
                }

                adapter.refreshHeader();
                return null;
            }, Task.UI_THREAD_EXECUTOR, getCancellationToken());
        }
    }

    @Override
    public void onItemAction(Object clicked, ItemActionListener.Action action) {
    }

    /**
     * userAboveGroup is true for suggested rows, which open with animation value 400; searched
     * rows use 200.
     */
    public void openCircleProfile(Circle group, boolean userAboveGroup) {
        int animation = userAboveGroup ? 400 : 200;
        CircleProfileActivity.start(this, group.getObjectId(), animation, null, false);

        // Log
        AnalyticsLogger.logCircleProfileOpened(group, animation, null);
    }
}
