/*
 * Settings screen that links the current account to Facebook through ParseFacebookUtils or unlinks
 * it. onCreate shows a spinner and calls loadFacebookAccount. When the account is linked, that
 * method fetches name, email, gender and picture from the Graph API and turns the button into
 * Unlink; otherwise it shows the Link button through showLinkButton. The button reads the link
 * state at tap time. Linking runs the Facebook login, which returns through onActivityResult, and
 * then reloads the account. Unlinking needs a phone number or email plus a confirmation. After a
 * link or unlink started from the button, the button is re-enabled and the user is saved to
 * CachedUser.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;

import com.bumptech.glide.Glide;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;

import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;

import java.util.Arrays;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.general.views.WaitView;

import org.json.JSONException;

public class ConnectFacebookActivity extends BaseActivity.NavToolbarActivity {
    public ProgressBar mRequestProgressBar;

    public ImageView mUserFacebookAvatarImageView;

    public EmojiTextView mUserFacebookDisplayNameTextView;

    public Button mLinkOrUnlinkButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the login started by linkWithReadPermissionsInBackground,
        // which was given this activity, finish its task.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_connect_account);

        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._Settings_ConnectFacebook);

        ViewUtils.tintProgressBar(mRequestProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);
        // loadFacebookAccount hides the spinner when there is no link, when the Graph request
        // succeeds, or after a successful unlink on an OAuth error. Other errors leave it showing.
        mRequestProgressBar.setVisibility(View.VISIBLE);
        loadFacebookAccount(false);

        mLinkOrUnlinkButton.setOnClickListener(view -> {
            final AppUser user = AppUser.getCurrentUser();
            // Because the link state is checked at tap time, the same button toggles between
            // unlink and link.
            if (ParseFacebookUtils.isLinked(user)) {
                final String phoneNumber = user.getPhoneNumber();
                final String email = user.getEmail();
                // Unlinking is refused when neither a phone number nor an email is set.
                if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(email)) {
                    AppUtils.showAlert(this, R.string._Settings_UnlinkFacebookAccountProhibitedSinceNoPhoneNumberOrEmail);
                } else {
                    final String confirmation;
                    // The confirmation names whichever contact fields exist: both, only the phone
                    // number, or only the email.
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(email)) {
                        confirmation = String.format(getResources().getString(R.string._Settings_UnlinkFacebookAccountConfirmationWithPhoneNumberOrEmail), phoneNumber, email);
                    } else if (!TextUtils.isEmpty(phoneNumber)) {
                        confirmation = String.format(getResources().getString(R.string._Settings_UnlinkFacebookAccountConfirmationWithPhoneNumber), phoneNumber);
                    } else {
                        confirmation = String.format(getResources().getString(R.string._Settings_UnlinkFacebookAccountConfirmationWithEmail), email);
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(confirmation);
                    // The current user is fetched again when the user confirms, rather than
                    // reusing the one read at tap time.
                    builder.setPositiveButton(R.string._Settings_UnlinkFacebookAccountConfirmationMenuItem, (dialog, which) -> {
                        final AppUser currentUser = AppUser.getCurrentUser();
                        // The button stays disabled behind a wait view until the unlink callback
                        // runs, so a second request cannot be started from it meanwhile.
                        ViewUtils.setButtonEnabled(mLinkOrUnlinkButton, false);
                        final WaitView wv = new WaitView(ConnectFacebookActivity.this, R.string._WaitView_OneMoment, false);
                        wv.show();
                        ParseFacebookUtils.unlinkInBackground(currentUser, (SaveCallback) e -> {
                            wv.dismiss();
                            if (e == null) {
                                AnalyticsTracker.updateFacebookLinkTrait();
                                showLinkButton();
                            } else {
                                // Parse error 308 gets its own alert, and every other failure
                                // shows the generic error.
                                if (e.getCode() == 308) {
                                    AppUtils.showAlert(ConnectFacebookActivity.this, R.string._Settings_FacebookAccountError308);
                                } else {
                                    AppUtils.showAlert(ConnectFacebookActivity.this, R.string._Error_Generic);
                                }
                            }
                            // Runs on success and failure alike.
                            ViewUtils.setButtonEnabled(mLinkOrUnlinkButton, true);
                            CachedUser.saveAccount(currentUser, currentUser.getObjectId());
                        });
                    });
                    builder.setNegativeButton(R.string._Cancel, (dialog, which) -> {
                    });
                    builder.create().show();
                }
            } else {
                final AppUser currentUser = AppUser.getCurrentUser();
                ViewUtils.setButtonEnabled(mLinkOrUnlinkButton, false);
                final WaitView wv = new WaitView(ConnectFacebookActivity.this, R.string._WaitView_OneMoment, false);
                wv.show();
                // Asks for the three read permissions listed. The continuation runs on the UI
                // thread because it touches dialogs and views.
                ParseFacebookUtils.linkWithReadPermissionsInBackground(currentUser, this, Arrays.asList("public_profile", "email", "user_friends")).continueWith(task -> {
                    wv.dismiss();
                    // Only success reloads the account, passing true, which loadFacebookAccount
                    // forwards to saveFacebookEmail.
                    if (task.isCancelled()) {
                        AppUtils.showAlert(ConnectFacebookActivity.this, R.string._Settings_FacebookAccountErrorOther);
                    } else if (task.isFaulted()) {
                        AppUtils.showLinkError(ConnectFacebookActivity.this, currentUser, task.getError());
                    } else {
                        AnalyticsTracker.updateFacebookLinkTrait();
                        loadFacebookAccount(true);
                    }
                    ViewUtils.setButtonEnabled(mLinkOrUnlinkButton, true);
                    CachedUser.saveAccount(currentUser, currentUser.getObjectId());
                    // The continuation's result is not used, so it returns null.
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * linkedJustNow is only forwarded to AppUser.saveFacebookEmail. The Graph callback can arrive
     * after the activity began finishing, so view updates are skipped then, while email and gender
     * are still saved.
     */
    public final void loadFacebookAccount(final boolean linkedJustNow) {
        final AppUser currentUser = AppUser.getCurrentUser();
        if (ParseFacebookUtils.isLinked(currentUser)) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
                FacebookRequestError error = response.getError();
                if (error == null) {
                    // Success
                    String name = null;
                    String imageUrl = null;
                    String gender = null;
                    String email = null;
                    // Fields are read in a fixed order, and the first missing one throws, leaving
                    // it and all later ones null. E.g. a response without gender also leaves email
                    // null, and a missing picture leaves all four null.
                    try {
                        imageUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                        name = object.getString("name");
                        gender = object.getString("gender");
                        email = object.getString("email");
                    } catch (final JSONException e) {
                        // Fields missing from the response stay null
                    }

                    // Store the email and gender received from Facebook
                    AppUser.saveFacebookEmail(linkedJustNow, email);
                    AppUser.updateGenderIfUndisclosed(gender, true);

                    if (!isFinishing()) {
                        if (imageUrl != null) {
                            Glide.with(ConnectFacebookActivity.this)
                                    .load(imageUrl)
                                    .into(mUserFacebookAvatarImageView);
                        }
                        // A name left null by a failed parse is shown as "?".
                        mUserFacebookDisplayNameTextView.setText(name == null ? "?" : name);

                        ViewUtils.setRoundedBackground(mLinkOrUnlinkButton, R.color.DARK_RED_COLOR_990000, 8.0F);
                        mLinkOrUnlinkButton.setText(R.string._Settings_UnlinkFacebookAccount);

                        mRequestProgressBar.setVisibility(View.GONE);
                        mUserFacebookAvatarImageView.setVisibility(View.VISIBLE);
                        mUserFacebookDisplayNameTextView.setVisibility(View.VISIBLE);
                        mLinkOrUnlinkButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Error
                    int fbErrorCode = error.getErrorCode();
                    if (fbErrorCode == -1) {
                        // No Internet connection
                        AppUtils.showMessage(ConnectFacebookActivity.this, R.string._Settings_FacebookAccountErrorNoInternet);
                    } else if (fbErrorCode == 2500
                            || fbErrorCode == 190) {
                        // For error 2500 or 190, a user with neither phone nor email only gets a
                        // message, matching the rule the unlink button enforces. Otherwise the
                        // link is removed and the Link button shown.
                        if (TextUtils.isEmpty(currentUser.getPhoneNumber()) && TextUtils.isEmpty(currentUser.getEmail())) {
                            // Don't allow disconnecting since the user has neither phone number nor email
                            AppUtils.showMessage(ConnectFacebookActivity.this, R.string._Settings_FacebookAccountErrorOAuthException);
                        } else {
                            // OAuth error: unlink the account so that it can be linked again
                            ParseFacebookUtils.unlinkInBackground(currentUser, (SaveCallback) e1 -> {
                                if (e1 == null) {
                                    // Views are touched only while the activity is not finishing.
                                    if (!isFinishing()) {
                                        mRequestProgressBar.setVisibility(View.GONE);
                                        showLinkButton();
                                    }
                                } else {
                                    // A failed unlink shows the Parse error code shifted by
                                    // 160000, e.g. code 100 appears as 160100.
                                    AppUtils.showMessageText(ConnectFacebookActivity.this,
                                            String.format(getResources().getString(R.string._Settings_FacebookAccountErrorUnknown),
                                                    e1.getCode() + 160000));
                                }
                            });
                        }
                    } else if (fbErrorCode == 10
                            || (fbErrorCode >= 200 && fbErrorCode <= 299)) {
                        // Error 10, errors 200 to 299, error 102 and every other code end in the
                        // same formatted message carrying the raw Facebook code.
                        AppUtils.showMessageText(ConnectFacebookActivity.this,
                                String.format(getResources().getString(R.string._Settings_FacebookAccountErrorUnknown),
                                        fbErrorCode));
                    } else if (fbErrorCode == 102) {
                        AppUtils.showMessageText(ConnectFacebookActivity.this,
                                String.format(getResources().getString(R.string._Settings_FacebookAccountErrorUnknown),
                                        fbErrorCode));
                    } else {
                        AppUtils.showMessageText(ConnectFacebookActivity.this,
                                String.format(getResources().getString(R.string._Settings_FacebookAccountErrorUnknown),
                                        fbErrorCode));
                    }
                }
            });

            // Request the profile fields with a large enough picture
            int minImageDimension = AppUtils.dpToPx(1024.0F);
            final Bundle params = new Bundle();
            // The picture is requested at the pixel size dpToPx gives for 1024 dp, in both width
            // and height. The fields are sent as one comma-separated list.
            params.putString("fields", "name, email, gender, picture.width(" + minImageDimension + ").height(" + minImageDimension + ")");
            request.setParameters(params);
            // executeAsync returns at once, and the callback above does all the UI work.
            request.executeAsync();
        } else {
            // Not linked: no request is made, and the spinner gives way straight to the Link
            // button.
            mRequestProgressBar.setVisibility(View.GONE);
            showLinkButton();
        }
    }

    /**
     * Turns the button into green Link mode and hides the Facebook name and avatar. The spinner is
     * left alone, so callers hide it themselves.
     */
    public final void showLinkButton() {
        ViewUtils.setRoundedBackground(mLinkOrUnlinkButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);
        mLinkOrUnlinkButton.setText(R.string._Settings_LinkFacebookAccount);
        mUserFacebookAvatarImageView.setVisibility(View.GONE);
        mUserFacebookDisplayNameTextView.setVisibility(View.GONE);
        mLinkOrUnlinkButton.setVisibility(View.VISIBLE);
    }
}
