/*
 * Refreshes an accept-invites activity's list whenever a broadcast says a server model update job
 * will begin or has finished. The receiver keeps the activity and reads its adapter only when a
 * broadcast arrives, so it ignores broadcasts until that adapter is set.
 */
package ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.welcome.onboarding.AcceptSignUpInvitesActivity;

public class AcceptSignUpInvitesReceiver extends BroadcastReceiver {
    public final AcceptSignUpInvitesActivity activity;

    public AcceptSignUpInvitesReceiver(AcceptSignUpInvitesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && activity.adapter != null) {
            // Both action strings are resolved from the activity's resources on each delivery and
            // compared by value, so any other action is ignored.
            if (action.equals(activity.getString(R.string.KCServerModelUpdateJobWillBeginNotification)) ||
                    action.equals(activity.getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                activity.adapter.refreshData();
            }
        }
    }
}
