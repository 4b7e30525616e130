/*
 * Builds the onboarding welcome screen: a blurred background, a tap anywhere to continue, and a
 * switch-account link. For a Facebook-linked or WeChat-linked user, onCreate fetches that
 * account's avatar URL, display name and gender into the six fields. It turns missing values into
 * empty strings, truncates long names and broadcasts the result locally. Tapping forwards the
 * fields to OnboardingSetBasicsActivity, so a tap before a fetch returns sends empty strings. Some
 * fetch failures and the switch-account confirmation log out and return to WelcomeActivity.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.json.JSONObject;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseCloud;
import com.parse.facebook.ParseFacebookUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.segment.analytics.Properties;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.wechat.share.WeChatManager;
import app.chat.invite.AppUser;
import app.chat.invite.KCSignUpInvite;
import app.ui.base.BaseActivity;
import app.core.main.ui.welcome.AppConfigReceiver;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;

import org.json.JSONException;

public class OnboardingHomeActivity extends BaseActivity {
    /**
     * Created lazily in onCreate and registered for the app-config-fetched action; onDestroy
     * unregisters it.
     */
    public BroadcastReceiver appConfigReceiver;

    public RelativeLayout mWrapperRelativeLayout;
    public TextView mPartyEmojiTextView;
    public TextView mSwitchAccountTextView;

    /**
     * Filled by the Graph request callback and read by the wrapper tap handler. They are null
     * until the callback runs, and an empty string when a value is missing.
     */
    public String facebookAvatarURL = null;
    public String facebookDisplayName = null;
    public String facebookGender = null;

    /**
     * Same roles as the Facebook fields, filled by the WeChat user-info fetch.
     */
    public String weChatAvatarURL = null;
    public String weChatDisplayName = null;
    public String weChatGender = null;

    /**
     * Re-applies the fullscreen window flag whenever a configuration change is delivered to the
     * activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding_home);

        ButterKnife.bind(this);

        AppUtils.fetchContacts(this);

        // The blurred background is set only on API 23 and higher; older devices keep the
        // background the layout defines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes at one eighth of the width and height, one sixty-fourth of the pixels, so
            // the bitmap handed to blurBitmap is small.
            opt.inSampleSize = 8;

            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.onboarding_welcome_background, opt);
            Bitmap blurImage = ViewUtils.blurBitmap(this, image, 15);
            // The decoded bitmap is recycled once blurBitmap returns; only blurImage is used from
            // here on.
            image.recycle();

            mWrapperRelativeLayout.setBackground(new BitmapDrawable(getResources(), blurImage));
        }

        // The code point lies above U+FFFF, so Character.toChars returns a surrogate pair, which a
        // single char could not hold.
        mPartyEmojiTextView.setText(new String(Character.toChars(0x1F389)));

        ViewUtils.setRoundedBackground((TextView)this.findViewById(R.id.onboardingHomeTapToContinueTextView), R.color.PURE_GREEN_COLOR_389C42, 8);

        // Fetch the latest user data.
        AppUser.getCurrentUser().fetchInBackground();

        final Date lastRetrievalDate = new Date();
        KCSignUpInvite.retrieveInvites(lastRetrievalDate, 1000);

        AppUtils.syncContacts(this, true);
        AppUtils.syncMatchingContacts(true);

        AppUtils.checkFacebookLink(true);

        final AppUser currentUser = AppUser.getCurrentUser();
        // Only a Facebook-linked user gets the Graph API me request. Its callback fills the
        // Facebook fields, or on some errors logs out.
        if (ParseFacebookUtils.isLinked(currentUser)) {
            // Fetch user data from Facebook through the Graph API.
            GraphRequest faceBookGraphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (GraphRequest.GraphJSONObjectCallback) (user, graphResponse) -> {
                if (graphResponse.getError() == null) {
                    try {
                        // Each value is read in its own try block, so a missing picture, name or
                        // gender leaves only that field null.
                        JSONObject pictureData = user.getJSONObject("picture").getJSONObject("data");

                        boolean isSilhouette = pictureData.getBoolean("is_silhouette");
                        if (!isSilhouette) {
                            // Facebook returns a default silhouette image when the user has no avatar.
                            facebookAvatarURL = pictureData.getString("url");
                        }
                    } catch (JSONException e) {
                    }
                    if (facebookAvatarURL == null) {
                        // Use an empty string for a missing avatar.
                        facebookAvatarURL = "";
                    }

                    try {
                        facebookDisplayName = user.getString("name");
                    } catch (JSONException e) {
                    }
                    if (facebookDisplayName == null) {
                        // Use an empty string for a missing display name.
                        facebookDisplayName = "";
                    } else {
                        // Truncate the display name to the maximum display name length.
                        if (facebookDisplayName.length() > getResources().getInteger(R.integer.KCMaxDisplayNameLength)) {
                            // Keeps the first limit-minus-three characters and appends one
                            // ellipsis character. With a limit of 20, a 25-character name becomes
                            // 17 characters plus the ellipsis, 18 in all.
                            facebookDisplayName = facebookDisplayName.substring(0, getResources().getInteger(R.integer.KCMaxDisplayNameLength) - 3) + "\u2026";
                        }
                    }

                    try {
                        facebookGender = user.getString("gender");
                    } catch (JSONException e) {
                    }
                    if (facebookGender == null) {
                        // Use an empty string for a missing gender.
                        facebookGender = "";
                    }

                    // The three extra keys match the ones the wrapper tap handler puts on the
                    // intent for OnboardingSetBasicsActivity.
                    Intent intent = ParseCloud.createIntentById(R.string.KCUserFacebookDataFetchDidReturnNotification);
                    intent.putExtra("avatarURLStringFromFacebook", facebookAvatarURL);
                    intent.putExtra("displayNameFromFacebook", facebookDisplayName);
                    intent.putExtra("genderFromFacebook", facebookGender);
                    ParseCloud.broadcastLocal(intent);
                } else {
                    // A Graph error that does not lead to log-out leaves the Facebook fields null,
                    // which the tap handler sends as empty strings.
                    int errorCode = graphResponse.getError().getErrorCode();

                    if ((errorCode == 2500 || errorCode == 190) && !TextUtils.isEmpty(currentUser.getPhoneNumber())
                            || !TextUtils.isEmpty(currentUser.getEmail())) {
                        // Log out and return to the welcome screen.
                        final WaitView waitView = new WaitView(OnboardingHomeActivity.this, R.string._WaitView_LoggingOut, false);
                        waitView.show();

                        // WelcomeActivity is started after the log-out task finishes, whether or
                        // not it failed.
                        AppUser.logOutAndClearInstallation().continueWith(task -> {
                            waitView.dismiss();
                            AppUtils.startActivityWithFlags(OnboardingHomeActivity.this, WelcomeActivity.class, true);

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            });
            // The avatar is requested as a square of 1024 dp converted to pixels. The fields
            // string reads like name, gender, picture.width(N).height(N), with N in pixels.
            final int avatarSize = AppUtils.dpToPx(1024);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "name, gender, picture." + "width(" + avatarSize + ").height(" + avatarSize + ")");
            faceBookGraphRequest.setParameters(parameters);

            // executeAsync returns at once, so the Facebook fields are still null when onCreate
            // finishes.
            faceBookGraphRequest.executeAsync();
        }

        AppUser currentWeChatUser = AppUser.getCurrentUser();
        if (WeChatManager.isLinked(currentWeChatUser)) {
            // The avatarURLString, displayName and gender entries of the result map are cast to
            // String. Absent entries become empty strings, and the name is truncated by the same
            // rule as the Facebook name.
            WeChatManager.fetchUserInfo().continueWith(task -> {
                if (!task.isFaulted()) {
                    Map result = task.getResult();

                    weChatAvatarURL = (String) result.get("avatarURLString");
                    weChatDisplayName = (String) result.get("displayName");
                    weChatGender = (String) result.get("gender");

                    if (weChatAvatarURL == null) {
                        // Use an empty string for a missing avatar.
                        weChatAvatarURL = "";
                    }

                    if (weChatDisplayName == null) {
                        // Use an empty string for a missing display name.
                        weChatDisplayName = "";
                    } else {
                        // Truncate the display name to the maximum display name length.
                        if (weChatDisplayName.length() > getResources().getInteger(R.integer.KCMaxDisplayNameLength)) {
                            weChatDisplayName = weChatDisplayName.substring(0, getResources().getInteger(R.integer.KCMaxDisplayNameLength) - 3) + "\u2026";
                        }
                    }

                    if (weChatGender == null) {
                        // Use an empty string for a missing gender.
                        weChatGender = "";
                    }

                    Intent intent = ParseCloud.createIntentById(R.string.KCUserWeChatDataFetchDidReturnNotification);
                    intent.putExtra("avatarURLStringFromWeChat", weChatAvatarURL);
                    intent.putExtra("displayNameFromWeChat", weChatDisplayName);
                    intent.putExtra("genderFromWeChat", weChatGender);
                    ParseCloud.broadcastLocal(intent);
                } else {
                    Exception error = task.getError();

                    ParseError parseError = new ParseError(OnboardingHomeActivity.this, error, true);
                    int errorCode = parseError.getDetailCode();
                    // Logs out only for detail code 1002 when the user has neither a phone number
                    // nor an email; any other failure leaves the WeChat fields null.
                    if (errorCode == 1002
                            && TextUtils.isEmpty(currentWeChatUser.getPhoneNumber())
                            && TextUtils.isEmpty(currentWeChatUser.getEmail())) {
                        // Log out and return to the welcome screen.
                        final WaitView waitView = new WaitView(OnboardingHomeActivity.this, R.string._WaitView_LoggingOut, false);
                        waitView.show();

                        AppUser.logOutAndClearInstallation().continueWith(logOutTask -> {
                            waitView.dismiss();
                            AppUtils.startActivityWithFlags(OnboardingHomeActivity.this, WelcomeActivity.class, true);

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        // Passes all six profile values, whatever fetches have finished so far, with null sent as
        // an empty string.
        mWrapperRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToUserBasicsSettings = new Intent(OnboardingHomeActivity.this, OnboardingSetBasicsActivity.class);

                // Use an empty string where no avatar, display name or gender is found.
                goToUserBasicsSettings.putExtra("avatarURLStringFromFacebook", facebookAvatarURL != null ? facebookAvatarURL : "");
                goToUserBasicsSettings.putExtra("displayNameFromFacebook", facebookDisplayName != null ? facebookDisplayName : "");
                goToUserBasicsSettings.putExtra("genderFromFacebook", facebookGender != null ? facebookGender : "");

                goToUserBasicsSettings.putExtra("avatarURLStringFromWeChat", weChatAvatarURL != null ? weChatAvatarURL : "");
                goToUserBasicsSettings.putExtra("displayNameFromWeChat", weChatDisplayName != null ? weChatDisplayName : "");
                goToUserBasicsSettings.putExtra("genderFromWeChat", weChatGender != null ? weChatGender : "");

                startActivity(goToUserBasicsSettings);
            }
        });

        // After confirmation it logs out behind a WaitView. On success it logs the event and goes
        // to WelcomeActivity; on failure it shows the error's message and stays here.
        mSwitchAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showConfirmationDialog(
                        OnboardingHomeActivity.this,
                        R.string._Onboarding_SwitchAccountConfirmationTitle,
                        R.string._Onboarding_SwitchAccountConfirmationMenuItem,
                        R.string._Cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                final WaitView waitView = new WaitView(OnboardingHomeActivity.this, R.string._WaitView_LoggingOut, false);
                                waitView.show();

                                // The label needs the current user, so it is built before the log-out.
                                Properties properties = AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), null);
                                AppUser.logOutAndClearInstallation().continueWith(task -> {
                                    waitView.dismiss();

                                    if (!task.isFaulted()) {
                                        AnalyticsTracker.trackEvent("Log Out Success", properties);

                                        AppUtils.startActivityWithFlags(OnboardingHomeActivity.this, WelcomeActivity.class, true);
                                    } else {
                                        AppUtils.showAlertDialog(OnboardingHomeActivity.this, new ParseError(OnboardingHomeActivity.this, task.getError(), false).getErrorStringRes());
                                    }
                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);
                            }
                        }
                );
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.getString(R.string.KCAppConfigDidFetchNotification));
        // The receiver is created only while the field is still null, and the same instance is
        // unregistered in onDestroy.
        if (appConfigReceiver == null) {
            this.appConfigReceiver = new AppConfigReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(this.appConfigReceiver, intentFilter);

        // Logged with the onboarding label in every case, unlike the prompt screen, which adds it
        // only when fromOnboarding is set.
        AnalyticsTracker.trackEvent("Enter Onboarding Home", AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), null));
    }

    /**
     * Unregisters the receiver registered at the end of onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(appConfigReceiver);
    }
}
