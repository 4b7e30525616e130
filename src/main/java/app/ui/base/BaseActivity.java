/*
 * Common base for the app's activities. onCreate runs one-time app setup the first time any
 * activity is created. Each instance builds a screenshot observer that listens only between
 * onResume and onPause; a screenshot triggers a local broadcast and an analytics event. Work tied
 * to the instance goes through the cancellation source and the Realm task list, and both are
 * cancelled in onDestroy. navigateNext picks the next screen from the user's state: data
 * maintenance, an onboarding step or the main screen.
 */
package app.ui.base;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;

import com.parse.ParseCloud;
import com.parse.facebook.ParseFacebookUtils;
import com.segment.analytics.Properties;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.realm.RealmAsyncTask;

import app.analytics.AnalyticsTracker;
import app.chat.invite.AppUser;
import app.data.realm.CachedAppState;
import app.data.realm.CachedUser;
import app.helpers.AppPreferences;
import app.helpers.AppUtils;
import app.helpers.SoundPlayer;
import app.notification.NotificationHelper;
import app.outline.ToStringHelper;
import app.realm.migration.ViewUtils;
import app.screenshot.ScreenshotObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.AppDataMaintenanceActivity;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.welcome.onboarding.OnboardingFindFriendsPromptActivity;
import me.velvilio.velvilio.ui.welcome.onboarding.OnboardingHomeActivity;
import me.velvilio.velvilio.ui.welcome.onboarding.OnboardingLanguagesPromptActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set only by the nested classes' toolbar init methods; null until then or when the layout has
     * no toolbar view.
     */
    public Toolbar toolbar;
    public ScreenshotObserver screenshotObserver;
    /**
     * True from the end of onCreate until onDestroy; navigateNext reads it on the tracked
     * foreground activity.
     */
    public boolean active;
    /**
     * Realm async tasks added here are cancelled in onDestroy if still running.
     */
    public final List<RealmAsyncTask> subscriptions = new ArrayList<>();
    public final CancellationTokenSource disposables = new CancellationTokenSource();

    public void setTitleRes(int titleRes) {
        // Resolves the string resource and forwards it; setTitle2 does nothing when there is no
        // action bar.
        setTitle2(getString(titleRes));
    }

    public void setTitle2(String title) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    public CancellationToken getDisposables() {
        return disposables.getToken();
    }

    public boolean getActive() {
        return active;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar; any other orientation restores it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VelvilioApp app = VelvilioApp.instance;
        // App-wide initialisation runs only once
        if (!app.isSynced()) {
            // The flag is set before the steps below, so a later onCreate skips this block even if
            // one of them throws.
            app.setSynced(true);
            app.fetchAppConfig();

            ParseFacebookUtils.initialize(app, 64206);

            FacebookSdk.setLimitEventAndDataUsage(app, true);
            AppEventsLogger.activateApp(app);

            // Check validity of the current session
            if (AppUser.isSessionValid() && AppUser.hasLinkedAccount()) {
                VelvilioApp.instance.onUserLoggedIn();
                AppUser.fetchCurrentUserAndFriends();
            }

            SoundPlayer.getInstance();
        }

        ScreenshotObserver.ScreenshotListener screenshotListener = new ScreenshotObserver.ScreenshotListener() {
            @Override
            public void onScreenshotTaken() {
                ParseCloud.broadcastLocalById(R.string.KCUserDidTakeScreenshotNotification);
                AnalyticsTracker.trackEvent("Take Screenshot", (Properties) null);
            }
        };
        ContentResolver resolver = getContentResolver();
        screenshotObserver = new ScreenshotObserver(resolver, screenshotListener);

        active = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!disposables.isCancellationRequested()) {
            disposables.cancel();
        }
        // Cancel the async tasks that are still pending
        for (RealmAsyncTask s : this.subscriptions) {
            // The flag makes sure each task is cancelled only once
            if (!s.isCancelled()) {
                s.cancel();
            }
        }
        active = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenshotObserver observer = this.screenshotObserver;
        // Pairs with onResume, so the observer listens only while this activity is in the
        // foreground; it relies on screenshotObserver having been built in onCreate.
        observer.contentResolver.unregisterContentObserver(observer.contentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenshotObserver observer = this.screenshotObserver;
        // The true argument also reports changes to individual image URIs beneath the external
        // images collection.
        observer.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer.contentObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only when the app is in background
        final VelvilioApp.ActivityTracker activityTracker = VelvilioApp.instance.getActivityTracker();
        // Example: started 4, stopped 4, resumed 4 and paused 4 passes, so notifications with
        // ignored tags are cancelled; resumed 5 against paused 4 means some activity is still
        // resumed, and nothing is cancelled.
        if (activityTracker.stoppedCount >= activityTracker.startedCount
                && !(activityTracker.resumedCount > activityTracker.pausedCount)
                && !(activityTracker.startedCount > activityTracker.stoppedCount)) {
            NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
            notificationHelper.cancelByTags(this, notificationHelper.ignoredTags);
        }
    }

    public void navigateNext(boolean clearTask, boolean forceMaintenance) {
        AppUser currentUser = AppUser.getCurrentUser();
        // The current user is reverted before its display name, language codes and creation time
        // are read below.
        currentUser.revert();

        if (forceMaintenance) {
            boolean maintenanceNeeded = false;
            // The current record string is looked up in the stored set, and a record already
            // present skips the maintenance check.
            String currentRecord = AppUtils.buildMaintenanceRecord();
            Set<String> maintenanceSet = AppPreferences.getDataMaintenanceRecord(BaseActivity.this);
            if (!maintenanceSet.contains(currentRecord)) {
                // Only a valid cached app state for this user leads to the maintenance screen;
                // otherwise the record is saved so the check is not repeated for it.
                if (ParseCloud.isManagedValid(CachedAppState.findByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId()))) {
                    maintenanceNeeded = true;
                } else {
                    // No maintenance needed, simply append the maintenance record
                    AppUtils.saveDataMaintenanceRecord(BaseActivity.this);
                }
            }

            // The early return keeps any onboarding or main screen from being started as well.
            if (maintenanceNeeded) {
                AppUtils.startActivityWithFlags(this, AppDataMaintenanceActivity.class, clearTask);
                return;
            }
        }

        // Only the first matching step starts: missing display name, then no language filter, then
        // the find-friends prompt if it was never shown, and only then the main screen. A step is
        // shown only when both the live user and the cached user lack the value.
        if (TextUtils.isEmpty(currentUser.getDisplayName()) && (TextUtils.isEmpty(CachedUser.getCurrentUser().getDisplayName()))) {
            AppUtils.startActivityWithFlags(this, OnboardingHomeActivity.class, clearTask);
        } else if (currentUser.getLanguageFilterCodes().isEmpty() && TextUtils.isEmpty(CachedUser.getCurrentUser().getDefaultLanguageFilterCode())) {
            AppUtils.startActivityWithFlags(this, OnboardingLanguagesPromptActivity.class, clearTask);
        } else {
            SharedPreferences onboardingSharedPreferences = getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE);

            boolean hasAskedForFriends = onboardingSharedPreferences.getBoolean("OnboardingFindFriendsShownRecord", false);
            if (!hasAskedForFriends) {
                // Check if the user is a new user or not
                long newUserThreshold = 86400L; // 24 hours
                // Account age in seconds. Example: created 3,600 s ago stays within 86,400, so
                // isNewUser is true; 90,000 s gives false.
                long relativeTimeFromNow = (ToStringHelper.currentTimeMillis() - currentUser.getCreatedAt().getTime()) / 1000L;
                boolean isNewUser = false;

                if (relativeTimeFromNow <= newUserThreshold) {
                    isNewUser = true;
                }

                AppUtils.startActivityWithBoolean(this, OnboardingFindFriendsPromptActivity.class, "onboarding", isNewUser, clearTask);
            } else {
                if (clearTask) {
                    AppUtils.startActivityWithFlags(this, MainActivity.class, true);
                } else {
                    // Without clearTask, a tracked foreground activity that is still active opens
                    // the pending deep link itself, and no new main screen is started.
                    BaseActivity pendingActivity = VelvilioApp.instance.getActivityTracker().foregroundActivity;
                    if (pendingActivity != null && pendingActivity.getActive()) {
                        // The activity is still being shown to user
                        AppUtils.openPendingDeepLink(pendingActivity);
                    } else {
                        // A launch through a data URI or a push notification starts the main
                        // screen with clearTask set; any other launch passes false.
                        boolean isDeepLink = getIntent().getData() != null || getIntent().getBooleanExtra("appOpenViaPushNotification", false);
                        AppUtils.startActivityWithFlags(this, MainActivity.class, isDeepLink);
                    }
                }
            }
        }
    }

    public void requestPermission(final String permission, int rationaleId, final int requestCode) {
        // When the platform says a rationale should be shown, the request waits until the user
        // confirms the rationale dialog; otherwise it is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AppUtils.showRationaleDialog(this, rationaleId, (dialog, which) -> ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    public static abstract class ToolbarActivity extends BaseActivity {
        public void initToolbar() {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(view -> {
                    ViewUtils.hideKeyboard(toolbar);
                    finish();
                });
            }
        }

        /**
         * Replaces the default close behaviour; the keyboard is hidden only if the given listener
         * does so.
         */
        public void initToolbarWithListener(View.OnClickListener listener) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(listener);
            }
        }
    }

    /**
     * Toolbar set-up that always closes the screen on navigation, with no custom-listener variant.
     */
    public static abstract class NavToolbarActivity extends BaseActivity {
        public void initToolbar() {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(view -> {
                    ViewUtils.hideKeyboard(toolbar);
                    finish();
                });
            }
        }
    }

}
