/*
 * Runs the sign-up and login screen. If the session is valid and has a linked account, it moves on
 * at once; otherwise it shows the logo, a blurred background and buttons for Facebook, WeChat,
 * phone and email-or-username login. The Facebook, WeChat and phone actions go through
 * runAfterPrivacyConsent, which asks for agreement once per activity instance before running the
 * action. A WeChat login either completes, or, when it returns no result but leaves auth data
 * stored, opens showWeChatOptions. Successful logins go to navigateNext.
 */
package me.velvilio.velvilio.ui.welcome;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.parse.facebook.ParseFacebookUtils;

import app.deeplink.DeepLinkParser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.wechat.share.WeChatManager;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import app.ui.base.popups.ActionSheet;
import app.core.main.ui.welcome.AppConfigReceiver;

import java.util.concurrent.Callable;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;
import me.velvilio.velvilio.ui.welcome.login_or_sign_up.LoginOrSignUpWithPhoneActivity;
import me.velvilio.velvilio.ui.welcome.login_or_sign_up.LoginWithEmailOrUsernameActivity;

public class WelcomeActivity extends BaseActivity {

    /**
     * Held only in memory, so a new instance of this activity asks for consent again.
     */
    public boolean privacyAccepted = false;
    public BroadcastReceiver appConfigReceiver;

    public final void loginWithFacebook() {
        WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();
        AppUser.loginWithFacebook(this).continueWith(task -> {
            waitView.dismiss();

            // The wait view stays up until the Facebook task completes; a cancelled login only
            // dismisses it, with no alert and no navigation.
            if (task.isFaulted()) {
                AppUtils.showAlert(this, R.string._Login_FacebookErrorGeneric);
            } else if (!task.isCancelled()) {
                navigateNext(true, true);
            }

            return null;
        });
    }

    public final void showWeChatOptions() {
        // The prompt text embeds the label of the login-existing-account option through
        // String.format.
        ActionSheet actionSheet = new ActionSheet(this, String.format(getResources().getString(R.string._Welcome_CreateOrLoginAccountPromptAfterWeChatAuthentication), getString(R.string._Welcome_LoginExistingAccount)), getWindow());
        // The create option logs in with the stored WeChat auth data and then continues as any
        // successful login does.
        actionSheet.addItem(getString(R.string._Welcome_CreateNewAccount), v -> {
            WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
            waitView.show();
            AppUser.loginWithWeChatAuthData().continueWith(task -> {
                waitView.dismiss();

                if (task.isFaulted()) {
                    AppUtils.showAlert(this, R.string._Login_WeChatErrorGeneric);
                } else {
                    navigateNext(true, true);
                }

                return null;
            });

            // The sheet closes right after the request starts; the wait view covers the time until
            // the task ends.
            actionSheet.dismiss();
        });

        // Choosing an existing account opens a second sheet listing the other login methods and
        // closes the first once that sheet is shown.
        actionSheet.addItem(getString(R.string._Welcome_LoginExistingAccount), v -> {
            ActionSheet loginActionSheet = new ActionSheet(this, getString(R.string._Welcome_SelectLoginMethods), getWindow());
            loginActionSheet.addItem(getString(R.string._Welcome_LoginWithFacebook), (v2) -> {
                loginWithFacebook();
                loginActionSheet.dismiss();
            });

            loginActionSheet.addItem(getString(R.string._Welcome_LoginWithPhoneNumber), (v2) -> {
                AppUtils.startActivity(this, LoginOrSignUpWithPhoneActivity.class);
                loginActionSheet.dismiss();
            });

            loginActionSheet.addItem(getString(R.string._Welcome_LoginWithVelvilioIDOrEmail), (v2) -> {
                AppUtils.startActivity(this, LoginWithEmailOrUsernameActivity.class);
                loginActionSheet.dismiss();
            });

            loginActionSheet.addItem(getString(R.string._Cancel), (v2) -> loginActionSheet.dismiss());

            loginActionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            actionSheet.dismiss();
        });

        actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());

        actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Parse Facebook helper, which the login started in
        // loginWithFacebook needs in order to complete.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A link to the app opened from outside waits for the main screen (openPendingDeepLink)
        if (getIntent().getData() != null) {
            VelvilioApp.instance.setPendingDeepLink(new DeepLinkParser(this, getIntent().getDataString()));
        }

        // A logged-in start goes on where the account left off (the main screen once onboarded).
        if (AppUser.isSessionValid() && AppUser.hasLinkedAccount()) {
            navigateNext(true, true);
            // finish removes the welcome screen so back navigation does not return to it, and
            // return skips the layout setup below.
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);

