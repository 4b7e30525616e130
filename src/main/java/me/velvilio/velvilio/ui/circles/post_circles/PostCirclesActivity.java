/*
 * Lists the circles a post was shared to and opens a circle's profile when one is tapped. onCreate
 * takes the circles from the locally loaded post when there is one. Otherwise it resolves the
 * "circleIds" extra against Realm and fetches from the server only the IDs not found there as
 * valid circles, and it finishes when neither source is available. The resolved list is kept in
 * circles, which onResume pushes into the adapter and onPositionSelected indexes, so the two stay
 * in step. A local broadcast receiver stays registered from onCreate to onDestroy, and
 * finishIfSamePost closes the screen for a matching post ID.
 */
package me.velvilio.velvilio.ui.circles.post_circles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import bolts.Task;

import butterknife.ButterKnife;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.model2.Circle;
import app.model2.Post;
import app.circles.postcircles.CirclesListAdapter;
import app.circles.postcircles.PostCirclesReceiver;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class PostCirclesActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {

    /**
     * Without a loaded post, or a non-empty ID together with circle IDs, onCreate finishes.
     */
    public String postId;
    public Post post;
    public List<? extends Circle> circles;
    /**
     * Read from the extras after the circles are resolved, defaulting to 0; passed with sourceId
     * to the circle profile and to analytics.
     */
    public int source;
    public String sourceId;

    public CirclesListAdapter circlesAdapter;

    public PlaceholderView mNoDataView;

    /**
     * Registered for post and circle update actions in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver postDeletedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_navigation_recycler_view_dark);

        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._PostCircles_PageTitle);

        Bundle extras = getIntent().getExtras();
        // No extras at all closes the screen.
        if (extras == null) {
            finish();
            return;
        }

        postId = extras.getString("postId");
        if (!TextUtils.isEmpty(postId)) {
            post = AppUtils.findPostById(postId, null);
        }

        List<String> circleIds = extras.getStringArrayList("circleIds");

        // A loaded post supplies its own circles, filtered by validity, and the circleIds extra is
        // then not used.
        if (AppUtils.isPostLoaded(post)) {
            // Filter user-accessible circles
            filterValidCircles();
        } else if (!TextUtils.isEmpty(postId) && !CollectionUtils.isEmpty(circleIds)) {
            // Filter local circles
            List<Circle> localCircles = new ArrayList<>();
            Realm realm = VelvilioApp.instance.getRealm();
            // Keeps only the IDs that resolve to a valid circle in Realm.
            for (String circleId : circleIds) {
                app.data.realm.Circle circle = app.data.realm.Circle.findCircleById(realm, circleId);
                if (AppUtils.isCircleValid(circle)) {
                    localCircles.add(circle);
                }
            }

            // When every ID is valid locally there is no network call, and the list reaches the
            // adapter in onResume.
            if (localCircles.size() == circleIds.size()) {
                circles = localCircles;
            } else {
                // Not all circles loaded locally, fetch from server
                mNoDataView.setHidden(false);
                mNoDataView.showProgress();
                mNoDataView.setupBackgroundColor(R.color.DEEP_BLUE_COLOR_2E4C6A);

                // Copies the IDs and removes those already resolved, so only the rest are fetched,
                // including IDs found locally but not valid. Example: IDs a, b, c with a and c
                // valid locally fetches only b, and the final list is a, c, b.
                List<String> circlesFetchIds = new ArrayList<>(circleIds);

                for (Circle circle : localCircles) {
                    circlesFetchIds.remove(circle.getObjectId());
                }

                // The callback is posted to the UI thread, so it runs after onCreate has created
                // circlesAdapter.
                app.chat.invite.Circle.fetchCirclesByIds(circlesFetchIds).continueWith(task -> {
                    mNoDataView.setHidden(true);

                    if (!task.isFaulted()) {
                        // An empty or null result leaves just the local circles.
                        if (!CollectionUtils.isEmpty(task.getResult())) {
                            localCircles.addAll(task.getResult());
                        }

                        circles = localCircles;
                        circlesAdapter.setCircles(circles);
                    } else {
                        // On failure circles stays unset and only the loading error message is
                        // shown.
                        int errorMessage = ((ParseError) task.getError()).getErrorStringRes();
                        AppUtils.showLoadingErrorMessage(this, errorMessage);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        } else {
            finish();
            return;
        }

        source = extras.getInt("source", 0);
        sourceId = extras.getString("sourceId");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        circlesAdapter = new CirclesListAdapter(this);
        recyclerView.setAdapter(circlesAdapter);

        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off only when the animator supports the setting, so a
        // rebound circle row does not cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));
        filter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        if (postDeletedReceiver == null) {
            postDeletedReceiver = new PostCirclesReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(postDeletedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(postDeletedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Here the local and post-derived lists reach the adapter, since onCreate does not set
        // them itself; an empty list leaves the adapter unchanged.
        if (!CollectionUtils.isEmpty(circles)) {
            circlesAdapter.setCircles(circles);
        }
    }

    /**
     * Copies the post's circles that pass isCircleValid, keeping their order.
     */
    public final void filterValidCircles() {
        List<Circle> validCircles = new ArrayList<>();
        for (Circle circle : post.getCircles()) {
            if (AppUtils.isCircleValid(circle)) {
                validCircles.add(circle);
            }
        }
        circles = validCircles;
    }

    /**
     * Builds the intent read by onCreate: circleIds is copied into an ArrayList and left out when
     * empty, and sourceId is left out when empty, so onCreate then reads null for it.
     */
    public static void launch(Context activity, String postId, List<String> circleIds, int source, String sourceId) {
        Intent intent = new Intent(activity, PostCirclesActivity.class);

        intent.putExtra("postId", postId);
        if (!CollectionUtils.isEmpty(circleIds)) {
            intent.putStringArrayListExtra("circleIds", new ArrayList<>(circleIds));
        }
        intent.putExtra("source", source);
        if (!TextUtils.isEmpty(sourceId)) {
            intent.putExtra("sourceId", sourceId);
        }

        activity.startActivity(intent);
    }

    @Override
    public void onPositionSelected(int position) {
        // position indexes circles, the same list given to the adapter.
        CircleProfileActivity.start(this, circles.get(position).getObjectId(), source, sourceId, false);
        AnalyticsTracker.trackEnterCircleProfile(circles.get(position), source, sourceId);
    }

    /**
     * Event handler for local post deletion notification
     *
     * @param postId    ID of the post just being deleted.
     */
    public static void finishIfPostDeleted(PostCirclesActivity postCirclesActivity, String postId) {
        // Static entry point that forwards to finishIfSamePost.
        postCirclesActivity.finishIfSamePost(postId);
    }

    /**
     * Check if a post ID is the same as the post ID of the current activity.
     *
     * @param postId   post ID to check.
     */
    public final void finishIfSamePost(String postId) {
        // An empty or null ID never matches, so nothing happens.
        if (TextUtils.isEmpty(postId)) {
            return;
        }

        // Finishes only on an exact match with the ID this screen was opened for.
        if (this.postId.equals(postId)) {
            finish();
        }
    }
}
