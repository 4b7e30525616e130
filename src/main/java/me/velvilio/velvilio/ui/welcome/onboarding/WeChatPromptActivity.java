/*
 * Shows the prompt that asks the user to link a WeChat account. Its texts, analytics names and
 * click paths all depend on whether the shared AppUser.authData is set. onCreate fills the prompt
 * and registers a local broadcast receiver for the cancel-linking action, and onDestroy
 * unregisters it. Both buttons first record that linking was requested. Maybe Later clears the
 * auth data and closes, while Sure either links directly with the stored auth data or runs WeChat
 * authorization and then links. After a successful link, reportLinkError and saveWeChatUserInfo
 * run in a chain: update the link trait, fetch user info, then store avatar and gender.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;

import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import app.helpers.AppPreferences;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.wechat.share.WeChatManager;
import ui.onboarding.WeChatLinkReceiver;

import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class WeChatPromptActivity extends OnboardingPromptAbstractActivity {
  public BroadcastReceiver wechatLinkReceiver = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mImageView.setImageResource(R.drawable.wechat_prompt_178x150pt);

    mPromptTitleTextView.setText(R.string._WeChatPrompt_Title);

    // If WeChat authData is available, then the message is different
    if (AppUser.authData != null) {
      // The message format is filled with the link button's label, the same text set on the
      // proceed button below.
      mPromptMessageTextView.setText(String.format(
          this.getResources().getString(R.string._WeChatPrompt_MessageWithWeChatAuthData),
          getString(R.string._WeChatPrompt_LinkWeChatMenuItem)));
    } else {
      mPromptMessageTextView.setText(getString(R.string._WeChatPrompt_Message));
    }

    mCancelButton.setText(R.string._WeChatPrompt_DecideLaterMenuItem);
    mProceedButton.setText(R.string._WeChatPrompt_LinkWeChatMenuItem);

    ViewUtils.setRoundedBackground(mCancelButton, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, 8.0F);
    ViewUtils.setRoundedBackground(mProceedButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);

    // Track screen
    if (AppUser.authData != null) {
      AnalyticsTracker.trackScreen("WeChat Prompt with WeChat Auth Data", null, null);
    } else {
      AnalyticsTracker.trackScreen("WeChat Prompt", null, null);
    }

    // Register broadcast receiver for receiving WeChat link result
    IntentFilter intentFilter = new IntentFilter();
    // Only the cancel-linking action is registered, so this receiver hears no other link results.
    intentFilter.addAction(getString(R.string.KCUserDidCancelLinkingWeChat));
    // Notified when the user cancels linking WeChat
    if (wechatLinkReceiver == null) {
      // The receiver is created at most once per instance, and onDestroy unregisters this same
      // field, so it must stay set between the two.
      wechatLinkReceiver = new WeChatLinkReceiver(this);
    }
    LocalBroadcastManager.getInstance(this).registerReceiver(wechatLinkReceiver, intentFilter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatLinkReceiver);
  }

  @Override
  public void onCancelButtonClick(View view) {
    AppPreferences.setLinkWeChatRequested(this);

    if (AppUser.authData != null) {
      AnalyticsTracker.trackEvent("Choose Maybe Later at WeChat Prompt with WeChat Auth Data",
          AnalyticsTracker.buildProperties("WeChat Prompt", null));

      // Clearing the shared auth data means a later prompt takes the no-auth-data branches, since
      // every branch in this class tests that field.
      AppUser.setAuthData(null);

    } else {
      AnalyticsTracker.trackEvent("Choose Maybe Later at WeChat Prompt",
          AnalyticsTracker.buildProperties("WeChat Prompt", null));
    }

    finish();
  }

  @Override
  public void onProceedButtonClick(View view) {
    AppPreferences.setLinkWeChatRequested(this);

    // WeChat auth data is already available, so link with it directly
    if (AppUser.authData != null) {
      AnalyticsTracker.trackEvent("Choose Sure at WeChat Prompt with WeChat Auth Data",
          AnalyticsTracker.buildProperties("WeChat Prompt", null));

      // The call receives the auth data before it is cleared below. The activity then finishes
      // without waiting, so the link's outcome is handled only by reportLinkError.
      AppUser.getCurrentUser()
          .linkWithInBackground("wechat", AppUser.authData)
          .continueWith(WeChatPromptActivity::reportLinkError);

      AppUser.setAuthData(null);

      finish();
    }

    // Link with WeChat through authentication and authorization
    else {
      AnalyticsTracker.trackEvent("Choose Sure at WeChat Prompt",
          AnalyticsTracker.buildProperties("WeChat Prompt", null));

      waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
      waitView.show();

      final AppUser currentUser = AppUser.getCurrentUser();

      // A failed authorization skips the linking step in onSuccessTask and reaches the UI-thread
      // continuation as a faulted task.
      WeChatManager.instance.auth
          .requestAuth()
          .onSuccessTask(task -> WeChatManager.linkWithResult(currentUser, task))
          .continueWith(
              task -> {
                waitView.dismiss();

                if (!task.isFaulted()) {
                  // Update user trait
                  AnalyticsTracker.updateWeChatLinkTrait();
                  // Fetch WeChat user information
                  WeChatManager.fetchUserInfo().continueWith(WeChatPromptActivity::saveWeChatUserInfo,
                      Task.UI_THREAD_EXECUTOR);

                  finish();
                } else {
                  WeChatManager.handleLinkError(this, currentUser, task.getError());
                }

                // This runs after both success and failure, so the cached account is saved with
                // whatever state linking left on the current user.
                CachedUser.saveAccount(currentUser, currentUser.getObjectId());
                return null;
              }, Task.UI_THREAD_EXECUTOR, null);
    }
  }

  // 1. Processing after linking with WeChat
  public static Void reportLinkError(Task task) throws Exception {
    // A faulted link returns at once with nothing reported; only a successful link goes on to
    // update the trait and fetch user info.
    if (task.isFaulted()) {
      return null;
    }

    // Update user trait of whether or not the WeChat account is linked
    AnalyticsTracker.updateWeChatLinkTrait();

    // Get WeChat user's information for later use
    WeChatManager.fetchUserInfo()
        .continueWith(WeChatPromptActivity::saveWeChatUserInfo, Task.UI_THREAD_EXECUTOR);

    return null;
  }

  // 2. Processing after fetching WeChat user info
  public static Void saveWeChatUserInfo(final Task task) throws Exception {
    // Faulted fetches are ignored. On success the result is cast to a string map and read under
    // the keys avatarURLString and gender.
    if (!task.isFaulted()) {
      Map<String, String> rawUserInfo = (HashMap<String, String>) task.getResult();

      String avatarURLString = rawUserInfo.get("avatarURLString");
      AppUser.updateAvatar(avatarURLString, false, true);

      String gender = rawUserInfo.get("gender");
      AppUser.updateGenderIfUndisclosed(gender, true);
    }

    return null;
  }

}
