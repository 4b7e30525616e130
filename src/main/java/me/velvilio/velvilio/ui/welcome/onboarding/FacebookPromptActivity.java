package me.velvilio.velvilio.ui.welcome.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bolts.Task;

import com.parse.facebook.ParseFacebookUtils;

import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.helpers.AppPreferences;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;

import java.util.Arrays;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.WaitView;

/** A prompt to link the user account to Facebook */
public class FacebookPromptActivity extends OnboardingPromptAbstractActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageView.setImageResource(R.drawable.facebook_prompt_150x150pt);
        mPromptTitleTextView.setText(R.string._FacebookPrompt_Title);
        mPromptMessageTextView.setText(R.string._FacebookPrompt_Message);
        mCancelButton.setText(R.string._FacebookPrompt_DecideLaterMenuItem);
        mProceedButton.setText(R.string._FacebookPrompt_LinkFacebookMenuItem);

        ViewUtils.setRoundedBackground(mCancelButton, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, 8f);
        ViewUtils.setRoundedBackground(mProceedButton, R.color.PURE_GREEN_COLOR_389C42, 8f);

        AnalyticsTracker.trackScreen("Facebook Prompt", null, null);
    }

    /**
     * The prompt is marked as requested before linking starts, so the mark stays set even if
     * linking fails or is cancelled.
     */
    @Override
    public void onProceedButtonClick(View view) {
        // Mark this phase of the launch sequence as accomplished
        AppPreferences.setLinkFacebookRequested(this);

        AnalyticsTracker.trackEvent("Choose Sure at Facebook Prompt", AnalyticsTracker.buildProperties("Facebook Prompt", null));

        // Show loading screen
        waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        // First, fetch the current logged-in user before linking to Facebook
        final AppUser currentUser = AppUser.getCurrentUser();

        // Request the profile, email and friends read permissions
        ParseFacebookUtils.linkWithReadPermissionsInBackground(currentUser, FacebookPromptActivity.this, Arrays.asList("public_profile", "email", "user_friends")).continueWith(task -> {
            // Runs first in every outcome. The cached account below is also refreshed in every
            // outcome, including cancel and failure.
            waitView.dismiss();

            // Only a successful link finishes this screen. After a cancel or failure the user
            // stays on the prompt once the alert is shown.
            if (task.isCancelled()) {
                // Operation has been cancelled
                AppUtils.showAlertDialog(FacebookPromptActivity.this, R.string._Settings_FacebookAccountErrorOther);
            } else if (task.isFaulted()) {
                // Error occurred, let's handle it
                AppUtils.handleFacebookLinkError(FacebookPromptActivity.this, currentUser, task.getError());
            } else {
                // The user successfully linked his/her account to Facebook
                AppUser.saveFacebookEmail(true, null);

                // Update the date linked analytics user trait
                AnalyticsTracker.updateFacebookLinkTrait();

                // Go back to the previous onboarding screen
                FacebookPromptActivity.this.finish();
            }

            // Refresh the cached account
            CachedUser.saveAccount(currentUser, currentUser.getObjectId());

            return null;
        }, Task.UI_THREAD_EXECUTOR); // Handle success/failure on the UI thread
    }

    /**
     * Sets the same flag as the proceed button, so declining also counts as handled.
     */
    @Override
    public void onCancelButtonClick(View view) {
        // Mark this phase of the launch sequence as accomplished
        AppPreferences.setLinkFacebookRequested(this);

        AnalyticsTracker.trackEvent("Choose Maybe Later at Facebook Prompt", AnalyticsTracker.buildProperties("Facebook Prompt", null));

        // Go back to the previous onboarding screen
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login screen's result to ParseFacebookUtils. The link task started
        // in onProceedButtonClick depends on this result to complete.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }
}
