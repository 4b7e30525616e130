/*
 * Shows an onboarding prompt whose proceed button opens the language selection screen. While the
 * screen exists, it listens on the local broadcast manager for the app-config-fetched action
 * through an AppConfigReceiver. onCreate builds the view, registers that receiver and records an
 * entry analytics event. onDestroy unregisters the same receiver instance, so registration and
 * unregistration must stay paired across the activity's lifetime.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;
import app.core.main.ui.welcome.AppConfigReceiver;

import me.velvilio.velvilio.R;

public class OnboardingLanguagesPromptActivity extends BaseActivity {

    public BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_onboarding_prompt);

        setTitleRes(R.string._Settings_Languages);

        AppUtils.setupStatusBar(this);

        Button proceedButton = findViewById(R.id.proceedButton);
        ViewUtils.setRoundedBackground(proceedButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);

        proceedButton.setOnClickListener((view) -> {
            AppUtils.startActivity(this, OnboardingSelectLanguagesActivity.class);
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCAppConfigDidFetchNotification));

        // An existing receiver is reused rather than replaced, so the instance registered here is
        // the one onDestroy later unregisters.
        if (receiver == null) {
            receiver = new AppConfigReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        AnalyticsTracker.trackEvent("Enter Onboarding Languages Prompt",
                AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), null));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen window flag is added again after every configuration change.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
