/*
 * Drives the language settings screen through its two child screens, the preferred-language
 * chooser and the default post language picker. Each child is started for a result, rebuilt from
 * the intent the settings screen started, driven by taps, and its result intent is handed back
 * with ShadowActivity.receiveResult. Only after both results are back does the settings screen's
 * own right toolbar item save them. The saved server row and the cached user are then checked. The
 * static helpers row and pressRight are public so that other screens' tests can reuse them.
 */
package me.velvilio.velvilio.ui.settings.languages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.data.realm.CachedUser;
import app.language.Language;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;
import me.velvilio.velvilio.ui.settings.account.AccountSettingsTest;

/** Languages: preferred languages picked in their chooser and the default post language, saved together. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {

    /** The language list's row at this position, scrolled to and laid out. */
    public static View row(Activity screen, int position) {
        // Scrolling first and then laying out binds a view holder for the position; without both
        // steps findViewHolderForAdapterPosition can return null and the itemView access throws.
        RecyclerView list = screen.findViewById(R.id.languagesRecyclerView);
        list.scrollToPosition(position);
        return AccountSettingsTest.laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the toolbar's right item of the inflated menu (a disabled one does nothing). */
    public static void pressRight(Activity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuItemRight, 0);
    }

    @Test
    public void addsPreferredLanguageAndSetsDefaultPostLanguage() throws Exception {
        // The account starts with "en" as its only preferred language and as its default, so
        // adding "fr" should give two codes.
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Polyglot")
                .put("languageFilterCodes", new JSONArray().put("en")).put("defaultLanguageFilterCode", "en"));
        // The current user and friends are fetched before the screen is built, so it starts from
        // the stored languages.
        Server.await(app.chat.invite.AppUser.fetchCurrentUserAndFriends());

        SetLanguagePreferencesActivity settings = Robolectric.buildActivity(SetLanguagePreferencesActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.languagesRecyclerView).getParent()).getChildAt(3).performClick();
        ShadowActivity shadow = shadowOf(settings);
        // The started intent is kept because receiveResult matches the result to this same
        // request.
        Intent open = shadow.getNextStartedActivityForResult().intent;
        SelectPreferredLanguagesActivity chooser = Robolectric.buildActivity(SelectPreferredLanguagesActivity.class, open).setup().get();
        // The row index is looked up from the chooser's own language list; if "fr" were absent,
        // indexOf gives -1 and no row is found.
        row(chooser, Language.extractCodes(chooser.languages).indexOf("fr")).performClick();
        pressRight(chooser);
        // The chooser's result intent goes back to the settings screen as RESULT_OK, as if the
        // chooser had finished.
        shadow.receiveResult(open, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        settings.findViewById(R.id.rowForDefaultPostLanguage).findViewById(R.id.disclosureTextView).performClick();
        // The same shadow now yields the picker's request, because the chooser's request was
        // already taken off.
        open = shadow.getNextStartedActivityForResult().intent;
        DefaultPostLanguagePickerActivity picker = Robolectric.buildActivity(DefaultPostLanguagePickerActivity.class, open).setup().get();
        row(picker, Language.extractCodes(picker.languages).indexOf("fr")).performClick();
        pressRight(picker);
        shadow.receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        pressRight(settings);
        // The save's server round trip is given 2.5 s to finish before the row is read.
        Server.settle(2500);
        JSONObject row = LoggedIn.row(user);
        assertEquals("fr", row.getString("defaultLanguageFilterCode"));
        // Two codes means "fr" was added beside "en" and not swapped for it.
        assertEquals(2, row.getJSONArray("languageFilterCodes").length());
        assertEquals("fr", CachedUser.getCurrentUser().getDefaultLanguageFilterCode());
    }
}
