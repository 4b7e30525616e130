package app.data.realm;

import com.parse.ParseCloud;

import app.model.y;

import me.velvilio.velvilio.R;

/**
 * Single instance. Each call passes the alerts-did-update notification string to ParseCloud.b.
 */
public final class AlertsUpdatedNotifier implements y.b_2.b_3 {

    public final static AlertsUpdatedNotifier instance = new AlertsUpdatedNotifier();

    private AlertsUpdatedNotifier() {
    }

    @Override
    public final void a() {
        ParseCloud.b(R.string.KCLocalAlertsDidUpdateNotification);
    }
}
