/*
 * Lets the signed-in user link or unlink a WeChat account, and shows the linked account's avatar
 * and display name. onCreate shows the progress bar and calls loadWeChatAccount. That method
 * either fetches the WeChat profile and passes it to showWeChatAccount, or goes straight to
 * showUnlinkedState. Those two methods set the single button's color and label. The button's click
 * listener reads AppUser.getCurrentUser() again on each tap to decide whether to link or unlink.
 * Every task continuation here runs on Task.UI_THREAD_EXECUTOR because each one touches views.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.wechat.share.WeChatManager;
import app.ui.base.BaseActivity;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseException;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.general.views.WaitView;

/**
 * Connect with WeChat.
 */
public class ConnectWeChatActivity extends BaseActivity.NavToolbarActivity {

    /**
     * Like the other three view fields below, this is assigned by
     * ConnectWeChatActivity_ViewBinding when ButterKnife.bind runs in onCreate, and it is null
     * before that.
     */
    public ProgressBar mRequestProgressBar;

    public ImageView mUserWeChatAvatarImageView;

    public EmojiTextView mUserWeChatDisplayNameTextView;

    public Button mLinkOrUnlinkButton;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_connect_account);
        // Binding must come after setContentView, because the binding looks views up in the
        // window's decor view.
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._Settings_ConnectWeChat);

        // We're preparing ...
        ViewUtils.tintProgressBar(mRequestProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);
        // The bar stays visible until loadWeChatAccount, its fetch result or showWeChatAccount
        // hides it.
        mRequestProgressBar.setVisibility(View.VISIBLE);

        loadWeChatAccount();
        // Link state is read at click time through WeChatManager.isLinked, not taken from what
        // loadWeChatAccount last showed.
        mLinkOrUnlinkButton.setOnClickListener((View v1) -> {
            final AppUser currentUser = AppUser.getCurrentUser();

            if (WeChatManager.isLinked(currentUser)) { // Unlink WeChat account
                final String phoneNumber = currentUser.getPhoneNumber();
                final String email = currentUser.getEmail();

                // With neither a phone number nor an email, unlinking is refused with a message
                // and no request is sent.
                if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(email)) {
                    AppUtils.showAlertDialog(ConnectWeChatActivity.this,
                                    R.string._Settings_UnlinkWeChatAccountProhibitedSinceNoPhoneNumberOrEmail);
                } else {
                    String promptMessage;
                    // The prompt depends on which contacts exist. With both, the two-argument
                    // string gets the phone number, then the email. With only a phone number, the
                    // phone-only string is used. The email-only branch is reached only when the
                    // phone is empty, because the outer check has already ruled out both being
                    // empty.
                    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(email)) {
                        promptMessage = String.format(getResources().getString(R.string._Settings_UnlinkWeChatAccountConfirmationWithPhoneNumberOrEmail), phoneNumber, email);
                    } else if (!TextUtils.isEmpty(phoneNumber)) {
                        promptMessage = String.format(getResources().getString(R.string._Settings_UnlinkWeChatAccountConfirmationWithPhoneNumber), phoneNumber);
                    } else {
                        promptMessage = String.format(getResources().getString(R.string._Settings_UnlinkWeChatAccountConfirmationWithEmail), email);
                    }

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConnectWeChatActivity.this);
                    alertDialogBuilder.setMessage(promptMessage);
                    alertDialogBuilder.setPositiveButton(R.string._Settings_UnlinkWeChatAccountConfirmationMenuItem, (DialogInterface dialog, int which) -> {
                                // Disabling the button stops repeat taps from starting a second
                                // unlink. The continuation re-enables it on both success and
                                // failure.
                                ViewUtils.setButtonEnabled(mLinkOrUnlinkButton, false);

                                final WaitView waitView = new WaitView(ConnectWeChatActivity.this, R.string._WaitView_OneMoment, false);
                                waitView.show();

                                // The current user is read again when the dialog is confirmed, not
                                // when the button was tapped.
                                WeChatManager.unlinkWeChat(AppUser.getCurrentUser())
                                        .continueWith(task -> {
                                            waitView.dismiss();

                                            if (task.isFaulted()) { // Failed
                                                AppUtils.showAlertDialog(ConnectWeChatActivity.this, R.string._Error_Generic);
                                            } else { // Successful
                                                // On success the button switches to the link state
                                                // directly, without fetching again.
                                                AnalyticsTracker.updateWeChatLinkTrait();
                                                showUnlinkedState();
                                            }

                                            ViewUtils.setButtonEnabled(mLinkOrUnlinkButton, true);

                                            return null;
                                        }, Task.UI_THREAD_EXECUTOR);
                            });
                    // Cancel only closes the dialog and changes nothing.
                    alertDialogBuilder.setNegativeButton(R.string._Cancel, (DialogInterface dialog, int which) -> {});

                    alertDialogBuilder.create().show();
                }
            } else { // Try to link WeChat account
                // The button stays disabled until the link task finishes, whatever the outcome.
                ViewUtils.setButtonEnabled(mLinkOrUnlinkButton, false);

                final WaitView waitView = new WaitView(ConnectWeChatActivity.this, R.string._WaitView_OneMoment, false);
                waitView.show();

                // The user is captured once so that the error handler and the cache save below
                // both use the same object the link was tried on.
                final AppUser signedInUser = AppUser.getCurrentUser();

                WeChatManager.linkWeChat(signedInUser)
                        .continueWith(task -> {
                            waitView.dismiss();

                            // Both faulted and cancelled tasks go to handleLinkError with
                            // task.getError(). Bolts returns null for the error of a cancelled
                            // task.
                            if (task.isFaulted() || task.isCancelled()) {
                                WeChatManager.handleLinkError(ConnectWeChatActivity.this, signedInUser, task.getError());
                            } else { // Successful
                                AnalyticsTracker.updateWeChatLinkTrait();
                                // Reloading fetches the new WeChat profile, and showWeChatAccount
                                // switches the button to the unlink state.
                                ConnectWeChatActivity.this.loadWeChatAccount();
                            }

                            // This line and the cache save after it run on success and on failure
                            // alike, so the local account always reflects the user object as it
                            // stands after the attempt.
                            ViewUtils.setButtonEnabled(ConnectWeChatActivity.this.mLinkOrUnlinkButton, true);

                            // UPDATE local profile
                            CachedUser.saveAccount(signedInUser, signedInUser.getObjectId());

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Load WeChat account.
     */
    public final void loadWeChatAccount() {
        // Read once here, and used later inside the continuation by the detail-code-1002 branch.
        final AppUser currentUser = AppUser.getCurrentUser();

        if (WeChatManager.isLinked(currentUser)) {
            // On success the result is a map read by the keys "gender", "avatarURLString" and
            // "displayName".
            WeChatManager.fetchUserInfo()
                    .continueWith(task -> {
                        // Errors are sorted through the ParseError wrapper: getCode2 is compared
                        // with Parse's CONNECTION_FAILED, then detail codes 1002, 2901 and 2902.
                        // Every error outcome except a successful unlink ends in
                        // showWeChatAccount(false, null, null). That hides the avatar and name but
                        // still shows the unlink button.
                        if (task.isFaulted()) { // Failed
                            Exception e = task.getError();
                            ParseError parseException = new ParseError(ConnectWeChatActivity.this, e, true);
                            if (parseException.getCode2() == ParseException.CONNECTION_FAILED) {
                                AppUtils.showAlertDialog(ConnectWeChatActivity.this, R.string._Settings_WeChatAccountErrorNoInternet);
                                showWeChatAccount(false, null, null);
                            } else if (parseException.getDetailCode() == 1002) {
                                // On detail code 1002 with no phone number and no email, the link
                                // is kept, a message is shown and the linked state is shown.
                                if (TextUtils.isEmpty(currentUser.getPhoneNumber()) && TextUtils.isEmpty(currentUser.getEmail())) {
                                    AppUtils.showAlertDialog(ConnectWeChatActivity.this, R.string._Settings_WeChatAccountErrorUnauthenticated);
                                    showWeChatAccount(false, null, null);
                                } else {
                                    // Unlink WeChat only while a phone number or email is left to log in with
                                    currentUser.unlinkFromInBackground("wechat")
                                            .continueWith(unlinkTask -> {
                                                // The message adds 160000 to the unlink error's
                                                // detail code, so detail code 5 is shown as 160005.
                                                if (unlinkTask.isFaulted()) {
                                                    ParseError unlinkError = new ParseError(ConnectWeChatActivity.this, unlinkTask.getError(), true);
                                                    AppUtils.showAlertMessage(ConnectWeChatActivity.this,
                                                                    String.format(getResources().getString(R.string._Settings_WeChatAccountErrorUnknown),
                                                                                    unlinkError.getDetailCode() + 160000));
                                                    showWeChatAccount(false, null, null);
                                                } else if (!isFinishing()) {
                                                    mRequestProgressBar.setVisibility(View.GONE);
                                                    showUnlinkedState();
                                                }

                                                return null;
                                            }, Task.UI_THREAD_EXECUTOR, null);
                                }
                            } else if (parseException.getDetailCode() == 2901 || parseException.getDetailCode() == 2902) {
                                showWeChatAccount(false, null, null);
                            } else { // Other errors
                                // Any other error shows its raw detail code inside the formatted
                                // message.
                                AppUtils.showAlertMessage(ConnectWeChatActivity.this, String.format(getResources().getString(R.string._Settings_WeChatAccountErrorUnknown), parseException.getDetailCode()));
                                showWeChatAccount(false, null, null);
                            }
                        } else { // Successful
                            Map<String, Object> userInfo = task.getResult();
                            // This runs before the finishing check, so the gender update happens
                            // even when the screen is closing.
                            AppUser.updateGenderIfUndisclosed((String) userInfo.get("gender"), true);
                            if (!isFinishing()) {
                                showWeChatAccount(true, (String) userInfo.get("avatarURLString"), (String) userInfo.get("displayName"));
                            }
                        }

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            // An unlinked account needs no fetch, so the progress bar is hidden at once.
            mRequestProgressBar.setVisibility(View.GONE);
            showUnlinkedState();
        }
    }

    /**
     * Show WeChat account nicely.
     */
    public final void showWeChatAccount(boolean hasFetchedWeChatAvatar, String avatarURLString, String displayName) {
        // True is passed only after a successful fetch. False hides the profile views, but the
        // button is still set to unlink below.
        if (hasFetchedWeChatAvatar) {
            // A null or empty URL skips both the image load and the app avatar update, and the
            // image view keeps whatever it held.
            if (!TextUtils.isEmpty(avatarURLString)) {
                Glide.with(ConnectWeChatActivity.this).load(avatarURLString).into(mUserWeChatAvatarImageView);

                AppUser.updateAvatar(avatarURLString, false, true);
            }

            // A null name is shown as "?", while an empty string is shown as empty.
            mUserWeChatDisplayNameTextView.setText(displayName == null ? "?" : displayName);
            mUserWeChatAvatarImageView.setVisibility(View.VISIBLE);
            mUserWeChatDisplayNameTextView.setVisibility(View.VISIBLE);
        } else {
            mUserWeChatAvatarImageView.setVisibility(View.GONE);
            mUserWeChatDisplayNameTextView.setVisibility(View.GONE);
        }

        // When connected, show UNLINK button
        ViewUtils.setRoundedBackground(mLinkOrUnlinkButton, R.color.DARK_RED_COLOR_990000, 8.0f);
        mLinkOrUnlinkButton.setText(R.string._Settings_UnlinkWeChatAccount);

        // Show them
        mRequestProgressBar.setVisibility(View.GONE);
        mLinkOrUnlinkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Show unlinked WeChat account.
     */
    public final void showUnlinkedState() {
        // When NOT connected, show LINK button
        ViewUtils.setRoundedBackground(mLinkOrUnlinkButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
        // This method does not touch the progress bar; loadWeChatAccount hides it before calling
        // here.
        mLinkOrUnlinkButton.setText(R.string._Settings_LinkWeChatAccount);

        // Hides any avatar and name left over from the linked state, for example right after an
        // unlink.
        mUserWeChatAvatarImageView.setVisibility(View.GONE);
        mUserWeChatDisplayNameTextView.setVisibility(View.GONE);

        // Show them
        mLinkOrUnlinkButton.setVisibility(View.VISIBLE);
    }

}
