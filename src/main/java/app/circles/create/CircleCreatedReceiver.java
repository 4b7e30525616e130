/*
 * A broadcast receiver tied to one EnterCircleLogoNameActivity closes that screen when the
 * circle-created action arrives, and ignores any other action.
 */
package app.circles.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.create_circle.EnterCircleLogoNameActivity;

/**
 * Closes the first creation step once EnterCircleIntroMembersActivity reports the new circle
 * created on this device.
 */
public class CircleCreatedReceiver extends BroadcastReceiver {

    public final EnterCircleLogoNameActivity activity;

    public CircleCreatedReceiver(EnterCircleLogoNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The comparison calls equals on the resource text, so an intent with no action simply
        // fails the match instead of throwing.
        if (this.activity.getString(R.string.KCNewCircleDidCreateOnCurrentDeviceNotification).equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
