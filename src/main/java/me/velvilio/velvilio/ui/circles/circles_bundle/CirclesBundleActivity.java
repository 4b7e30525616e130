/*
 * Shows the circles of one objects bundle, fetched by the searchId intent extra. onCreate sets up
 * an empty list with a progress placeholder. The fetch result, delivered on the UI thread, fills
 * circles and circleIntros in the bundle's own order and hands both to CirclesBundleAdapter.
 * Tapping a row opens that circle's profile with source code 301 and the bundle id. A
 * CircleUpdateReceiver listens for single-circle update broadcasts until onDestroy.
 */
package me.velvilio.velvilio.ui.circles.circles_bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.collections4.CollectionUtils;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import bolts.Task;

import app.chat.invite.Circle;
import app.chat.invite.ObjectsBundle;
import app.parse.cache.ProfileCache;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.circles.bundle.CircleUpdateReceiver;
import app.circles.bundle.CirclesBundleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class CirclesBundleActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {

    public PlaceholderView mNoDataView;

    public CirclesBundleAdapter circlesAdapter;

    /**
     * circles and circleIntros are filled in step, so the intro at index i belongs to the circle
     * at index i.
     */
    public final List<Circle> circles = new ArrayList<>();
    public final List<String> circleIntros = new ArrayList<>();

    /**
     * Set from the fetched bundle and passed to each opened profile and analytics event.
     */
    public String bundleObjectId;

    /**
     * Read from the preventNavigatingFurther extra, false by default, and forwarded to each opened
     * circle profile.
     */
    public boolean preventFurtherNavigation;

    public BroadcastReceiver updateReceiver;


    @Override
    public void onPositionSelected(int position) {
        CircleProfileActivity.start(this, circles.get(position).getObjectId(), 301, bundleObjectId, preventFurtherNavigation);
        AnalyticsTracker.trackEnterCircleProfile(circles.get(position), 301, bundleObjectId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String searchId = getIntent().getStringExtra("searchId");
        if (TextUtils.isEmpty(searchId)) {
            finish();
            return;
        }

        preventFurtherNavigation = getIntent().getBooleanExtra("preventNavigatingFurther", false);

        setContentView(R.layout.activity_generic_navigation_recycler_view);
        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._CirclesBundle_PageTitle);

        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setHidden(false);
        mNoDataView.showProgress();
        mNoDataView.setupBackgroundColor(R.color.DEEP_BLUE_COLOR_2E4C6A);

        // The continuation runs on Task.UI_THREAD_EXECUTOR, which posts to the main thread. It
        // therefore runs only after onCreate returns, by which time circlesAdapter below has been
        // created.
        ObjectsBundle.fetchObjectsBundleWithCircles(searchId).continueWith(task -> {
            if (!task.isFaulted()) {
                Map<String, Object> metadata = task.getResult();

                ObjectsBundle bundle = (ObjectsBundle) metadata.get("objectsBundle");
                bundleObjectId = bundle.getObjectId();

                List<Circle> loadedCircles = (List<Circle>) metadata.get("circles");

                // An empty or missing circle list shows a not-found alert and leaves the progress
                // placeholder visible.
                if (CollectionUtils.isEmpty(loadedCircles)) {
                    AppUtils.showAlertDialog(this, R.string._QRCodes_ObjectsBundleNotFoundOrNoData);
                    return null;
                }

                if (!TextUtils.isEmpty(bundle.getName())) {
                    setTitle2(bundle.getName());
                }

                List<String> circleIds = new ArrayList<>();
                // Each loaded circle is cached by object id and its id is recorded, so bundle ids
                // can be mapped back to loaded circles by index.
                for (Circle circle: loadedCircles) {
                    ProfileCache.getInstance().put(circle.getObjectId(), circle);
                    circleIds.add(circle.getObjectId());
                }

                List<String> customIntros = bundle.getList("customCircleIntros");
                if (customIntros == null) {
                    customIntros = new ArrayList<>();
                }
                int notBlankIntroCount = customIntros.size();

                // Walks the bundle's circleIds in order, skipping ids with no loaded circle, and
                // matches intros by the same index i. Example: ids [A, B, C], loaded circles [C,
                // A] and intros [x, y]. A gives circle A with x; B is skipped; C gives circle C
                // with an empty intro, because 2 intros do not reach index 2. The result is
                // circles [A, C] and intros [x, ''].
                for (int i = 0; i < (bundle.getList("circleIds") != null ? bundle.<String>getList("circleIds") : new ArrayList<String>()).size(); ++i) {
                    String circleId = (bundle.getList("circleIds") != null ? bundle.<String>getList("circleIds") : new ArrayList<String>()).get(i);

                    int index = circleIds.indexOf(circleId);
                    if (index != -1) {
                        circles.add(loadedCircles.get(index));
                    }

                    if (circleIds.contains(circleId)) {
                        circleIntros.add(notBlankIntroCount > i ? (bundle.getList("customCircleIntros") != null ? bundle.<String>getList("customCircleIntros") : new ArrayList<String>()).get(i) : "");
                    }
                }

                circlesAdapter.circles = circles;
                circlesAdapter.circleIds = circleIntros;
                // itemCount is set by hand from circles, and notifyDataSetChanged redraws the
                // whole list.
                circlesAdapter.itemCount = circlesAdapter.circles.size();
                circlesAdapter.notifyDataSetChanged();

                mNoDataView.setHidden(true);
            } else {
                // A failed fetch shows the error text mapped by ParseError and keeps the
                // placeholder showing.
                AppUtils.showAlertDialog(this, new ParseError(this, task.getError(), true).getErrorStringRes());
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.DEEP_BLUE_COLOR_2E4C6A));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        circlesAdapter = new CirclesBundleAdapter(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(circlesAdapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f));

        // Change animations are turned off so that an updated row is redrawn in place rather than
        // cross-faded.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));

        if (updateReceiver == null) {
            updateReceiver = new CircleUpdateReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }
}
