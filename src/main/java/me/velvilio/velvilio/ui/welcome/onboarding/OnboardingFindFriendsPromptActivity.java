/*
 * Shows a find-friends prompt with three buttons: one asks for the contacts permission, one links
 * the account to Facebook with friend-list access, and one proceeds or skips. Two flags hold the
 * access state. onCreate seeds them, the permission callback and requestFacebookFriendsAccess
 * change them, and each change is followed by the matching button update plus updateProceedButton.
 * Async work runs as Bolts task chains, and their UI steps use Task.UI_THREAD_EXECUTOR. The
 * proceed button opens OnboardingFindFriendsActivity, ends onboarding through finishOnboarding, or
 * shows an action sheet offering to skip or to request the missing access.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.facebook.ParseFacebookUtils;

import app.helpers.AppPreferences;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.contacts.model.PendingRecord;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import app.ui.base.popups.ActionSheet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import com.segment.analytics.Properties;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class OnboardingFindFriendsPromptActivity extends BaseActivity {
    /**
     * Access flags read by the three update methods and by onProceedButtonClick; they start false
     * and are set in onCreate, onRequestPermissionsResult and requestFacebookFriendsAccess.
     */
    public boolean contactsAccessGranted;
    public boolean facebookFriendsAccessGranted;

    /**
     * Assigned by OnboardingFindFriendsPromptActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, so they are null before that call.
     */
    public Button mAccessContactsButton;
    public Button mAccessFacebookFriendsButton;
    public Button mProceedButton;

    /**
     * Read from the "onboarding" intent extra in onCreate; it is passed to each analytics call and
     * forwarded to OnboardingFindFriendsActivity.
     */
    public boolean fromOnboarding;

    /**
     * Records in preferences that the prompt and the Facebook link request were shown, logs the
     * proceed event with both flags, and logs the end of onboarding only when fromOnboarding is
     * set. It then starts MainActivity. It is reached from the proceed button when both accesses
     * are granted, and from the Skip item of the action sheet.
     */
    public final void finishOnboarding() {
        AppPreferences.setOnboardingFindFriendsShown(this);
        AppPreferences.setLinkFacebookRequested(this);

        AnalyticsTracker.trackFindFriendsPromptProceed(fromOnboarding, contactsAccessGranted, facebookFriendsAccessGranted);

        if (this.fromOnboarding) {
            AnalyticsTracker.trackFinishOnboarding();
        }

        AppUtils.startActivityWithFlags(this, MainActivity.class, true);
    }

    /**
     * Two states. When granted, the button is disabled, with green text on silver and the granted
     * title. Otherwise it is enabled, with white text on green and the allow title. Both branches
     * overwrite the initial values.
     */
    public final void updateContactsButton() {
        int backgroundColorResId = R.color.PURE_GREEN_COLOR_389C42;
        int colorResId = R.color.PURE_GREEN_COLOR_389C42;
        int titleStringResId = R.string._FindFriends_AllowAddressBookAccess;

        if (this.contactsAccessGranted) {
            backgroundColorResId = R.color.SILVER_COLOR_EFEFF4;
            colorResId = R.color.PURE_GREEN_COLOR_389C42;
            titleStringResId = R.string._FindFriends_AddressBookAccessGranted;

            this.mAccessContactsButton.setEnabled(false);
        } else {
            backgroundColorResId = R.color.PURE_GREEN_COLOR_389C42;
            colorResId = R.color.WHITE_COLOR_FFFFFF;
            titleStringResId = R.string._FindFriends_AllowAddressBookAccess;

            this.mAccessContactsButton.setEnabled(true);
        }

        ViewUtils.setRoundedBackground(this.mAccessContactsButton, backgroundColorResId, 8);
        // setTextColor needs a color value, not a resource id, so the id is resolved through
        // getResources() first.
        this.mAccessContactsButton.setTextColor(getResources().getColor(colorResId));
        this.mAccessContactsButton.setText(titleStringResId);
    }

    /**
     * Same two states as updateContactsButton, driven by facebookFriendsAccessGranted and applied
     * to the Facebook button.
     */
    public final void updateFacebookFriendsButton() {
        int backgroundColorResId = R.color.PURE_GREEN_COLOR_389C42;
        int colorResId = R.color.PURE_GREEN_COLOR_389C42;
        int titleStringResId = R.string._FindFriends_AllowFacebookFriendsAccess;

        if (this.facebookFriendsAccessGranted) {
            backgroundColorResId = R.color.SILVER_COLOR_EFEFF4;
            colorResId = R.color.PURE_GREEN_COLOR_389C42;
            titleStringResId = R.string._FindFriends_FacebookFriendsAccessGranted;

            this.mAccessFacebookFriendsButton.setEnabled(false);
        } else {
            backgroundColorResId = R.color.PURE_GREEN_COLOR_389C42;
            colorResId = R.color.WHITE_COLOR_FFFFFF;
            titleStringResId = R.string._FindFriends_AllowFacebookFriendsAccess;

            this.mAccessFacebookFriendsButton.setEnabled(true);
        }

        ViewUtils.setRoundedBackground(this.mAccessFacebookFriendsButton, backgroundColorResId, 8);
        this.mAccessFacebookFriendsButton.setTextColor(getResources().getColor(colorResId));
        this.mAccessFacebookFriendsButton.setText(titleStringResId);
    }

    /**
     * Three looks from the two flags. Both granted gives white text on green with Proceed. Neither
     * granted gives dark gray on white with Skip. With exactly one granted, for example contacts
     * but not Facebook, neither branch runs, so the initial green-on-white Proceed stays.
     */
    public final void updateProceedButton() {
        int colorResId = R.color.PURE_GREEN_COLOR_389C42;
        int backgroundColorResId = R.color.WHITE_COLOR_FFFFFF;
        int titleStringResId = R.string._Proceed;

        if (this.contactsAccessGranted && this.facebookFriendsAccessGranted) {
            colorResId = R.color.WHITE_COLOR_FFFFFF;
            backgroundColorResId = R.color.PURE_GREEN_COLOR_389C42;
            titleStringResId = R.string._Proceed;
        } else if (!this.contactsAccessGranted && !this.facebookFriendsAccessGranted) {
            colorResId = R.color.IOS_DARK_GRAY_COLOR_555555;
            backgroundColorResId = R.color.WHITE_COLOR_FFFFFF;
            titleStringResId = R.string._Skip;
        }

        ViewUtils.setRoundedBackground(this.mProceedButton, backgroundColorResId, 8);
        this.mProceedButton.setTextColor(getResources().getColor(colorResId));
        this.mProceedButton.setText(titleStringResId);
    }

    /**
     * Links the current user to Facebook with the public_profile, email and user_friends read
     * permissions. It then checks whether friend access was granted, fetches a token, and finally
     * fetches the friends. A WaitView stays up for the whole chain, and each ending branch
     * dismisses it. Only a confirmed friend permission sets facebookFriendsAccessGranted, always
     * to true.
     */
    public final void requestFacebookFriendsAccess() {
        final AppUser currentUser = AppUser.getCurrentUser();
        final WaitView waitView = new WaitView(OnboardingFindFriendsPromptActivity.this, R.string._WaitView_OneMoment, false);
        waitView.show();
        ParseFacebookUtils.linkWithReadPermissionsInBackground(currentUser, this,
                Arrays.asList("public_profile", "email", "user_friends")).continueWith(task -> {
            // A cancelled link gets a generic alert. A faulted one goes with its error to
            // handleFacebookLinkError further down. Any other outcome counts as linked.
            if (task.isCancelled()) {
                waitView.dismiss();

                AppUtils.showAlertDialog(OnboardingFindFriendsPromptActivity.this, R.string._Settings_FacebookAccountErrorOther);

                AnalyticsTracker.trackFacebookAccessRequestResult(fromOnboarding, false);
            } else if (!task.isFaulted()) {
                // The link succeeded, but user_friends may still have been declined, so the
                // permission is checked on its own before the flag is set.
                AppUser.saveFacebookEmail(true, null);

                AppUtils.fetchFacebookFriendPermission().continueWith(permissionTask -> {
                    if (!permissionTask.isFaulted()) {
                        boolean hasFacebookFriendsAccess = (Boolean) permissionTask.getResult();

                        AnalyticsTracker.trackFacebookAccessRequestResult(fromOnboarding, hasFacebookFriendsAccess);

                        if (hasFacebookFriendsAccess) {
                            // Set before the token and friend fetches, so the button shows granted
                            // even if either of those later fails.
                            facebookFriendsAccessGranted = true;
                            AppUtils.getFacebookTokenTask().continueWith(tokenTask -> {
                                if (!tokenTask.isFaulted()) {
                                    AppUtils.fetchFacebookFriends(tokenTask.getResult()).continueWith(friendsTask -> {
                                        waitView.dismiss();

                                        updateFacebookFriendsButton();
                                        updateProceedButton();

                                        if (!friendsTask.isFaulted()) {
                                            // A null result counts as zero friends found, so the
                                            // analytics call always gets a number.
                                            int fetchedFriendCount = 0;
                                            if (friendsTask.getResult() != null) {
                                                fetchedFriendCount = (Integer) friendsTask.getResult();
                                            }

                                            AnalyticsTracker.trackFacebookFriendsSearchSuccess(fromOnboarding, fetchedFriendCount);
                                        }

                                        return null;
                                    }, Task.UI_THREAD_EXECUTOR);
                                } else {
                                    waitView.dismiss();

                                    updateFacebookFriendsButton();
                                    updateProceedButton();
                                }

                                return null;
                            });
                        } else {
                            // Friend permission declined: the flag keeps its value and the buttons
                            // are not refreshed; only an alert is shown.
                            waitView.dismiss();
                            AppUtils.showAlertDialog(OnboardingFindFriendsPromptActivity.this, R.string._FindFriends_FacebookFriendsAccessNotGranted);
                        }
                    } else {
                        AnalyticsTracker.trackFacebookAccessRequestResult(fromOnboarding, false);

                        waitView.dismiss();
                        AppUtils.showAlertDialog(OnboardingFindFriendsPromptActivity.this, R.string._FindFriends_CheckFacebookFriendsAccessError);
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);

                // Runs right after the permission check starts, without waiting for it to finish.
                AnalyticsTracker.updateFacebookLinkTrait();
            } else {
                waitView.dismiss();
                AppUtils.handleFacebookLinkError(OnboardingFindFriendsPromptActivity.this, currentUser, task.getError());

                AnalyticsTracker.trackFacebookAccessRequestResult(fromOnboarding, false);
            }
            // Runs on every outcome of the link task, cancel and error included, and before the
            // nested permission, token and friend tasks complete.
            CachedUser.saveAccount(currentUser, currentUser.getObjectId());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Logs the tap, adding an onboarding label only when fromOnboarding is set, then asks for
     * READ_CONTACTS with a rationale string. The code 33 must match the case in
     * onRequestPermissionsResult.
     */
    public void onAccessContactsButtonClick(View sender) {
        Properties properties = null;
        if (fromOnboarding) {
            final String eventLabel = AnalyticsTracker.buildOnboardingLabel();
            properties = AnalyticsTracker.buildProperties(eventLabel, null);
        }
        AnalyticsTracker.trackEvent("Tap Allow Contacts Access Button", properties);

        this.requestPermission(Manifest.permission.READ_CONTACTS, R.string._RequestPermission_ContactsRequestRationale, 33);
    }

    /**
     * Logs the tap the same way as the contacts button, then starts the Facebook link chain.
     */
    public void onAccessFacebookFriendsButtonClick(View sender) {
        Properties properties = null;
        if (fromOnboarding) {
            final String eventLabel = AnalyticsTracker.buildOnboardingLabel();
            properties = AnalyticsTracker.buildProperties(eventLabel, null);
        }
        AnalyticsTracker.trackEvent("Tap Allow Facebook Friends Access Button", properties);

        this.requestFacebookFriendsAccess();
    }

    /**
     * Checks the current user's outgoing, incoming and archived pending records. If any exist, it
     * logs the proceed event and opens OnboardingFindFriendsActivity without calling
     * finishOnboarding. Otherwise, with both accesses granted, it ends onboarding. Otherwise it
     * shows an action sheet.
     */
    public void onProceedButtonClick(View sender) {
        String currentUserId = AppUser.getCurrentUserId();
        List<PendingRecord> currentOutgoingPendingRecords = PendingRecord.getOutgoingCache().get(currentUserId);
        List<PendingRecord> currentIncomingPendingRecords = PendingRecord.getPendingCache().get(currentUserId);
        List<PendingRecord> currentArchivedPendingRecords = PendingRecord.getArchivedCache().get(currentUserId);

        // CollectionUtils.isEmpty treats a null list as empty, so a user with no cache entry
        // counts as having no records.
        boolean hasRecords = !CollectionUtils.isEmpty(currentOutgoingPendingRecords)
                || !CollectionUtils.isEmpty(currentIncomingPendingRecords)
                || !CollectionUtils.isEmpty(currentArchivedPendingRecords);
        if (hasRecords) {
            /* The current user already has one or more records */

            AnalyticsTracker.trackFindFriendsPromptProceed(this.fromOnboarding, this.contactsAccessGranted, this.facebookFriendsAccessGranted);

            final boolean fromOnboarding = this.fromOnboarding;

            Intent goToFindFriendsIntent = new Intent(this, OnboardingFindFriendsActivity.class);
            goToFindFriendsIntent.putExtra("onboarding", fromOnboarding);
            startActivity(goToFindFriendsIntent);
        } else if (this.contactsAccessGranted && this.facebookFriendsAccessGranted) {
            this.finishOnboarding();
        } else {
            // The message depends on the cached user's contact id count; for example, two ids
            // select the with-friends wording, while one id selects the plain one.
            final ActionSheet actionSheet = new ActionSheet(
                    this, getString(CachedUser.getCurrentUser().getContactIds().size() > 1 ? R.string._FindFriends_SkipConfirmationWithFriends : R.string._FindFriends_SkipConfirmation),
                    getWindow());

            // Skip is always offered; it logs the choice and ends onboarding like the both-granted
            // path.
            actionSheet.addItem(getString(R.string._FindFriends_SkipMenuItem), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Properties properties = null;
                    if (OnboardingFindFriendsPromptActivity.this.fromOnboarding) {
                        String eventLabel = AnalyticsTracker.buildOnboardingLabel();
                        properties = AnalyticsTracker.buildProperties(eventLabel, "Skip");
                    } else {
                        properties = AnalyticsTracker.buildProperties(null, "Skip");
                    }
                    AnalyticsTracker.trackEvent("Find Friends Prompt Skip Confirmation Choice", properties);

                    finishOnboarding();
                    actionSheet.dismiss();
                }
            });

            // Only missing accesses get an item: with neither granted the sheet holds three items,
            // with only Facebook missing it holds two.
            if (!this.contactsAccessGranted) {
                actionSheet.addItem(getString(R.string._FindFriends_AllowAddressBookMenuItem), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Properties properties = null;
                        if (OnboardingFindFriendsPromptActivity.this.fromOnboarding) {
                            String eventLabel = AnalyticsTracker.buildOnboardingLabel();
                            properties = AnalyticsTracker.buildProperties(eventLabel, "Not to Skip to Allow Contacts Access");
                        } else {
                            properties = AnalyticsTracker.buildProperties(null, "Not to Skip to Allow Contacts Access");
                        }
                        AnalyticsTracker.trackEvent("Find Friends Prompt Skip Confirmation Choice", properties);

                        // Same request code 33 as the contacts button, so the answer lands in the
                        // same case of onRequestPermissionsResult.
                        requestPermission(Manifest.permission.READ_CONTACTS, R.string._RequestPermission_ContactsRequestRationale, 33);

                        actionSheet.dismiss();
                    }
                });
            }
            if (!this.facebookFriendsAccessGranted) {
                actionSheet.addItem(getString(R.string._FindFriends_AllowFacebookFriendsMenuItem), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Properties properties = null;
                        if (OnboardingFindFriendsPromptActivity.this.fromOnboarding) {
                            String eventLabel = AnalyticsTracker.buildOnboardingLabel();
                            properties = AnalyticsTracker.buildProperties(eventLabel, "Not to Skip to Allow Facebook Friends Access");
                        } else {
                            properties = AnalyticsTracker.buildProperties(null, "Not to Skip to Allow Facebook Friends Access");
                        }
                        AnalyticsTracker.trackEvent("Find Friends Prompt Skip Confirmation Choice", properties);

                        requestFacebookFriendsAccess();

                        actionSheet.dismiss();
                    }
                });
            }

            actionSheet.showAtLocation(this.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Binds the views, reads the onboarding flag, and starts contact and Facebook-link syncing. It
     * then seeds both flags and paints the buttons before logging entry to the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding_find_friends_prompt);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A missing extra defaults to true, so a launch without it is treated as onboarding.
        fromOnboarding = intent.getBooleanExtra("onboarding", true);

        AppUtils.syncContacts(this, fromOnboarding);
        AppUtils.syncMatchingContacts(fromOnboarding);
        AppUtils.checkFacebookLink(fromOnboarding);

        // Contacts state comes straight from the current permission, so access granted earlier
        // shows as granted at once.
        this.contactsAccessGranted = AppUtils.hasContactsPermission(this);
        this.updateContactsButton();

        // Not linked gives false. Linked with a blocked or pending cache entry for the user gives
        // true without a network check. Otherwise the flag stays false until
        // fetchFacebookFriendPermission returns, and a failed fetch also gives false.
        if (ParseFacebookUtils.isLinked(AppUser.getCurrentUser())) {
            if (PendingRecord.getBlockedCache().get(AppUser.getCurrentUserId()) != null
                    || PendingRecord.getPendingCache().get(AppUser.getCurrentUserId()) != null) {
                this.facebookFriendsAccessGranted = true;
            } else {
                // The buttons are painted once below with the current flag, then again here when
                // the answer arrives.
                AppUtils.fetchFacebookFriendPermission().continueWith(task -> {
                    OnboardingFindFriendsPromptActivity.this.facebookFriendsAccessGranted = !task.isFaulted() ? (Boolean) task.getResult() : false;

                    OnboardingFindFriendsPromptActivity.this.updateFacebookFriendsButton();
                    OnboardingFindFriendsPromptActivity.this.updateProceedButton();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        } else {
            this.facebookFriendsAccessGranted = false;
        }
        this.updateFacebookFriendsButton();
        this.updateProceedButton();

        Properties properties = null;
        if (fromOnboarding) {
            final String eventLabel = AnalyticsTracker.buildOnboardingLabel();
            properties = AnalyticsTracker.buildProperties(eventLabel, null);
        }
        AnalyticsTracker.trackEvent("Enter Onboarding Find Friends Prompt", properties);
    }

    /**
     * Handles request code 33; any other code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 33: {
                // An empty grantResults array, which Android passes when the request is
                // interrupted, counts as not granted.
                contactsAccessGranted = grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED);

                String eventLabel = null;
                if (OnboardingFindFriendsPromptActivity.this.fromOnboarding) {
                    eventLabel = AnalyticsTracker.buildOnboardingLabel();
                }
                Properties properties = AnalyticsTracker.buildProperties(eventLabel, contactsAccessGranted ? "Granted" : "Not Granted");
                AnalyticsTracker.trackEvent("Contacts Access Request Result", properties);

                // On grant, reads the device contacts and then matches them. The buttons are
                // refreshed after matching or after a failed read, and the WaitView is dismissed
                // on both paths.
                if (contactsAccessGranted) {
                    final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                    waitView.show();

                    AppUtils.fetchContacts((Context) this).continueWith(task -> {
                        if (!task.isFaulted()) {
                            AppUtils.fetchContactMatches(task.getResult()).continueWith(contactMatchesTask -> {
                                waitView.dismiss();

                                updateContactsButton();
                                updateProceedButton();

                                if (!contactMatchesTask.isFaulted()) {
                                    int matchedPhoneNumberCount = 0;
                                    if (contactMatchesTask.getResult() != null) {
                                        matchedPhoneNumberCount = (Integer) contactMatchesTask.getResult();
                                    }

                                    AnalyticsTracker.trackSearchContactsSuccess(fromOnboarding, matchedPhoneNumberCount);
                                }

                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                        } else {
                            waitView.dismiss();

                            updateContactsButton();
                            updateProceedButton();
                        }

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    // On denial, the refresh keeps both buttons in the not-granted state.
                    updateContactsButton();
                    updateProceedButton();
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Forwards activity results to ParseFacebookUtils, which the link started in
     * requestFacebookFriendsAccess needs in order to finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        ParseFacebookUtils.onActivityResult(requestCode, resultCode, intent);
    }
}
