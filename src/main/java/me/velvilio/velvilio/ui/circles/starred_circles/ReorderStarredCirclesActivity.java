/*
 * Lets the current user drag their starred circles into a new order and save it.
 * loadStarredCircles turns the cached starred ids into the shared circles list. The adapter shows
 * that list and reorders it through an ItemTouchHelper. updateSaveMenuItem compares the list with
 * the cached ids to decide whether Save is enabled. Saving writes the list's ids to the user,
 * saves in the background, updates the cached account and closes; a local broadcast receiver built
 * with this activity is registered in onCreate and removed in onDestroy.
 */
package me.velvilio.velvilio.ui.circles.starred_circles;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import app.data.realm.CachedUser;
import app.model2.Circle;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.list.ItemCallback;
import app.news.list.NewsItemDecoration;
import app.news.list.reorder.ReorderableItemTouchCallback;
import app.circles.reorder.ReorderStarredCirclesAdapter;
import app.circles.reorder.ReorderStarredCirclesReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import bolts.Task;

import com.segment.analytics.Properties;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

/**
 * Activity for reordering starred circles
 */
public class ReorderStarredCirclesActivity extends BaseActivity.ToolbarActivity implements ItemCallback {
    /**
     * Working order of the circles. The order of this list is exactly what Save writes, and
     * removeStarredCircle replaces it with a new list.
     */
    public List<Circle> circles;
    public ReorderStarredCirclesAdapter adapter;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateSaveMenuItem checks for null.
     */
    public MenuItem saveMenuItem; //Will be used for enabling/disabling save action
    public BroadcastReceiver circleChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadStarredCircles runs before the adapter is created and given circles, so the adapter
        // receives the already-filtered list. The menu is normally built after onCreate, so the
        // updateSaveMenuItem call below usually finds saveMenuItem null, and onCreateOptionsMenu
        // repeats it.
        setContentView(R.layout.activity_generic_modal_recycler_view);

        //Initialize the toolbar
        initToolbar();

        //Set the toolbar title
        setTitleRes(R.string._ReorderStarredCircles_PageTitle);

        //Load starred circles
        loadStarredCircles();

        //Set up the adapter
        adapter = new ReorderStarredCirclesAdapter(this);

