/*
 * Shows the circles the current user has joined, read from the local Realm cache, as a vertical
 * list, and returns one picked circle to the caller. Tapping a row opens a confirmation dialog. If
 * the user is still active in that circle on confirm, the activity finishes with RESULT_OK and the
 * circle's objectId in the "circleId" extra. A local broadcast receiver for the leave-circle
 * action is registered in onCreate and unregistered in onDestroy. removeCircle rebuilds the list,
 * and the circles field must always hold the same list the adapter shows, because selection
 * positions index into it.
 */
package me.velvilio.velvilio.ui.chatroom.media_messages;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.Circle;
import app.helpers.AppUtils;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.circles.list.SingleCircleAdapter;
import app.ui.mediapicker.events.CirclePickerReceiver;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class CirclePickerActivity extends BaseActivity.ToolbarActivity implements PositionCallback {

    public List<Circle> circles = new ArrayList<>();
    public String query = "";
    public SingleCircleAdapter adapter;
    public BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_picker);

        // Initialize toolbar
        initToolbar();
        setTitleRes(R.string._Circles_ShareCirclePageTitle);

        // Create the layout
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        adapter = new SingleCircleAdapter(this, false, false, 1, 0, 0, false, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, false));

        // Fetch the cached (joined) circles
        circles = app.data.realm.Circle.getJoinedCircles(VelvilioApp.instance.getRealm());
        adapter.setCircles(circles);

        // Register the broadcast receiver for the circle events
        IntentFilter filter = new IntentFilter();
        // Only the leave-circle notification is listened for, so no other broadcast reaches this
        // receiver.
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));

        // The receiver is created once and kept in the field, so onDestroy unregisters the same
        // instance that was registered here.
        if (receiver == null) {
            receiver = new CirclePickerReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the broadcast receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onPositionSelected(int position) {
        boolean isSearchResults = !TextUtils.isEmpty(query);
        // The adapter position indexes circles directly, which holds only while the adapter was
        // last given this same list.
        final Circle circle = circles.get(position);

        AppUtils.showConfirmDialog(
                this,
                R.string._Circles_ShareCircleConfirmation,
                R.string._Circles_ShareCircleMenuItem,
                R.string._Cancel,
                (dialog, which) -> {
                    // The check runs when the user confirms, not when the row is tapped; if the
                    // user is no longer active, the dialog closes and the activity stays open with
                    // no result.
                    if (AppUtils.isUserActive(circle)) {
                        Intent intent = new Intent();
                        intent.putExtra("circleId", circle.getObjectId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
        );
    }

    // We have to manually remove `circleId` and refresh the circles.
    public final void removeCircle(String circleId) {
        // A new list is built instead of removing in place. It also drops circles the user is no
        // longer active in, so removing B from A, B, C leaves A and C, or less.
        List<Circle> newCircles = new ArrayList<>();
        for (Circle circle : circles) {
            if (AppUtils.isUserActive(circle) && !circle.getObjectId().equals(circleId)) {
                newCircles.add(circle);
            }
        }
        circles = newCircles;
        // Passing the new list keeps the adapter and the circles field in step for later position
        // lookups.
        adapter.setCircles(circles);
    }
}
