/*
 * Looks up the welcome screen's wrapper layout and two text views by id under the given root view
 * and stores them in the activity's fields. OnboardingHomeActivity uses these fields in onCreate
 * right after ButterKnife.bind.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class OnboardingHomeActivity_ViewBinding implements Unbinder {
  public OnboardingHomeActivity_ViewBinding(OnboardingHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OnboardingHomeActivity_ViewBinding(OnboardingHomeActivity target, View source) {
    target.mWrapperRelativeLayout = Utils.findRequiredViewAsType(source, R.id.onboardingHomeWrapperRelativeLayout, "field 'mWrapperRelativeLayout'", RelativeLayout.class);
    target.mPartyEmojiTextView = Utils.findRequiredViewAsType(source, R.id.onboardingHomePartyEmojiTextView, "field 'mPartyEmojiTextView'", TextView.class);
    target.mSwitchAccountTextView = Utils.findRequiredViewAsType(source, R.id.onboardingHomeSwitchAccountTextView, "field 'mSwitchAccountTextView'", TextView.class);
  }

  /**
   * Empty, so the field references survive unbinding.
   */
  @Override
  public void unbind() {
  }
}