        //Set up the RecyclerView
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                R.color.DEEP_BLUE_COLOR_2E4C6A, null));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //Add spacing between items
        float refDensity = 1.0F;
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(refDensity,
                true, false));

        //Disable item change animation
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // getItemAnimator can return null or another animator type, so the cast happens only for
        // SimpleItemAnimator. Turning off change animations makes a rebound item redraw in place
        // instead of cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator)itemAnimator;
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        //Set reorderable
        ReorderableItemTouchCallback reorderableItemTouchCallback = new ReorderableItemTouchCallback(adapter,
                true, false, false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(reorderableItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        //Supply data
        adapter.setCircles(circles);

        //Enable/disable save menu item
        updateSaveMenuItem();

        //Register current user update / circle leave listener
        IntentFilter filter = new IntentFilter();
        // Listens for both a user update and a left circle, since either can change which starred
        // circles remain valid.
        filter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        // Created once and kept in the field so onDestroy unregisters the same instance.
        // LocalBroadcastManager only delivers broadcasts sent inside this app process.
        if (circleChangeReceiver == null) {
            circleChangeReceiver = new ReorderStarredCirclesReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(circleChangeReceiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Add items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        //Rename the save menu to "Save"
        saveMenuItem = menu.findItem(R.id.menuItemRight);
        // Reuses the shared right-toolbar menu and retitles its item as Save. The field keeps the
        // item so later list changes can toggle it.
        saveMenuItem.setTitle(getResources().getString(R.string._Save));

        //Enable/disable save action
        updateSaveMenuItem();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Unregister circle data change listener
        LocalBroadcastManager.getInstance(this).unregisterReceiver(circleChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the right menu item starts a save, but the method returns true for every item.
        if (id == R.id.menuItemRight) {
            //Show loading spinner
            WaitView loadingWaitView = new WaitView(this, R.string._WaitView_Saving, false);
            loadingWaitView.show();

            //Update starred circle order
            final AppUser currentUser = AppUser.getCurrentUser();
            // Ids are collected in the list's current, dragged order; circles [c, a, b] are stored
            // as ["c","a","b"] under starredCircleIds.
            List<String> circleIds = new ArrayList<>();
            for(Circle circle : circles) {
                circleIds.add(circle.getObjectId());
            }
            currentUser.put("starredCircleIds", circleIds);
            AnalyticsTracker.trackEvent("Rearrange Starred Circles", (Properties) null);

            // The wait view is dismissed first on both outcomes. On success the cached account is
            // written first, and finish is passed to Task.UI_THREAD_EXECUTOR so it runs on the
            // main thread after that write's task completes.
            currentUser.saveInBackground(error -> {
                loadingWaitView.dismiss();

                if (error == null) {
                    //Save to cache
                    CachedUser.saveAccount(currentUser, currentUser.getObjectId())
                            .continueWith(task -> {
                                //Quit the page
                                finish();
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                } else {
                    // revert drops the unsaved starredCircleIds change, so the in-memory user
                    // keeps the last saved order. The error is then shown as the string resource
                    // ParseError picks.
                    currentUser.revert();
                    AppUtils.showAlertDialog(ReorderStarredCirclesActivity.this,
                            new ParseError(ReorderStarredCirclesActivity.this, error, true).getErrorStringRes());
                }
            });
        }

        return true;
    }

    /**
     * Keeps the cached id order and skips ids whose circle has no data or is not featured, so
     * circles can be shorter than the cached id list.
     */
    public final void loadStarredCircles() {
        circles = new ArrayList<>();

        List<String> idList = CachedUser.getCurrentUser().getStarredCircleIds();
        for (String circleId : idList) {
            Circle circle = AppUtils.findCircleById(circleId, (Realm) null);
            if (circle.isDataAvailable() && circle.isFeatured()) {
                circles.add(circle);
            }
        }
    }

    /**
     * Enables Save only when circles differs from the cached ids in size or order. For example,
     * cached [a,b,c] and list [b,a,c] differ at index 0, so Save is enabled; dragging back to
     * [a,b,c] disables it. If loadStarredCircles skipped an id (3 cached ids but 2 circles), the
     * sizes differ and Save starts enabled.
     */
    public final void updateSaveMenuItem() {
        if (saveMenuItem != null) {
            List<String> idList = CachedUser.getCurrentUser().getStarredCircleIds();
            boolean isDiff = false;
            if (circles.size() != idList.size()) {
                isDiff = true;
            } else {
                for (int i = 0; i < circles.size(); i++) {
                    if (!circles.get(i).getObjectId().equals(idList.get(i))) {
                        isDiff = true;
                        break;
                    }
                }
            }

            saveMenuItem.setEnabled(isDiff);
        }
    }

    /**
     * Builds a fresh list without circleId and without circles for which AppUtils.isUserActive is
     * false. With one or no circles left there is nothing to reorder, so the page closes. From 3
     * circles, removing one leaves 2 and the adapter gets the new list; from 2, removing one
     * closes the page.
     */
    public final void removeStarredCircle(String circleId) {
        List<Circle> nextCircles = new ArrayList<>();

        for (Circle circle : circles) {
            if (AppUtils.isUserActive(circle) && !circle.getObjectId().equals(circleId)) {
                nextCircles.add(circle);
            }
        }

        if (nextCircles.size() <= 1) {
            finish();
        } else {
            circles = nextCircles;
            adapter.setCircles(circles);
        }
    }

    /**
     * ItemCallback hook. It only re-runs the comparison, so Save follows the current order.
     */
    @Override
    public void onItemSelected(Object item) {
        updateSaveMenuItem();
    }
}
