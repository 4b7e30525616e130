/*
 * Lets the user pick which of their joined circles to show. The screen edits a private copy of the
 * cached showCircleIds and enables Save only while that copy differs from the cache. Circles come
 * from the local Realm store. When there are any, a receiver for the leave-circle broadcast is
 * registered, and removeCircle drops a circle from the list while the screen is open. Saving keeps
 * only selected ids that still belong to listed circles, writes them to the AppUser, saves to the
 * server and then the cache, and finishes. With no joined circles, a placeholder message is shown
 * and no receiver is registered.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.data.realm.CachedUser;
import app.model2.Circle;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity.ToolbarActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.profile.settings.CircleLeaveReceiver;
import app.ui.profile.settings.SelectCirclesHeaderAdapter;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SelectShowCirclesActivity extends ToolbarActivity implements PositionCallback {

    @BindView(R.id.noDataView)
    protected PlaceholderView mNoDataView;
    @BindView(R.id.innerWrapperFrameLayout)
    protected FrameLayout mWrapperFrameLayout;

    private RecyclerView.LayoutManager layoutManager;
    public SelectCirclesHeaderAdapter adapter;
    private List<Circle> circles;
    /**
     * This field stays null when no joined circles were found. Otherwise it holds a copy of the
     * cached ids, so toggling never changes the cached user's list before a save.
     */
    private List<String> selectedCircleIds;
    /**
     * Null until the options menu is created; updateSaveMenuItem does nothing until then.
     */
    private MenuItem saveMenuItem;

    private BroadcastReceiver circlesChangedReceiver;

    //region Create

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_modal_recycler_view_dark);
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._ProfileSettings_SelectCirclesToShow);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new SelectCirclesHeaderAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1, true, false));

        // Posted to run after layout, when the wrapper and header views have measured heights.
        mWrapperFrameLayout.post(new Runnable() {
            public void run() {
                updateNoDataLayout();
            }
        });

        circles = app.data.realm.Circle.getJoinedCircles(VelvilioApp.instance.getRealm());
        if (!CollectionUtils.isEmpty(this.circles)) {
            this.selectedCircleIds = new ArrayList<>(CachedUser.getCurrentUser().getShowCircleIds());
            adapter.setCirclesWithIds(this.circles, this.selectedCircleIds);
            IntentFilter filter = new IntentFilter();
            filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
            // The receiver is created at most once and is only registered in this branch;
            // onDestroy unregisters it only when it exists.
            if (circlesChangedReceiver == null) circlesChangedReceiver = new CircleLeaveReceiver(this);
            LocalBroadcastManager.getInstance(this).registerReceiver(circlesChangedReceiver,
                    filter);
        } else {
            String guideText = getString(R.string._Circles_NoShareableCircle);
            mNoDataView.setHidden(false);
            mNoDataView.showContent();
            mNoDataView.setDisplayText(guideText);
            mNoDataView.setButtonText(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        saveMenuItem = menu.findItem(R.id.menuItemRight);
        saveMenuItem.setTitle(getResources().getString(R.string._Save));
        // At this point the copy still equals the cache, or is null, so Save starts disabled.
        updateSaveMenuItem();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (circlesChangedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(circlesChangedReceiver);
        }
    }

    //endregion

    //region PositionCallback

    @Override
    public void onPositionSelected(int position) {
        // The position is used directly as an index into circles, and the tap toggles that
        // circle's id. Example: with cached [a], tapping a gives [] and tapping b gives [b], which
        // enables Save. Tapping a again gives [b, a], and tapping b gives [a], which disables
        // Save.
        Circle circle = this.circles.get(position);
        String circleId = circle.getObjectId();
        if (this.selectedCircleIds.contains(circleId)) {
            this.selectedCircleIds.remove(circleId);
        } else {
            this.selectedCircleIds.add(circleId);
        }
        adapter.refreshData();
        updateSaveMenuItem();
    }

    //endregion

    //region Remove Circle Callback

    public final void removeCircle(String circleId) {
        // Rebuilds circles without circleId and without any circle for which AppUtils.isUserActive
        // is false, then passes the new list to the adapter. selectedCircleIds is left unchanged
        // here; the save step filters it.
        List<Circle> circles2 = new ArrayList<>();
        for (Circle circle : circles) {
            if (AppUtils.isUserActive(circle) && !circle.getObjectId().equals(circleId)) {
                circles2.add(circle);
            }
        }
        circles = circles2;
        adapter.setCircles(circles);
    }

    //endregion

    //region Layout

    public final void updateNoDataLayout() {
        // Sizes the placeholder to fill the wrapper below the header row, when a header is laid
        // out. Example: wrapper 800 px and header 120 px with top margin 8 give a placeholder
        // height of 672 and a Y of 128. With no header view found, the placeholder takes the full
        // height at Y 0.
        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setDisplayTextColor(R.color.SILVER_COLOR_EFEFF4);

        int totalHeight = 0;
        if (adapter.hasHeader) {
            View headerView = layoutManager.findViewByPosition(0);
            if (headerView != null) {
                ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams)headerView.getLayoutParams();
                totalHeight += headerView.getHeight() + headerParams.topMargin;
            }
        }
        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - totalHeight;
        mNoDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mNoDataView.setY(totalHeight);
    }

    public final void updateSaveMenuItem() {
        if (saveMenuItem != null) {
            // isEqualCollection ignores order but compares how often each element occurs. So [a,
            // b] against [b, a] leaves Save disabled, and a null copy also disables it.
            saveMenuItem.setEnabled(this.selectedCircleIds != null &&
                    !CollectionUtils.isEqualCollection(
                            this.selectedCircleIds,
                            CachedUser.getCurrentUser().getShowCircleIds()
                    ));
        }
    }

    //endregion

    //region Save

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Save item starts a save.
        if (item.getItemId() == R.id.menuItemRight) {
            final WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
            waitView.show();
            final AppUser user = AppUser.getCurrentUser();
            // Example: selected [a, x, c] with listed circles a and c saves [a, c]. Ids of circles
            // no longer listed are dropped, and the selection order is kept.
            List<String> ids = AppUtils.getCircleObjectIds(this.circles);
            List<String> showCircleIds = new ArrayList<>();
            for (String id : this.selectedCircleIds) {
                if (ids.contains(id)) {
                    showCircleIds.add(id);
                }
            }
            user.setShowCircleIds(showCircleIds);
            AnalyticsTracker.updateCirclesShownTrait();
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    waitView.dismiss();
                    if (e == null) {
                        // The cache is updated before finish, so ProfileSettingsActivity's
                        // onResume reads the new count.
                        CachedUser.saveAccount(user, user.getObjectId()).continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                finish();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        // revert drops the unsaved showCircleIds change so the in-memory user no
                        // longer carries it.
                        user.revert();
                        AppUtils.showAlertDialog(SelectShowCirclesActivity.this, new ParseError(SelectShowCirclesActivity.this, e, true).getErrorStringRes());
                    }
                }
            });
        }
        return true;
    }

    //endregion
}
