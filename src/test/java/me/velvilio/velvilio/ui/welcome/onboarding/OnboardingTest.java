package me.velvilio.velvilio.ui.welcome.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.settings.LoggedIn;

/** Onboarding after a first sign-up, screen by screen as navigateNext leads. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void newUserGoesThroughOnboardingToMainScreen() throws Exception {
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

        // No contacts or Facebook access given: proceeding asks to skip, and skipping ends onboarding
        OnboardingFindFriendsPromptActivity friends = Robolectric.buildActivity(OnboardingFindFriendsPromptActivity.class, next).setup().get();
        friends.mProceedButton.performClick();
        ViewGroup sheet = (ViewGroup) shadowOf(friends.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View item = sheet.getChildAt(i);
            if (item instanceof Button && ((Button) item).getText().toString().equals(friends.getString(R.string._FindFriends_SkipMenuItem))) {
                item.performClick();
            }
        }
        next = shadowOf(friends).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(friends.getSharedPreferences("DefaultPreferences", 0).getBoolean("OnboardingFindFriendsShownRecord", false));
    }
}
