/*
 * An onboarding screen whose proceed button opens SelectInitialLanguagesActivity. While the
 * activity exists, it listens through LocalBroadcastManager for the app-config-fetched broadcast
 * and hands each one to AppConfigUtils. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired. It also sets the fullscreen window flag again
 * after every configuration change.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.utils.ActivityNavigator;
import me.velvilio.velvilio.common.utils.AppConfigUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import app.ui.base.BaseActivity;

public class LanguagesPromptActivity extends BaseActivity {

    /**
     * Local receiver for the app-config-fetched action, created once per activity instance.
     */
    private BroadcastReceiver languageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_onboarding_prompt);

        setToolbarTitle(R.string._Settings_Languages);

        Button proceedButton = (Button) findViewById(R.id.proceedButton);
        ViewUtils.styleButton(proceedButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openActivity(LanguagesPromptActivity.this, SelectInitialLanguagesActivity.class);
            }
        });

        // Listen for app config fetch notifications
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCAppConfigDidFetchNotification));
        // Reuses an existing receiver, so the same object is later passed to unregisterReceiver.
        if (languageReceiver == null) {
            languageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        // The action is checked against the same string resource used to build the
                        // filter, so only that broadcast reaches AppConfigUtils.
                        if (action.equals(getString(R.string.KCAppConfigDidFetchNotification))) {
                            AppConfigUtils.handleAppConfigFetched(LanguagesPromptActivity.this, intent);
                        }
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(languageReceiver, filter);

        Analytics.trackLanguagesPromptShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate, so it stops getting broadcasts once the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Adds the fullscreen flag again each time the configuration changes, for example on
        // rotation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