        ImageView imageView = (ImageView) findViewById(R.id.velvilioLogoImageView);
        // The logo drawable is found by a resource name held in a string resource, looked up in
        // the app's package.
        int reverseLogoResId = getResources().getIdentifier(getString(R.string.velvilioLogo_reverseWithYellowDot), "drawable", VelvilioApp.instance.getPackageName());
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), reverseLogoResId, null);
        imageView.setImageDrawable(drawable);

        AppUtils.configureWindow(this);

        // The blurred background is applied only on Android 6.0 and later; older versions skip
        // this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, which is 1/16 of the
            // pixels, before blurring.
            options.inSampleSize = 4;
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.onboarding_welcome_background, options);
            Bitmap blurredBitmap = ViewUtils.blurBitmap(this, originalBitmap, 15.0F);
            // The decoded bitmap is recycled once blurBitmap has returned; only the blurred bitmap
            // is used for the background.
            originalBitmap.recycle();
            BitmapDrawable backgroundDrawable  = new BitmapDrawable(getResources(), blurredBitmap);
            View mainRelativeLayout = findViewById(R.id.relativeLayout);
            mainRelativeLayout.setBackground(backgroundDrawable);
        }

        TextView coverTextView = (TextView) findViewById(R.id.coverTextView);
        coverTextView.setText(AppUtils.formatText(getString(R.string._Welcome_CoverText)));

        ImageButton facebookButton = (ImageButton) findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(v -> runAfterPrivacyConsent(() -> {
            loginWithFacebook();
            return null;
        }));

        ImageButton weChatButton = (ImageButton) findViewById(R.id.weChatButton);
        // When WeChat is not installed, the button is removed from the layout instead of being
        // given a handler.
        if (WeChatManager.isInstalled()) {
            weChatButton.setOnClickListener(v -> {
                // With no WeChat auth data yet, consent and a WeChat login come first; with auth
                // data already held, the options sheet opens directly without the consent check.
                if (AppUser.authData == null) {
                    runAfterPrivacyConsent(() -> {
                        WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                        waitView.show();
                        AppUser.loginWithWeChat().continueWith(task -> {
                            waitView.dismiss();

                            if (task.isFaulted()) {
                                AppUtils.showAlert(this, R.string._Login_WeChatErrorGeneric);
                            } else if (!task.isCancelled()) {
                                Object result = task.getResult();
                                // A non-null result moves on as a logged-in user; a null result
                                // with auth data now stored opens the create-or-login sheet; a
                                // null result without auth data does nothing.
                                if (result != null) {
                                    navigateNext(true, true);
                                } else if (AppUser.authData != null) {
                                    showWeChatOptions();
                                }
                            }

                            return null;
                        });

                        return null;
                    });
                } else {
                    showWeChatOptions();
                }
            });
        } else {
            weChatButton.setVisibility(View.GONE);
        }

        ImageButton phoneButton = (ImageButton) findViewById(R.id.phoneButton);
        phoneButton.setOnClickListener(v -> runAfterPrivacyConsent(() -> {
            AppUtils.startActivity(this, LoginOrSignUpWithPhoneActivity.class);
            return null;
        }));

        ImageButton moreButton = (ImageButton) findViewById(R.id.moreButton);
        // This button opens the email-or-username login without the consent dialog.
        moreButton.setOnClickListener(v -> AppUtils.startActivity(this, LoginWithEmailOrUsernameActivity.class));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCAppConfigDidFetchNotification));

        // Created once per instance and registered for the app config fetch notification.
        if (this.appConfigReceiver == null) {
            this.appConfigReceiver = new AppConfigReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(this.appConfigReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.appConfigReceiver);
    }

    public void onPrivacyPolicyAndEULADisclaimerClick(View button) {
        // Opens the privacy policy and EULA link, taken from string resources, in WebActivity.
        WebActivity.start(this, getString(R.string._Welcome_PrivacyPolicyAndEULALink), true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a screen view on every resume, not only on first creation.
        AnalyticsTracker.trackScreen("Welcome", "Sign-Up and Login", null);
    }

    /**
     * Runs the action at once if consent was given earlier in this instance. Otherwise it shows a
     * dialog whose agree button sets the flag and runs the action, while cancel does nothing. Any
     * exception the action throws is swallowed on both paths.
     */
    public final void runAfterPrivacyConsent(Callable<Void> callable) {
        if (this.privacyAccepted) {
            try {
                callable.call();
            } catch (Exception ignored) {
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
            builder.setMessage(R.string._Welcome_PrivacyPolicyAndEULADisclaimer);
            builder.setPositiveButton(R.string._Welcome_AgreeToPrivacyPolicyAndEULA, (dialog, which) -> {
                try {
                    // The flag is set before the call, so later taps skip the dialog even if this
                    // action throws.
                    this.privacyAccepted = true;
                    callable.call();
                } catch (Exception ignored) {
                }
            });
            // Cancel closes the dialog without running the action or setting the flag.
            builder.setNegativeButton(R.string._Cancel, (dialog, which) -> {
            });
            builder.create().show();
        }
    }
}
