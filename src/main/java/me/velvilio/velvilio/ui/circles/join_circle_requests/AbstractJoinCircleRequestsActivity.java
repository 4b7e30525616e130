/*
 * Base screen for join-circle requests. It accepts a request on the server and shows a toast on
 * the UI thread if that fails. It also listens for local circle-update broadcasts. Registration
 * runs in onCreate and unregistration in onDestroy, both through overridable methods, so
 * subclasses can add their own receivers. Each matching broadcast hands its circleId to the
 * subclass's onCircleUpdated.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.data.realm.CircleInvitation;
import app.chat.invite.JoinCircleRequest;
import app.ui.base.BaseActivity.NavToolbarActivity;

import bolts.Task;

import me.velvilio.velvilio.R;

public abstract class AbstractJoinCircleRequestsActivity extends NavToolbarActivity {
    /**
     * Assigned by the generated view binding, so it stays null until binding runs after
     * setContentView.
     */
    public RecyclerView mRecyclerView;

    public void acceptJoinRequest(final CircleInvitation invitation) {
        // The requester's object id becomes the origin only when that user is available; otherwise
        // an empty string is both tracked and sent.
        final String origin = AppUtils.isUserAvailable(invitation.getRequester()) ? invitation.getRequester().getObjectId() : "";
        AnalyticsTracker.trackEvent("Accept Join Circle Request", AnalyticsTracker.buildProperties("Join Circle Request", (Object) origin));
        // The result is checked on the UI thread because showErrorIfFailed shows a toast.
        JoinCircleRequest.acceptRequest(invitation.getObjectId(), invitation.getCircleId(), origin)
                .continueWith(AbstractJoinCircleRequestsActivity::showErrorIfFailed, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Get notified when any info about the circle is updated.
     */
    public BroadcastReceiver mCircleUpdateReceiver;

    /**
     * Receives the circleId extra of each circle-update broadcast, which is null if the sender
     * left it out.
     */
    public abstract void onCircleUpdated(String circleId);

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));

        // The receiver is created once and reused, so registering again after unregisterReceiver
        // registers the same object.
        if (mCircleUpdateReceiver == null) {
            mCircleUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(getString(R.string.KCOneCircleDidUpdateNotification)))
                            onCircleUpdated(intent.getStringExtra("circleId"));
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mCircleUpdateReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCircleUpdateReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override registerReceiver, so this one call registers their receivers too.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * This returns null only to fit the continuation signature. It shows the generic error toast
     * when task.isFaulted() is true, which callers treat as failure.
     */
    public static Void showErrorIfFailed(Task task) throws Exception {
        if (task.isFaulted())
            AppUtils.showLongToastResId(R.string._Error_Generic);
        return null;
    }
}
