/*
 * Assigns the circles screen's placeholder view and inner wrapper frame layout by id under a root,
 * which defaults to the window's decor view. Either lookup throws when its view is missing or of
 * another type. unbind does nothing.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class OnboardingSelectCirclesActivity_ViewBinding implements Unbinder {
    public OnboardingSelectCirclesActivity_ViewBinding(OnboardingSelectCirclesActivity onboardingSelectCirclesActivity) {
        // The decor view covers the whole window content set by setContentView.
        this(onboardingSelectCirclesActivity, onboardingSelectCirclesActivity.getWindow().getDecorView());
    }

    public OnboardingSelectCirclesActivity_ViewBinding(OnboardingSelectCirclesActivity onboardingSelectCirclesActivity, View view) {
        onboardingSelectCirclesActivity.mNoDataView = Utils.findRequiredViewAsType(view, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
        onboardingSelectCirclesActivity.mWrapperFrameLayout = Utils.findRequiredViewAsType(view, R.id.innerWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {}
}
