/*
 * Stateless Realm transaction success callback, shared through one instance, that broadcasts the
 * local alerts-updated notification by its string resource id.
 */
package app.data.realm;

import com.parse.ParseCloud;

import io.realm.Realm;

import me.velvilio.velvilio.R;

public final class AlertsUpdatedNotifier implements Realm.Transaction.OnSuccess {

    public final static AlertsUpdatedNotifier instance = new AlertsUpdatedNotifier();

    private AlertsUpdatedNotifier() {
    }

    @Override
    public final void onSuccess() {
        ParseCloud.broadcastLocalById(R.string.KCLocalAlertsDidUpdateNotification);
    }
}
