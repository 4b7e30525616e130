/*
 * Assigns the basics screen's wrapper layout, avatar views and progress bar, display name field,
 * save button and prompt text by id under a root view. The one-argument constructor uses the
 * window's decor view as that root. Each lookup goes through findRequiredViewAsType, so a missing
 * id or a view of the wrong class throws at bind time and no field is left unassigned. unbind does
 * nothing and keeps every assigned view referenced by the activity.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class OnboardingSetBasicsActivity_ViewBinding implements Unbinder {
    public OnboardingSetBasicsActivity_ViewBinding(OnboardingSetBasicsActivity onboardingSetBasicsActivity) {
        // The decor view holds every view inflated into the activity window.
        this(onboardingSetBasicsActivity, onboardingSetBasicsActivity.getWindow().getDecorView());
    }

    public OnboardingSetBasicsActivity_ViewBinding(OnboardingSetBasicsActivity onboardingSetBasicsActivity, View view) {
        // The ids all carry the onboardingSetBasics prefix, so the layout must use exactly these
        // names for binding to succeed.
        onboardingSetBasicsActivity.mWrapperLinearLayout = Utils.findRequiredViewAsType(view, R.id.onboardingSetBasicsWrapperLinearLayout, "field 'mWrapperLinearLayout'", LinearLayout.class);
        onboardingSetBasicsActivity.mAddAvatarTextView = Utils.findRequiredViewAsType(view, R.id.onboardingSetBasicsAddAvatarTextView, "field 'mAddAvatarTextView'", TextView.class);
        onboardingSetBasicsActivity.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.onboardingSetBasicsAvatarImageView, "field 'mAvatarImageView'", ImageView.class);
        onboardingSetBasicsActivity.mAddAvatarProgressBar = Utils.findRequiredViewAsType(view, R.id.onboardingSetBasicsAddAvatarProgressBar, "field 'mAddAvatarProgressBar'", ProgressBar.class);
        onboardingSetBasicsActivity.mDisplayNameEditText = Utils.findRequiredViewAsType(view, R.id.onboardingSetBasicsDisplayNameEditText, "field 'mDisplayNameEditText'", EditText.class);
        onboardingSetBasicsActivity.mSaveButton = Utils.findRequiredViewAsType(view, R.id.onboardingSetBasicsSaveButton, "field 'mSaveButton'", Button.class);
        onboardingSetBasicsActivity.mPromptTextView = Utils.findRequiredViewAsType(view, R.id.onboardingSetBasicsPromptTextView, "field 'mPromptTextView'", TextView.class);
    }

    /**
     * Nothing is cleared, so the views stay set on the activity until it is gone.
     */
    @Override
    public void unbind() {}
}
