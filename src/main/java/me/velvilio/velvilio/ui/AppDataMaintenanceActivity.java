package me.velvilio.velvilio.ui;

import android.os.Bundle;

import app.chat.invite.AppUser;
import app.data.realm.CachedAppState;
import app.data.realm.UserCircles;
import app.helpers.AppUtils;
import app.ui.base.BaseActivity;

import com.parse.ParseCloud;

import io.realm.RealmAsyncTask;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.general.views.WaitView;

/**
 * Started by BaseActivity.navigateNext when the current user's local store holds a data fetch
 * record (LocalDataFetchRecord) from an earlier run that the current maintenance record has not
 * seen. The record's fetch dates are cleared, so the next fetches bring the whole local data up to
 * date instead of only what changed since; then the maintenance record is saved, so this runs once
 * per user and app version, and the usual routing goes on.
 */
public class AppDataMaintenanceActivity extends BaseActivity {

    public WaitView waitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        final String userId = AppUser.getCurrentUserId();
        RealmAsyncTask task = VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            UserCircles record = CachedAppState.findByUserId(realm, userId);
            if (ParseCloud.isManagedValid(record)) {
                record.setLastSeenDate(null);
                record.setLastUpdateDate(null);
                record.setLastFetchDate(null);
                record.setLastPostSeenDate(null);
                record.setLastCircleSyncDate(null);
            }
        }, this::onMaintenanceDone, error -> onMaintenanceDone());
        subscriptions.add(task);
    }

    /** The record is saved even when the transaction failed, so the user is never held on this screen. */
    public void onMaintenanceDone() {
        if (isFinishing()) {
            return;
        }
        waitView.dismiss();
        AppUtils.saveDataMaintenanceRecord(this);
        navigateNext(true, false);
        finish();
    }
}
