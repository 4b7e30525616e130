package me.velvilio.velvilio.ui.welcome.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.language.Language;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;

/** Onboarding after a first sign-up, screen by screen as navigateNext leads. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void newUserSetsNameThenLanguages() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject());

        OnboardingHomeActivity home = Robolectric.buildActivity(OnboardingHomeActivity.class).setup().get();
        Server.settle(500);
        home.findViewById(R.id.onboardingHomeWrapperRelativeLayout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OnboardingSetBasicsActivity.class.getName(), next.getComponent().getClassName());

        OnboardingSetBasicsActivity basics = Robolectric.buildActivity(OnboardingSetBasicsActivity.class, next).setup().get();
        basics.mDisplayNameEditText.setText("Ona Board");
        basics.mSaveButton.performClick();
        Server.settle(3000);

        assertEquals("Ona Board", LoggedIn.row(user).getString("displayName"));
        next = shadowOf(basics).getNextStartedActivity();
        assertEquals(OnboardingLanguagesPromptActivity.class.getName(), next.getComponent().getClassName());

        OnboardingLanguagesPromptActivity prompt = Robolectric.buildActivity(OnboardingLanguagesPromptActivity.class, next).setup().get();
        prompt.findViewById(R.id.proceedButton).performClick();
        next = shadowOf(prompt).getNextStartedActivity();
        OnboardingSelectLanguagesActivity languages = Robolectric.buildActivity(OnboardingSelectLanguagesActivity.class, next).setup().get();
        int french = Language.extractCodes(languages.languages).indexOf("fr");
        languages.onPositionSelected(french);
        List<String> chosen = new ArrayList<>(languages.selectedLanguageCodes);
        shadowOf(languages).clickMenuItem(R.id.menuItemRight);
        Server.settle(2000);

        JSONArray codes = LoggedIn.row(user).getJSONArray("languageFilterCodes");
        assertEquals(chosen.toString(), codes.toString().replace("\"", "").replace(",", ", "));
        next = shadowOf(languages).getNextStartedActivity();
        assertEquals(OnboardingFindFriendsPromptActivity.class.getName(), next.getComponent().getClassName());
    }
}
