/*
 * Base screen for a single circle. It reads the circleId extra, loads the circle with
 * AppUtils.findCircleById, and listens through LocalBroadcastManager for circle-updated and
 * circle-left broadcasts. Each broadcast's circleId is forwarded to the abstract onCircleUpdated
 * or onCircleLeft. Registration happens in onCreate only when an id was given, and unregistration
 * happens in onDestroy.
 */
package app.circles.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model2.Circle;
import app.helpers.AppUtils;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public abstract class CircleUpdatesActivity extends BaseActivity.NavToolbarActivity {

    public String circleId;
    public Circle circle;

    public BroadcastReceiver updateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        circleId = getIntent().getStringExtra("circleId");
        // A null or empty id ends the screen without loading a circle or registering the receiver.
        if (TextUtils.isEmpty(circleId)) {
            finish();
        } else {
            circle = AppUtils.findCircleById(circleId, null);
            registerReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    public abstract void onCircleUpdated(String circleId);

    public abstract void onCircleLeft(String circleId);

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));

        // The receiver is built once and reused if registerReceiver is called again, while the
        // filter is rebuilt on every call.
        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        // Actions are compared with the same string resources used in the filter;
                        // any other action is ignored, and the forwarded id may be null if the
                        // extra is absent.
                        if (action.equals(getString(R.string.KCOneCircleDidUpdateNotification))) {
                            onCircleUpdated(intent.getStringExtra("circleId"));
                        } else if (action.equals(getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                            onCircleLeft(intent.getStringExtra("circleId"));
                        }
                    }
                }
            };
        }

        // Local broadcasts are delivered only within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }
}
