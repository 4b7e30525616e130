/*
 * Shows a public circle's profile as a list whose share options depend on membership, post count
 * and whether WeChat is installed. It also reacts to options-menu taps, list taps, adapter actions
 * and local broadcasts. onCreate reads the launch extras and builds the CircleProfileAdapter. When
 * the circle is not stored locally, or is unverified and due for a fetch, onCreate replaces it
 * with a fetched copy. buildMenuItems fills menuItems and records each option's index, and
 * onPositionSelected dispatches by comparing positions against those indices. Request codes 16 and
 * 23 tie launched screens to onActivityResult, and 21 ties the storage permission to
 * onRequestPermissionsResult.
 */
package me.velvilio.velvilio.ui.circles.profile;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.data.realm.CircleRequestList;
import app.data.realm.LocalPost;
import app.chat.message.ChatMessage;
import app.chat.message.GroupAttachment;
import app.chat.invite.AppUser;
import app.chat.invite.Circle;
import app.language.DeepLinkRoute;
import app.model2.User;
import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.analytics.AnalyticsTracker;
import app.analytics.CircleTraits;
import j.b.a.h.cache.FetchTimeCache;
import app.wechat.share.WeChatManager;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.base.popups.ActionSheet;
import app.circles.list.CircleUpdatesActivity;
import app.circles.profile.CircleProfileAdapter;

import bolts.Task;

import com.segment.analytics.Properties;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.circles.settings.AddCircleMembersActivity;
import me.velvilio.velvilio.ui.circles.settings.CircleSettingsActivity;
import me.velvilio.velvilio.ui.general.views.QRCodeView;
import me.velvilio.velvilio.ui.general.views.ShareScreenshotView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.posts.circles.CircleWallActivity;

public class CircleProfileActivity extends CircleUpdatesActivity implements PositionCallback, NewsActionListener {

    /**
     * Writes the extras that onCreate reads. sourceId is put only when it is non-empty, and
     * preventNavigatingFurther is always written.
     */
    public static void start(Context srcActivity, String circleId, int source, String sourceId, boolean preventNavigatingFurther) {
        Intent intent = new Intent(srcActivity, CircleProfileActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("source", source);
        if (!TextUtils.isEmpty(sourceId)) {
            intent.putExtra("sourceId", sourceId);
        }
        intent.putExtra("preventNavigatingFurther", preventNavigatingFurther);
        srcActivity.startActivity(intent);
    }

    public int source;
    public String sourceId;

    /**
     * When set, no options that lead to further screens are offered.
     */
    public boolean preventNavigatingFurther;

    /**
     * Holds the share options shown by the adapter. Its order must match the indices set in
     * buildMenuItems.
     */
    public List<DeepLinkRoute> menuItems;

    public CircleProfileAdapter adapter;

    public QRCodeView qrCodeView;

    public BroadcastReceiver receiver;

    public ShareScreenshotView screenshotView;

    public MenuItem rightMenuItem;

    /**
     * Each index is the option's position in menuItems, or -1 when the option is absent.
     * buildMenuItems resets them all before rebuilding them.
     */
    public int wallItemIndex = -1;
    public int qrItemIndex = -1;
    public int wechatChatItemIndex = -1;
    public int wechatMomentsItemIndex = -1;
    public int copyLinkItemIndex = -1;
    public int chatPickerItemIndex = -1;

    /**
     * True between onResume and onPause. The screenshot broadcast uses it so the share view only
     * appears while this screen is in front.
     */
    public boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A source of 0, whether given or defaulted, is replaced by 100 when it is passed on to
        // the adapter and to CircleWallActivity.
        source = getIntent().getIntExtra("source", 100);
        sourceId = getIntent().getStringExtra("sourceId");

        preventNavigatingFurther = getIntent().getBooleanExtra("preventNavigatingFurther", false);

        setContentView(R.layout.activity_generic_navigation_recycler_view);
        initToolbar();

        // The adapter is built with whatever circle the superclass holds, possibly none yet. It is
        // updated later from the fetch callback or from onCircleUpdated.
        adapter = new CircleProfileAdapter(
                this,
                this,
                circle,
                CircleRequestList.findByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId()),
                false,
                source != 0 ? source : 100,
                sourceId,
                preventNavigatingFurther);
        // A fetch is needed when no loaded circle is stored, or when the stored one is unverified
        // and FetchTimeCache reports a fetch due for this id. A verified, stored circle is never
        // refetched here.
        boolean fetchDue;
        if (AppUtils.isCircleLoaded(circle)) {
            // A stored circle that is not public closes the screen before any fetch or list is set
            // up.
            if (!circle.isPublic()) {
                finish();
                return;
            }

            setTitleRes(R.string._CircleProfile);
            adapter.owner = AppUtils.findUserById(circle.getLocale(), null);
            adapter.hasFooter = true;
            fetchDue = !circle.isVerified() && FetchTimeCache.getInstance().isUserFetchDue(circleId);
        } else {
            setTitleRes(R.string._Loading);

            // Without a stored circle, the id is all that can be fetched, so an empty id ends the
            // screen.
            if (TextUtils.isEmpty(circleId)) {
                finish();
                return;
            }
            fetchDue = true;
        }

