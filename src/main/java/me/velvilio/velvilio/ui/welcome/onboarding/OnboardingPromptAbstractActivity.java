/*
 * Base for onboarding prompt screens: it inflates the shared prompt layout and lets ButterKnife
 * fill the public image, title, message and button fields through the matching view binding. The
 * two click handlers do nothing here, so a subclass overrides them to act.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.WaitView;

public abstract class OnboardingPromptAbstractActivity extends BaseActivity {

    public WaitView waitView;

    public ImageView mImageView;

    public TextView mPromptTitleTextView;

    public TextView mPromptMessageTextView;

    public Button mCancelButton;

    public Button mProceedButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_prompt);

        // Binding must come after setContentView, because the binding looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    public void onCancelButtonClick(View view) {}

    public void onProceedButtonClick(View view) {}
}
