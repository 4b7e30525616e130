/*
 * Lists suggested circles during onboarding, or when opened with the onboarding extra set to
 * false, and starts with every listed circle selected. The list comes from a per-user cache or,
 * when that is empty, from a background fetch whose result fills the adapter or shows a
 * placeholder with an optional retry. Taps toggle ids in selectedCircleIds, and the toolbar item
 * is titled from the selection count or as Skip. The item then sends join requests or skips, and
 * either way opens MainActivity. A QR code from the camera or from a picked image is opened as a
 * circle link.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import bolts.Task;

import app.model2.Circle;
import app.deeplink.ScanSource;
import app.chat.invite.AppUser;
import app.chat.invite.JoinCircleRequest;
import app.parse.cache.SuggestedCirclesCache;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.base.popups.ActionSheet;
import ui.onboarding.InvitesUsersAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class OnboardingSelectCirclesActivity extends BaseActivity.ToolbarActivity
        implements PositionCallback, BarcodeScannerActivity.ScanCallback {

    /**
     * Adapter rows map to this list by index, so onPositionSelected reads the tapped circle from
     * here.
     */
    public List<? extends Circle> circles = new ArrayList<>();

    public InvitesUsersAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public MenuItem joinMenuItem;

    public WaitView waitView;

    public PlaceholderView mNoDataView;

    public FrameLayout mWrapperFrameLayout;

    public boolean isOnboarding;
    /**
     * Holds object ids of selected circles and is replaced with all ids each time circles load. An
     * empty list makes the toolbar item act as Skip.
     */
    public List<String> selectedCircleIds = new ArrayList<>();

    /**
     * Returns true only when the user's language filter codes include "en" or "zh" and fewer than
     * 10 joined circle ids are cached. For example, codes [en] with 9 joined ids give true, with
     * 10 ids give false, and codes [fr] give false.
     */
    public static boolean canShowSuggestedCircles() {
        AppUser currentUser = AppUser.getCurrentUser();

        if (CollectionUtils.isEmpty(currentUser.getLanguageFilterCodes())) {
            return false;
        }

        if (!(currentUser.getLanguageFilterCodes().contains("en")
                || currentUser.getLanguageFilterCodes().contains("zh"))) {
            return false;
        }

        int followingsCount = 0;

        // A null or empty joined id list counts as zero followings.
        if (!CollectionUtils.isEmpty(currentUser.getCachedJoinedCircleIds())) {
            followingsCount = currentUser.getCachedJoinedCircleIds().size();
        }

        // Show the suggested circles only if not many followings found
        return followingsCount < 10;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_select_circles);

        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._Onboarding_SuggestedCirclesTitle);

        Intent intent = getIntent();
        // Without the extra, the screen assumes it is part of onboarding, which changes analytics
        // and whether finishing is tracked.
        isOnboarding = intent.getBooleanExtra("onboarding", true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = new InvitesUsersAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, true, false));

        // Posted so it runs after layout, when the wrapper's height and the header row can be
        // measured.
        mWrapperFrameLayout.post(this::setupNoDataView);

        // Show cached suggested circles
        circles = (List<? extends Circle>) SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId());
        // A non-empty cached list is shown at once and no fetch is made. Otherwise
        // loadSuggestedCircles fetches and fills the list.
        if (!CollectionUtils.isEmpty(circles)) {
            selectedCircleIds = AppUtils.getCircleObjectIds(circles);
            adapter.setCirclesWithIds(circles, selectedCircleIds);

            AnalyticsTracker.trackShowSuggestedCircles(isOnboarding, circles.size());
        } else {
            loadSuggestedCircles();
        }

        AnalyticsTracker.trackEvent("Enter Onboarding Select Circles",
                isOnboarding ? AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), null) : null);
    }

    // Select or deselect the corresponding circles
    @Override
    public void onPositionSelected(int position) {
        // An id is added only when absent, so the list never holds duplicates, and tapping the
        // same row twice restores the previous selection.
        final String circleObjectId = circles.get(position).getObjectId();
        if (selectedCircleIds.contains(circleObjectId)) {
            selectedCircleIds.remove(circleObjectId);
        } else {
            selectedCircleIds.add(circleObjectId);
        }

        adapter.refreshData();

        // Keeps the toolbar title in step with the new selection count.
        updateJoinButtonTitle();
    }

    /**
     * Styles the placeholder and places it below the list header. The offset is the header height
     * plus its top margin. For example, a 1200 px wrapper with a 300 px header and 20 px margin
     * gives an offset of 320, a height of 880 and a y of 320. If there is no header or it is not
     * laid out, the offset is 0 and the placeholder covers the whole wrapper.
     */
    public final void setupNoDataView() {
        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setDisplayTextColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setButtonTextColor(R.color.WHITE_COLOR_FFFFFF);
        mNoDataView.setButtonColor(R.color.PURE_GREEN_COLOR_389C42);

        float offsetY = 0;

        // Adjust its absolute position and size
        if (adapter.hasHeader) {
            View headerView = layoutManager.findViewByPosition(0);
            if (headerView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                offsetY += (headerView.getHeight() + layoutParams.topMargin);
            }
        }

        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - (int) offsetY;
        mNoDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        mNoDataView.setY(offsetY);
    }

    /**
     * Shows the placeholder's progress state and fetches suggested circles. The continuation runs
     * on the UI thread, so it can touch views, the adapter and the menu item directly.
     */
    public final void loadSuggestedCircles() {
        mNoDataView.setHidden(false);
        mNoDataView.showProgress();

        // Clears any earlier retry listener, so tapping the placeholder during loading does not
        // start a second fetch.
        mNoDataView.setOnClickListener(null);

        app.chat.invite.Circle.fetchSuggestedCircles().continueWith(task -> {
            mNoDataView.setHidden(true);
            joinMenuItem.setEnabled(true);

            if (!task.isFaulted()) {
                // A null result keeps the current circles list instead of clearing it.
                if (task.getResult() != null) {
                    circles = task.getResult();
                }

                if (!CollectionUtils.isEmpty(circles)) {
                    selectedCircleIds = AppUtils.getCircleObjectIds(circles);
                    adapter.setCirclesWithIds(circles, selectedCircleIds);
                } else {
                    // A button resource of 0 leaves the button text null, and retry stays off.
                    showPlaceholder(R.string._Onboarding_SuggestedCirclesNoneFoundMessage,
                            0, false);
                }

                // CollectionUtils.size counts a null list as 0.
                AnalyticsTracker.trackShowSuggestedCircles(isOnboarding, CollectionUtils.size(circles));
            } else {
                // A failed fetch shows an error message with a retry button whose tap runs this
                // method again.
                showPlaceholder(R.string._Onboarding_SuggestedCirclesLoadingErrorMessage,
                        R.string._Onboarding_SuggestedCirclesRetryFetchButtonText, true);
            }

            updateJoinButtonTitle();

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        joinMenuItem = menu.findItem(R.id.menuItemRight);

        // Stays disabled until there are circles. The fetch continuation enables the item once
        // loading ends.
        joinMenuItem.setEnabled(!CollectionUtils.isEmpty(circles));

        updateJoinButtonTitle();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There are three outcomes. With a selection, join requests are sent. With circles but no
        // selection, the user must confirm the skip. With no circles, the screen skips at once.
        // Every path that proceeds records analytics and returns to MainActivity.
        if (item.getItemId() == R.id.menuItemRight) {
            if (!CollectionUtils.isEmpty(selectedCircleIds)) {
                JoinCircleRequest.createJoinRequests(selectedCircleIds, 401, null, true);

                AnalyticsTracker.trackSendJoinCircleRequests(isOnboarding, selectedCircleIds.size(), circles.size());
                if (isOnboarding) {
                    AnalyticsTracker.trackFinishOnboarding();
                }

                // Return to the main UI
                AppUtils.startActivityWithFlags(this, MainActivity.class, true);
            } else {
                if (!CollectionUtils.isEmpty(circles)) {
                    // Confirming records zero join requests out of circles.size() shown circles.
                    AppUtils.showConfirmAlert(this, R.string._Onboarding_SuggestedCirclesSkipConfirmation,
                            R.string._Onboarding_SuggestedCirclesSkipMenuItem,
                            R.string._Onboarding_SuggestedCirclesJoinCirclesMenuItem,
                            (dialog, which) -> {
                                AnalyticsTracker.trackSendJoinCircleRequests(isOnboarding, 0, circles.size());
                                if (isOnboarding) {
                                    AnalyticsTracker.trackFinishOnboarding();
                                }

                                // Return to the main UI
                                AppUtils.startActivityWithFlags(this, MainActivity.class, true);
                            });
                } else {
                    // With nothing listed, both counts reported are zero.
                    AnalyticsTracker.trackSendJoinCircleRequests(isOnboarding,  0, 0);
                    if (isOnboarding) {
                        AnalyticsTracker.trackFinishOnboarding();
                    }

                    // Return to the main UI
                    AppUtils.startActivityWithFlags(this, MainActivity.class, true);
                }
            }
        }

        return true;
    }

    /**
     * Offers an action sheet with camera scan, scan from image, and cancel. Each item dismisses
     * the sheet, and the first two start activities whose results come back to onActivityResult.
     */
    public void scanQRCodeButtonTapped(View view) {
        ActionSheet actionSheet = new ActionSheet(this, null, getWindow());

        actionSheet.addItem(getString(R.string._QRCodes_ScanQRCodes), (itemView) -> {
            BarcodeScannerActivity.start(OnboardingSelectCirclesActivity.this);
            actionSheet.dismiss();
        });

        actionSheet.addItem(getString(R.string._QRCodes_ReadQRCodeFromImage), (itemView) -> {
            ImagePickerActivity.startQRCodeScan(OnboardingSelectCirclesActivity.this);
            actionSheet.dismiss();
        });
        actionSheet.addItem(getString(R.string._Cancel), (itemView) -> {
            actionSheet.dismiss();
        });

        actionSheet.showAtLocation(findViewById(android.R.id.content),
                Gravity.CENTER,
                0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }

        // For code 15, the result is read as the barcode scanner's decoded text. For codes 10 and
        // 11, it is read as the image picker's output list.
        if (requestCode == 15) {
            String deeplink = BarcodeScannerActivity.getDecodedString(data);

            AppUtils.openCircleLink(this, deeplink, ScanSource.QR_CODE_FROM_CAMERA);
        } else if (requestCode == 10 || requestCode == 11) {

            List<String> mediaList = ImagePickerActivity.getOutputList(data);

            if (!CollectionUtils.isEmpty(mediaList)) {
                // The wait view stays up until onResult dismisses it. Only the first picked image
                // is decoded.
                waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                waitView.show();

                BarcodeScannerActivity.decodeImage(this, this, mediaList.get(0));
            }
        }
    }

    /**
     * Called back by decodeImage. It closes the wait view opened in onActivityResult and passes
     * the decoded text on as an album-sourced circle link.
     */
    @Override
    public void onResult(String text, Exception error) {
        waitView.dismiss();

        String deeplink = text;

        AppUtils.openCircleLink(this, deeplink, ScanSource.QR_CODE_FROM_ALBUM);
    }

    /**
     * A resource id of 0, or a string that resolves to empty, sets that text to null.
     */
    public final void showPlaceholder(int displayMessageRes, int buttonTextRes, boolean enableRetry) {
        // Display the no-data view
        String displayMessage = null;
        String buttonText = null;

        if (displayMessageRes != 0) {
            displayMessage = getString(displayMessageRes);
        }

        if (buttonTextRes != 0) {
            buttonText = getString(buttonTextRes);
        }

        mNoDataView.setHidden(false);
        mNoDataView.showContent();

        if (!TextUtils.isEmpty(displayMessage)) {
            mNoDataView.setDisplayText(displayMessage);
        } else {
            mNoDataView.setDisplayText(null);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            mNoDataView.setButtonText(buttonText);
        } else {
            mNoDataView.setButtonText(null);
        }

        // Without retry, no new listener is set, and the listener stays as loadSuggestedCircles
        // left it, which is null.
        if (enableRetry) {
            mNoDataView.setOnClickListener((View view) -> {
                mNoDataView.setHidden(true);

                loadSuggestedCircles();
            });
        }
    }

    /**
     * With 3 circles selected, for example, the join string is formatted with 3. With none, the
     * item reads Skip.
     */
    public final void updateJoinButtonTitle() {
        if (!selectedCircleIds.isEmpty()) {
            joinMenuItem.setTitle(String.format(getString(R.string._Onboarding_Join),
                    selectedCircleIds.size()));
        } else {
            joinMenuItem.setTitle(R.string._Skip);
        }
    }
}
