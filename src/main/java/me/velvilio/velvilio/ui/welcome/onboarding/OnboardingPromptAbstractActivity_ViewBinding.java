/*
 * Assigns the prompt activity's image, title, message and button fields by looking each id up
 * under a root view. The one-argument constructor uses the activity window's decor view as that
 * root. waitView is not assigned here, and unbind leaves every field as it is.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class OnboardingPromptAbstractActivity_ViewBinding implements Unbinder {
    public OnboardingPromptAbstractActivity_ViewBinding(OnboardingPromptAbstractActivity onboardingPromptAbstractActivity) {
        // The decor view holds the whole window content, so any id set by setContentView can be
        // found from it.
        this(onboardingPromptAbstractActivity, onboardingPromptAbstractActivity.getWindow().getDecorView());
    }

    public OnboardingPromptAbstractActivity_ViewBinding(OnboardingPromptAbstractActivity onboardingPromptAbstractActivity, View view) {
        // findRequiredViewAsType throws if the id is absent or the view has another type, so a
        // layout without any of these five ids fails at bind time rather than later.
        onboardingPromptAbstractActivity.mImageView = Utils.findRequiredViewAsType(view, R.id.imageView, "field 'mImageView'", ImageView.class);
        onboardingPromptAbstractActivity.mPromptTitleTextView = Utils.findRequiredViewAsType(view, R.id.promptTitleTextView, "field 'mPromptTitleTextView'", TextView.class);
        onboardingPromptAbstractActivity.mPromptMessageTextView = Utils.findRequiredViewAsType(view, R.id.promptMessageTextView, "field 'mPromptMessageTextView'", TextView.class);
        onboardingPromptAbstractActivity.mCancelButton = Utils.findRequiredViewAsType(view, R.id.cancelButton, "field 'mCancelButton'", Button.class);
        onboardingPromptAbstractActivity.mProceedButton = Utils.findRequiredViewAsType(view, R.id.proceedButton, "field 'mProceedButton'", Button.class);
    }

    @Override
    public void unbind() {}
}
