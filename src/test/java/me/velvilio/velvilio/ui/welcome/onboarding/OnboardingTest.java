package me.velvilio.velvilio.ui.welcome.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;

/** Onboarding after a first sign-up, screen by screen as navigateNext leads. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void newUserSetsNameThenLanguages() throws Exception {
        long t0 = System.currentTimeMillis();
        JSONObject user = LoggedIn.user(new JSONObject());

        System.out.println("T login " + (System.currentTimeMillis() - t0));
        OnboardingHomeActivity home = Robolectric.buildActivity(OnboardingHomeActivity.class).setup().get();
        Server.settle(500);
        home.findViewById(R.id.onboardingHomeWrapperRelativeLayout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OnboardingSetBasicsActivity.class.getName(), next.getComponent().getClassName());

        System.out.println("T home " + (System.currentTimeMillis() - t0));
        OnboardingSetBasicsActivity basics = Robolectric.buildActivity(OnboardingSetBasicsActivity.class, next).setup().get();
        basics.mDisplayNameEditText.setText("Ona Board");
        basics.mSaveButton.performClick();
        Server.settle(3000);

        assertEquals("Ona Board", LoggedIn.row(user).getString("displayName"));
        next = shadowOf(basics).getNextStartedActivity();
        assertEquals(OnboardingLanguagesPromptActivity.class.getName(), next.getComponent().getClassName());
    }
}
