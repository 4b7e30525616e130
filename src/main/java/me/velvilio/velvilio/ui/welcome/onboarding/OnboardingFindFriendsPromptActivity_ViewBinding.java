/*
 * Looks up the prompt's three buttons by id under the given root view and stores them in the
 * activity's fields; a missing id fails the bind. The one-argument constructor uses the window's
 * decor view as root.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class OnboardingFindFriendsPromptActivity_ViewBinding implements Unbinder {
  public OnboardingFindFriendsPromptActivity_ViewBinding(OnboardingFindFriendsPromptActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OnboardingFindFriendsPromptActivity_ViewBinding(OnboardingFindFriendsPromptActivity target, View source) {
    target.mAccessContactsButton = Utils.findRequiredViewAsType(source, R.id.accessContactsButton, "field 'mAccessContactsButton'", Button.class);
    target.mAccessFacebookFriendsButton = Utils.findRequiredViewAsType(source, R.id.accessFacebookFriendsButton, "field 'mAccessFacebookFriendsButton'", Button.class);
    target.mProceedButton = Utils.findRequiredViewAsType(source, R.id.proceedButton, "field 'mProceedButton'", Button.class);
  }

  /**
   * Does nothing, so the activity keeps its button references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
