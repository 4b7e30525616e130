/*
 * A broadcast receiver tied to one activity passes that activity to AppUtils.handleAppConfigUpdate
 * when the app-config-fetched action arrives.
 */
package app.core.main.ui.welcome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;

/**
 * Applies a freshly fetched app config while a welcome or onboarding screen is open.
 */
public class AppConfigReceiver extends BroadcastReceiver {
    public final Activity activity;

    public AppConfigReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The null check comes first because the comparison calls equals on the action, which an
        // intent may lack.
        if (action != null && action.equals(this.activity.getString(R.string.KCAppConfigDidFetchNotification))) {
            AppUtils.handleAppConfigUpdate(this.activity);
        }
    }
}