        if (fetchDue) {
            // The result replaces circle entirely. A null or non-public result closes the screen,
            // and so does the task.isFaulted() branch, after reporting task.getError().
            Circle.fetchSharedCircleById(circleId).continueWith(task -> {
                if (!task.isFaulted()) {
                    circle = task.getResult();
                    if (circle != null && circle.isPublic()) {
                        // The callback refreshes the toolbar item, the title, the options and the
                        // adapter in one pass, because the stored circle may have been missing
                        // when onCreate ran.
                        updateMenuVisibility();
                        setTitleRes(R.string._CircleProfile);
                        buildMenuItems();
                        adapter.owner = AppUtils.findUserById(circle.getLocale(), null);
                        adapter.circle = circle;
                        adapter.hasFooter = true;
                        adapter.setItems(menuItems);
                    } else {
                        finish();
                    }
                } else {
                    new ParseError(this, task.getError(), true);
                    finish();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        // The list setup runs after the fetch is started. The fetch callback is posted through
        // Task.UI_THREAD_EXECUTOR, so it runs once onCreate has returned and finds the adapter
        // attached.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.DEEP_BLUE_COLOR_2E4C6A, null));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(0.0F));

        // Disable change animations.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // menuItems is created last, but buildMenuItems is only called from callbacks that run
        // after onCreate, so it is never null there.
        menuItems = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        // updateMenuVisibility is also called here, because rightMenuItem is null until the menu
        // exists. Until then, calls from the fetch callback do nothing.
        rightMenuItem = menu.findItem(R.id.menuItemRight);
        rightMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.three_dots_icon, null));
        rightMenuItem.setTitle(getResources().getString(R.string._Options));
        updateMenuVisibility();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuItemRight) {
            // Taps before the circle loads do nothing, though the item is normally hidden then
            // anyway.
            if (AppUtils.isCircleLoaded(circle)) {
                ActionSheet actionSheet = new ActionSheet(this, null, getWindow());

                // Reporting is only offered to users who don't own this circle.
                if (!AppUser.getCurrentUserId().equals(circle.getLocale())) {
                    actionSheet.addItem(getString(R.string._ReportCircles_MenuItem), view -> {
                        // The sheet title falls back to the small "this circle" string when the
                        // circle has no name.
                        ActionSheet reportSheet = new ActionSheet(this, String.format(getString(R.string._ReportCircles_AskForReason), !TextUtils.isEmpty(circle.getName()) ? circle.getName() : getString(R.string._ThisCircle_Small)), getWindow());

                        List<String> reasons = new ArrayList<>();
                        reasons.add(getString(R.string._ReportCircles_SpamOrSolicitation));
                        reasons.add(getString(R.string._ReportCircles_InappropriateContent));
                        reasons.add(getString(R.string._ReportCircles_AddingWithoutConsent));
                        reasons.add(getString(R.string._ReportCircles_UnauthorizedMaterial));
                        reasons.add(getString(R.string._ReportCircles_DislikeLogo));
                        reasons.add(getString(R.string._ReportCircles_OtherReasons));
                        // The chosen reason's display text is what reportCircle receives. The
                        // sheet closes at once, and the confirmation appears only on the branch
                        // where task.isFaulted() is false.
                        for (String reason : reasons) {
                            reportSheet.addItem(reason, view2 -> {
                                Circle.reportCircle(circleId, reason).continueWith(task -> {
                                    if (!task.isFaulted()) {
                                        AppUtils.showAlertMessage(
                                                this,
                                                String.format(getString(R.string._ReportCircles_ReportSubmitted), !TextUtils.isEmpty(circle.getName()) ? circle.getName() : getString(R.string._ThisCircle)));
                                    }
                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);

                                reportSheet.dismiss();
                            });
                        }

                        reportSheet.addItem(getString(R.string._Cancel), view2 -> reportSheet.dismiss());

                        reportSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

                        actionSheet.dismiss();
                    });
                }

                // The add-members entry appears only when AppUtils.getAudienceIds returns a
                // non-empty collection.
                if (!CollectionUtils.isEmpty(AppUtils.getAudienceIds(circle))) {
                    actionSheet.addItem(getString(R.string._CircleSettings_AddMembers), view -> {
                        // AddCircleMembersActivity opens only when getPriority() is below
                        // getMemberCount(). Otherwise the circle-full alert shows. Request code 16
                        // brings the picked ids back to onActivityResult.
                        if (circle.getPriority() < circle.getMemberCount()) {
                            AppUtils.startActivityWithExtra(
                                    this,
                                    AddCircleMembersActivity.class,
                                    16,
                                    "circleId",
                                    circleId);
                        } else {
                            AppUtils.showAlertDialog(
                                    this,
                                    R.string._CircleWall_CircleFull);
                        }
                        actionSheet.dismiss();
                    });
                }

                if (circle.isPrivate()) {
                    actionSheet.addItem(getString(R.string._CircleSettings), view -> {
                        // The private check is repeated at tap time, so a circle that changed
                        // while the sheet was open does not reach CircleSettingsActivity.
                        if (circle.isPrivate()) {
                            AppUtils.startActivityWithString(this, CircleSettingsActivity.class, "circleId", circleId);
                        }
                        actionSheet.dismiss();
                    });
                }

                actionSheet.addItem(getString(R.string._Cancel), view -> actionSheet.dismiss());

                actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag stops a screenshot broadcast from raising the share view while the
        // screen is paused.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 21 matches the requestPermission call in onNewsAction. The QR code is saved only if
        // that view still exists and the first result is a grant.
        if (requestCode == 21) {
            if (null != qrCodeView && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                qrCodeView.saveQrCode();
            }
            // The view reference is dropped whatever the result, so a later grant cannot save a QR
            // view that is no longer shown.
            qrCodeView = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Options are rebuilt on every resume, so changes made on other screens, such as a changed
        // post count, show up when the user comes back.
        if (AppUtils.isCircleLoaded(circle)) {
            buildMenuItems();
            adapter.setItems(menuItems);
        }
    }

    /**
     * Each option is appended in a fixed order, and its index is the count of options added before
     * it. For a member of a circle with posts and WeChat installed, this gives wall 0, QR 1,
     * WeChat chat 2, moments 3, link 4 and chat picker 5. Without WeChat, the link and chat picker
     * options move to 2 and 3.
     */
    public final void buildMenuItems() {
        menuItems.clear();
        // Resetting first keeps an option removed by this rebuild from still matching a position
        // from the previous list.
        wallItemIndex = qrItemIndex = wechatChatItemIndex = wechatMomentsItemIndex = copyLinkItemIndex = chatPickerItemIndex = -1;
        // When navigation is prevented, the list stays empty and every index stays -1.
        if (!preventNavigatingFurther) {
            // Add options for members to share this circle.
            int optionIndex = 0;
            if (AppUtils.isCircleMember(circle)) {
                menuItems.add(new DeepLinkRoute(getString(R.string._CircleProfile_ViewCirclePosts)));
                wallItemIndex = optionIndex;
                optionIndex++;
            }

            // All share options, including the QR code, depend on a non-zero post count. Only the
            // wall option depends on membership.
            if (circle.getPostCount() != 0) {
                menuItems.add(new DeepLinkRoute(getString(R.string._CircleProfile_ShowCircleQRCode)));
                qrItemIndex = optionIndex;
                optionIndex++;

                if (WeChatManager.isInstalled()) {
                    menuItems.add(new DeepLinkRoute(getString(R.string._CircleProfile_ShareCircleToWeChatChat)));
                    wechatChatItemIndex = optionIndex;
                    optionIndex++;

                    menuItems.add(new DeepLinkRoute(getString(R.string._CircleProfile_ShareCircleToWeChatMoments)));
                    wechatMomentsItemIndex = optionIndex;
                    optionIndex++;
                }

                menuItems.add(new DeepLinkRoute(getString(R.string._CircleProfile_GetCircleLinkWithoutEmoji)));
                copyLinkItemIndex = optionIndex;
                optionIndex++;

                menuItems.add(new DeepLinkRoute(getString(R.string._CircleProfile_ShareCircleToAChat)));
                chatPickerItemIndex = optionIndex;
            }
        }
    }

    @Override
    public void registerReceiver() {
        // The superclass registration runs first. This one adds a separate receiver for four more
        // actions.
        super.registerReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCCircleOwnersDidFetchNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCLocalSentJoinCircleRequestsListDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCUserDidTakeScreenshotNotification));
        // The receiver is built once and reused across later registerReceiver calls. Each incoming
        // action is compared with the resource strings the filter was built from.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(getString(R.string.KCCircleOwnersDidFetchNotification))) {
                            // Goes through the static helper, which only replaces the owner when
                            // the stored user is loaded and available.
                            onOwnersFetched(CircleProfileActivity.this);
                        } else if (action.equals(getString(R.string.KCCurrentUserDidUpdateNotification))) {
                            if (adapter != null) adapter.refreshData();
                        } else if (action.equals(getString(R.string.KCLocalSentJoinCircleRequestsListDidUpdateNotification))) {
                            if (adapter != null) adapter.notifyLastItemChanged();
                        } else if (action.equals(getString(R.string.KCUserDidTakeScreenshotNotification))) {
                            if (resumed) {
                                // The share view is raised only when none is showing, WeChat is
                                // installed and the loaded circle has posts. The null check keeps
                                // two views from stacking when screenshots come in quickly.
                                if (screenshotView == null &&
                                        WeChatManager.isInstalled() &&
                                        AppUtils.isCircleLoaded(circle) &&
                                        circle.getPostCount() != 0) {
                                    RelativeLayout wrapper = findViewById(R.id.wrapper);
                                    screenshotView = ShareScreenshotView.create(
                                            CircleProfileActivity.this,
                                            wrapper,
                                            R.string._ShareScreenshotView_ShareCircleSubtitle,
                                            (view) -> onScreenshotShare(wrapper, view));
                                    // The slide-in callback clears the reference, so the next
                                    // screenshot can show a new view.
                                    screenshotView.slideIn(
                                            wrapper,
                                            () -> {
                                                clearScreenshotView();
                                            }
                                    );

                                    String language = circle.getLanguage();
                                    String screen = AppUtils.getScreenName(ScreenType.CIRCLE_PROFILE_SCREENSHOT);

                                    Properties properties = AnalyticsTracker.buildProperties("Share Screenshot View", language);
                                    properties.putValue("Source", screen);
                                    AnalyticsTracker.trackEvent("Show Share Screenshot View for Circle", properties);
                                }
                            }
                        }
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        // Uses the same receiver instance that registerReceiver registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void clearScreenshotView() {
        screenshotView = null;
    }

    public final void updateMenuVisibility() {
        // The options item is hidden while navigation is prevented or the circle is not loaded. It
        // does nothing until onCreateOptionsMenu has set rightMenuItem.
        if (rightMenuItem != null) rightMenuItem.setVisible(!preventNavigatingFurther && AppUtils.isCircleLoaded(circle));
    }

    @Override
    public void onCircleUpdated(String updatedCircleId) {
        if (null != adapter && circleId.equals(updatedCircleId)) {
            // The stored copy holds the update (a fetched circle does not), e.g. a join approved at once.
            app.model2.Circle stored = AppUtils.findCircleById(updatedCircleId, null);
            // When the stored copy is not loaded, the current circle is kept. It is still used
            // below if it is loaded itself.
            if (AppUtils.isCircleLoaded(stored)) adapter.circle = circle = stored;
            if (AppUtils.isCircleLoaded(circle)) {
                buildMenuItems();
                adapter.owner = AppUtils.findUserById(circle.getLocale(), null);
                adapter.setItems(menuItems);
            }
        }
    }

    @Override
    public void onCircleLeft(String leftCircleId) {
        // The circle is reloaded from storage. The screen closes if it is gone or has no posts,
        // and otherwise rebuilds the options, since the wall option depends on membership.
        if (null != adapter && circleId.equals(leftCircleId)) {
            circle = AppUtils.findCircleById(leftCircleId, null);
            if (!AppUtils.isCircleLoaded(circle) || circle.getPostCount() == 0) {
                finish();
            } else {
                adapter.circle = circle;
                buildMenuItems();
                adapter.setItems(menuItems);
            }
        }
    }

    @Override
    public void onPositionSelected(int position) {
        // The position is checked against each recorded index in turn. Absent options hold -1, so
        // they never match a real position.
        if (position == wallItemIndex) {
            int value = source != 0 ? source : 100;
            CircleWallActivity.start(this, circleId, value, sourceId);
            AnalyticsTracker.trackEnterCircleWall(circle, value, sourceId);
        } else if (position == qrItemIndex) {
            // The view is kept in a field, because saving its image goes through the permission
            // request in onNewsAction and the result handler.
            qrCodeView = new QRCodeView(this, circle, this);
            qrCodeView.show();
        } else if (position == wechatChatItemIndex) {
            String screen = AppUtils.getScreenName(ScreenType.CIRCLE_PROFILE);

            Properties properties = AnalyticsTracker.buildProperties("Outbound Share", circle.getLanguage());
            properties.putValue("Screen", screen);
            AnalyticsTracker.trackEvent("Share Circle to WeChat Chat", properties);
            AppUtils.sendCircleToWeChat(circle, false);
        } else if (position == wechatMomentsItemIndex) {
            String screen = AppUtils.getScreenName(ScreenType.CIRCLE_PROFILE);

            Properties properties = AnalyticsTracker.buildProperties("Outbound Share", circle.getLanguage());
            properties.putValue("Screen", screen);
            AnalyticsTracker.trackEvent("Share Circle to WeChat Moments", properties);
            AppUtils.sendCircleToWeChat(circle, true);

        } else if (position == copyLinkItemIndex) {
            AppUtils.copyCircleLink(this, circle);

            Properties properties = AnalyticsTracker.buildProperties(null, circle.getLanguage());
            properties.putValue("Screen", "Circle Profile");
            AnalyticsTracker.trackEvent("Copy Circle Link to Clipboard", properties);
        } else if (position == chatPickerItemIndex) {
            // The chat picker result comes back in onActivityResult under request code 23.
            AppUtils.startActivityForResultOf(this, ChatPickerActivity.class, 23);
        }
    }

    @Override
    public void onNewsAction(Object object, NewsAction action) {
        // Actions are told apart by their position in NewsAction.
        switch (action.ordinal()) {
            case 42: {
                // Storage permission is requested only while a QR view is open. The answer arrives
                // in onRequestPermissionsResult with code 21.
                if (null != qrCodeView) {
                    requestPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            R.string._RequestPermission_WriteReadExternalStorageRequestRationale,
                            21);
                }
                break;
            }

            case 5: {
                WaitView waitView = new WaitView(this, R.string._WaitView_Leaving, false);
                waitView.show();
                // On success, the analytics traits are refreshed, and the joined-circle count
                // comes from the current user's cached joined circle ids.
                Circle.quitCircle(circleId).continueWith(task -> {
                    waitView.dismiss();
                    if (!task.isFaulted()) {
                        AnalyticsTracker.updateLinkedCountTrait();
                        AnalyticsTracker.updateCirclesShownTrait();

                        AppUser user = AppUser.getCurrentUser();
                        CircleTraits circleTraits = AnalyticsTracker.buildUserTraits(user);
                        if (null != circleTraits) {
                            circleTraits.joinedCircleCount(user.getCachedJoinedCircleIds().size());
                            AnalyticsTracker.sendIdentify(circleTraits);
                        }

                        // The screen closes when the circle is no longer loaded or has no posts.
                        // Otherwise the adapter is refreshed with the same circle object.
                        if (!AppUtils.isCircleLoaded(circle) || circle.getPostCount() == 0) {
                            finish();
                        } else {
                            adapter.circle = circle;
                            adapter.refreshData();
                        }
                    } else {
                        // On the task.isFaulted() branch the last item is refreshed and task.getError() must be a
                        // ParseError.
                        adapter.notifyLastItemChanged();
                        AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
                break;
            }

            case 4: {
                WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                waitView.show();
                // The current user's id is passed to removeAdminFromCircle. The last item is
                // refreshed whether the call succeeds or fails, before the matching alert shows.
                Circle.removeAdminFromCircle(circleId, AppUser.getCurrentUserId()).continueWith(task -> {
                    waitView.dismiss();
                    adapter.notifyLastItemChanged();

                    if (!task.isFaulted()) {
                        AppUtils.showAlertDialog(this, R.string._CircleProfile_ResignedFromAdmin);
                    } else {
                        AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
                break;
            }
        }
    }

    /**
     * The method is static and takes the activity, so the anonymous receiver can call it. Nothing
     * changes unless both the circle and its owner, looked up by getLocale(), are loaded.
     */
    public static void onOwnersFetched(CircleProfileActivity activity) {
        if (AppUtils.isCircleLoaded(activity.circle)) {
            User owner = AppUtils.findUserById(activity.circle.getLocale(), null);
            if (AppUtils.isUserLoadedAndAvailable(owner)) {
                activity.adapter.owner = owner;
                activity.adapter.refreshData();
            }
        }
    }

    public void onScreenshotShare(RelativeLayout wrapper, View shareScreenshotView) {
        // The share control is disabled at once, and the view reference is only cleared when
        // slideOut finishes. A call after that point does nothing.
        if (screenshotView != null) {
            shareScreenshotView.setEnabled(false);
            screenshotView.slideOut(wrapper, () -> {
                screenshotView = null;
            });

            AppUtils.shareCircleScreenshot(circle,
                    R.string._ShareScreenshotView_ShareCircleSubtitle,
                    ScreenType.CIRCLE_PROFILE_SCREENSHOT,
                    this,
                    getWindow(),
                    findViewById(android.R.id.content));

            String language = circle.getLanguage();
            String screen = AppUtils.getScreenName(ScreenType.CIRCLE_PROFILE_SCREENSHOT);

            Properties properties = AnalyticsTracker.buildProperties("Share Screenshot View", language);
            properties.putValue("Source", screen);
            AnalyticsTracker.trackEvent("Tap Share on Share Screenshot View for Circle", properties);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return here, so both cases below can read data.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 16: {
                // An empty or missing selection sends no request. The plural message uses the
                // count of selected ids.
                List<String> userIds = data.getStringArrayListExtra("selectedUserIds");
                if (!CollectionUtils.isEmpty(userIds)) {
                    WaitView waitView = new WaitView(this, R.string._WaitView_Adding, false);
                    waitView.show();
                    Circle.addUsersToCircle(circleId, userIds).continueWith(task -> {
                        waitView.dismiss();
                        if (!task.isFaulted()) {
                            AppUtils.showAlertMessage(
                                    this,
                                    getResources().getQuantityString(R.plurals._CircleSettings_MembersAdded, userIds.size(), userIds.size()));
                        } else {
                            AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                }
                break;
            }

            case 23: {
                // Send the circle card to the picked chat.
                String chatRoomId = data.getStringExtra("chatId");
                int chatRoomType = data.getIntExtra("chatType", -1);
                // The card is sent only for chat types 0 and 1, and only while the circle is
                // loaded and has posts.
                if (!TextUtils.isEmpty(chatRoomId) &&
                        AppUtils.isCircleLoaded(circle) &&
                        circle.getPostCount() != 0 &&
                        ((chatRoomType == 1) || (chatRoomType == 0))) {
                    GroupAttachment attachment = new GroupAttachment(
                            circle.getObjectId(),
                            circle.getName(),
                            circle.getAvatarUrl());
                    ChatMessage message = new ChatMessage(
                            chatRoomId,
                            chatRoomType,
                            null,
                            attachment,
                            null);
                    // A stored LocalPost is looked up only for type 1. For type 0, send gets null.
                    LocalPost chatRoom = chatRoomType == 1 ? LocalPost.findById(VelvilioApp.instance.getRealm(), chatRoomId) : null;
                    message.send(chatRoom);
                }
                break;
            }
        }
    }
}
