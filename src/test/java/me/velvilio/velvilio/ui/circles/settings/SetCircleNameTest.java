/*
 * Robolectric tests that drive the circle settings screens as a logged-in circle admin or owner
 * and then read the circle back from the backend to check that the change was stored. Each test
 * makes its users and circle through the CirclesTabFragmentTest helpers, awaits
 * fetchJoinedCircles, opens a screen with the circle id as an extra, taps through it, and polls
 * Server.rest until the stored circle shows the change. The public helpers pickLanguage and
 * pickUser build a child picker from a start-for-result request that the parent recorded, tap a
 * row and the picker's toolbar item, and feed the picker's result back to the parent.
 * firstEditText and buttonWithText search a view tree depth-first in child order.
 */
package me.velvilio.velvilio.ui.circles.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.model2.User;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.settings.account.AccountSettingsTest;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

/** Job 16: the circle's admin renames it in the circle settings. */
@RunWith(RobolectricTestRunner.class)
public class SetCircleNameTest {

    /**
     * Saving a new name closes the screen, and the backend circle then holds the trimmed name.
     */
    @Test
    public void adminRenamesCircle() throws Exception {
        // The nanoTime suffix keeps names apart between runs, e.g. a nanoTime ending in 1234567
        // gives "Old name 34567". The returned user JSON carries its circle's id under "circleId".
        JSONObject admin = CirclesTabFragmentTest.loggedInUserWithCircle("Old name " + System.nanoTime() % 100000);
        String circleId = admin.getString("circleId");
        // The joined circles as the circles tab fetches them: settings open from the local copy
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        // setup() runs the activity through create, start and resume, so its views and fields
        // exist before the test touches them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetCircleNameActivity.class).putExtra("circleId", circleId);
        SetCircleNameActivity activity = Robolectric.buildActivity(SetCircleNameActivity.class, intent).setup().get();
        String name = "Renamed " + System.nanoTime() % 100000;
        // The spaces around the name are there on purpose: the assertion below expects the name
        // without them, so the save path must trim.
        activity.nameEditText.setText("  " + name + " ");
        activity.saveButton.performClick();

        // Polls in up to 100 rounds of Server.settle(100) and stops early once the activity is
        // finishing. A save that never finishes leaves the loop after the last round, and the
        // assertion below then fails.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Server.settle(100);
        }
        assertTrue("closed after saving", activity.isFinishing());
        // Reads the circle from the REST endpoint rather than from the app's local copy, so this
        // checks what reached the backend.
        assertEquals(name, Server.rest("GET", "classes/KCCircle/" + circleId, null).getString("name"));
    }

    @Test
    public void adminSetsIntro() throws Exception {
        JSONObject admin = CirclesTabFragmentTest.loggedInUserWithCircle("Intro " + System.nanoTime() % 100000);
        String circleId = admin.getString("circleId");
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetCircleIntroActivity.class).putExtra("circleId", circleId);
        SetCircleIntroActivity activity = Robolectric.buildActivity(SetCircleIntroActivity.class, intent).setup().get();
        // Leading and trailing spaces must be trimmed; only "We meet on Fridays" is expected back.
        activity.introEditText.setText(" We meet on Fridays ");
        activity.saveButton.performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Server.settle(100);
        }
        assertTrue("closed after saving", activity.isFinishing());
        assertEquals("We meet on Fridays", Server.rest("GET", "classes/KCCircle/" + circleId, null).getString("intro"));
    }

    /** Opens the language picker from the request, taps the language's row and OK, and hands its answer back. */
    public static SetCircleLanguageActivity pickLanguage(Activity parent, ShadowActivity.IntentForResult request, String code) {
        // The picker is built from the recorded request's intent, so it sees the same extras the
        // parent sent.
        SetCircleLanguageActivity languages = Robolectric.buildActivity(SetCircleLanguageActivity.class, request.intent).setup().get();
        // Takes the index of the first language whose code matches. If no language has that code,
        // findFirst().get() throws NoSuchElementException.
        int row = languages.languages.indexOf(languages.languages.stream().filter(l -> code.equals(l.code)).findFirst().get());
        RecyclerView list = languages.findViewById(R.id.languagesRecyclerView);
        // Scrolling comes first because findViewHolderForAdapterPosition returns null for a row
        // that has no bound view holder.
        list.scrollToPosition(row);
        AccountSettingsTest.laidOut(list).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The toolbar's right item acts as the confirm action that sets the picker's result.
        languages.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        // Robolectric does not deliver results between separately built activities. receiveResult
        // matches request.intent to the recorded request and runs the parent's onActivityResult
        // with the picker's code and intent.
        shadowOf(parent).receiveResult(request.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        return languages;
    }

    /** Opens the user picker from the request, taps the user's row and the toolbar item, and hands its answer back. */
    public static void pickUser(Activity parent, ShadowActivity.IntentForResult request, Class<? extends SelectUsersAbstractActivity> type, String userId) throws Exception {
        SelectUsersAbstractActivity picker = Robolectric.buildActivity(type, request.intent).setup().get();
        // Users load after setup, so this waits up to 100 settle rounds until allItems has any
        // entry.
        for (int i = 0; i < 100 && picker.allItems.isEmpty(); i++) {
            Server.settle(100);
        }
        // A linear scan that skips items that are not User and stops at the first user with the
        // id. If none matches, get() runs past the end and throws IndexOutOfBoundsException.
        int row = 0;
        while (!(picker.allItems.get(row).item instanceof User && userId.equals(((User) picker.allItems.get(row).item).getObjectId()))) {
            row++;
        }
        // The list is not scrolled here, so the matching row must already lie within the laid-out
        // area.
        AccountSettingsTest.laidOut(picker.findViewById(R.id.usersRecyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        picker.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        shadowOf(parent).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void adminPicksLanguageInSettings() throws Exception {
        JSONObject admin = CirclesTabFragmentTest.loggedInUserWithCircle("Lingo " + System.nanoTime() % 100000);
        String circleId = admin.getString("circleId");
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleSettingsActivity.class).putExtra("circleId", circleId);
        CircleSettingsActivity activity = Robolectric.buildActivity(CircleSettingsActivity.class, intent).setup().get();
        // Adapter position 6 of the settings list is tied to the row order. The assertion below
        // pins it to the row that starts SetCircleLanguageActivity.
        AccountSettingsTest.laidOut(activity.findViewById(R.id.settingsRecyclerView)).findViewHolderForAdapterPosition(6).itemView.performClick();
        // The click starts the picker for a result. Robolectric records the request instead of
        // launching it, and the test takes that request here.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetCircleLanguageActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Russian, beyond the ten built-in languages, comes from the languages data
        assertTrue(pickLanguage(activity, picker, "ru").mFooterTextView.getText().toString().contains("Russian"));
        // The code is saved after the picker's result arrives, so it is re-read after each settle
        // round until it reads "ru", for up to 100 rounds.
        String code = "";
        for (int i = 0; i < 100 && !code.equals("ru"); i++) {
            Server.settle(100);
            code = Server.rest("GET", "classes/KCCircle/" + circleId, null).getString("languageFilterCode");
        }
        assertEquals("ru", code);
    }

    @Test
    public void adminAddsMembersInSettings() throws Exception {
        // The friend is made first so that its id can go into the admin's friendIds through a
        // direct REST PUT. That gives the member picker someone outside the circle to list.
        JSONObject friend = CirclesTabFragmentTest.newUser();
        JSONObject admin = CirclesTabFragmentTest.newUser();
        Server.rest("PUT", "users/" + admin.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(friend.getString("objectId"))));
        String circleId = CirclesTabFragmentTest.newCircle("Grow " + System.nanoTime() % 100000, admin, admin);
        CirclesTabFragmentTest.logIn(admin);
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleSettingsActivity.class).putExtra("circleId", circleId);
        CircleSettingsActivity activity = Robolectric.buildActivity(CircleSettingsActivity.class, intent).setup().get();
        // Adapter position 8 is the row that opens AddCircleMembersActivity, as asserted below.
        AccountSettingsTest.laidOut(activity.findViewById(R.id.settingsRecyclerView)).findViewHolderForAdapterPosition(8).itemView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddCircleMembersActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker: the friend, beyond the existing members
        pickUser(activity, picker, AddCircleMembersActivity.class, friend.getString("objectId"));
        boolean added = false;
        for (int i = 0; i < 100 && !added; i++) {
            Server.settle(100);
            // A substring check on the JSON text of the members array, so it matches the friend's
            // id wherever it appears in that text.
            added = Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("members").toString().contains(friend.getString("objectId"));
        }
        assertTrue("friend added", added);
    }

    /**
     * Pre-order depth-first search that returns the view itself if it is an EditText, otherwise
     * the first EditText found among its children in index order, or null if there is none.
     */
    static android.widget.EditText firstEditText(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void adminSetsPostHashtags() throws Exception {
        JSONObject admin = CirclesTabFragmentTest.loggedInUserWithCircle("Tags " + System.nanoTime() % 100000);
        String circleId = admin.getString("circleId");
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags.PredefinedCirclePostHashtagsActivity.class).putExtra("circleId", circleId);
        me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags.PredefinedCirclePostHashtagsActivity activity = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags.PredefinedCirclePostHashtagsActivity.class, intent).setup().get();
        // The blank first row of a circle without hashtags
        firstEditText(activity.findViewById(android.R.id.content)).setText("Book Club");
        // Typing into the blank row is enough to enable the save menu item.
        assertTrue("edited, save enabled", activity.saveMenuItem.isEnabled());
        // The "+" under the rows adds a second one
        androidx.recyclerview.widget.RecyclerView rows = activity.findViewById(me.velvilio.velvilio.R.id.recyclerView);
        // 1 << 30 is View.MeasureSpec's EXACTLY mode, so the list is measured at exactly 1000 by
        // 2000 pixels and can lay out its rows without a window.
        int w = android.view.View.MeasureSpec.makeMeasureSpec(1000, 1 << 30), h = android.view.View.MeasureSpec.makeMeasureSpec(2000, 1 << 30);
        rows.measure(w, h);
        rows.layout(0, 0, 1000, 2000);
        android.view.View plus = rows.findViewById(me.velvilio.velvilio.R.id.footerImageButton);
        assertTrue(plus.isEnabled());
        // After the "+" tap, the list is measured and laid out again so the added row gets a view
        // holder that position 2 can find.
        plus.performClick();
        Server.settle(100);
        rows.measure(w, h);
        rows.layout(0, 0, 1000, 2000);
        firstEditText(rows.findViewHolderForAdapterPosition(2).itemView).setText("Chess");
        activity.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Server.settle(100);
        }
        assertTrue("closed after saving", activity.isFinishing());
        // The stored hashtags are lower-cased, and the space becomes an underscore: "Book Club" is
        // stored as "book_club". They are kept in row order.
        assertEquals("[\"book_club\",\"chess\"]", Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("postHashtags").toString());
    }

    /**
     * Same depth-first search as firstEditText, but it matches a Button whose text equals the
     * given text exactly.
     */
    static android.widget.Button buttonWithText(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.equals(((android.widget.Button) view).getText().toString())) return (android.widget.Button) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.Button found = buttonWithText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void ownerPromotesMemberToAdmin() throws Exception {
        JSONObject member = CirclesTabFragmentTest.newUser();
        JSONObject owner = CirclesTabFragmentTest.newUser();
        // The member is passed to newCircle as an extra user, so it is in the circle but not among
        // its admins.
        String circleId = CirclesTabFragmentTest.newCircle("Ranks " + System.nanoTime() % 100000, owner, owner, member);
        CirclesTabFragmentTest.logIn(owner);
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCircleMembersActivity.class).putExtra("circleId", circleId);
        EditCircleMembersActivity activity = Robolectric.buildActivity(EditCircleMembersActivity.class, intent).setup().get();
        // row stays -1 until the member's item has loaded. The inner loop keeps the last matching
        // index. If the member never shows up, no view holder exists at -1, and the tap below
        // fails.
        int row = -1;
        for (int i = 0; i < 100 && row < 0; i++) {
            Server.settle(100);
            for (int p = 0; p < activity.memberItems.size(); p++) {
                Object item = activity.memberItems.get(p).item;
                if (item instanceof app.model2.User && member.getString("objectId").equals(((app.model2.User) item).getObjectId())) row = p;
            }
        }
        AccountSettingsTest.laidOut(activity.findViewById(R.id.usersRecyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Tapping a member row shows a PopupWindow. The shadow application hands back the most
        // recent one.
        android.widget.PopupWindow sheet = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The promote button is found by its string resource, so the test follows the app's
        // current wording.
        buttonWithText(sheet.getContentView(), activity.getString(me.velvilio.velvilio.R.string._CircleSettings_PromoteAdmin)).performClick();
        boolean promoted = false;
        for (int i = 0; i < 100 && !promoted; i++) {
            Server.settle(100);
            // A substring check on the JSON text of adminIds, polled until the member's id
            // appears.
            promoted = Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("adminIds").toString().contains(member.getString("objectId"));
        }
        assertTrue("member promoted", promoted);
    }
}
