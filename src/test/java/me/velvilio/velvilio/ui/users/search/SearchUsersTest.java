/*
 * Robolectric tests of the three ways to find users. The first types a username in the search
 * screen. The second matches the phone's contacts against users' phone numbers, and the third
 * matches the viewer's Facebook friends against users linked through Facebook auth data. Each test
 * creates fresh users on the test server, logs in with logIn, opens the screen and polls with
 * until for the asynchronous result. PhoneContacts is registered as the contacts provider, so the
 * contacts screen reads rows built from its static numbers; the class runs with the Searchables
 * shadow.
 */
package me.velvilio.velvilio.ui.users.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.SearchView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.chat.invite.AppUser;
import app.contacts.model.PendingRecord;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Searchables;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.account.AccountSettingsTest;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabTest;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;
import me.velvilio.velvilio.ui.users.search.contacts.ContactsActivity;
import me.velvilio.velvilio.ui.users.search.facebook.FacebookFriendsActivity;

/** Finding users: by username, among the phone's contacts, and among Facebook friends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Searchables.class)
public class SearchUsersTest {

    /** The phone's contacts: a number and its contact's name per row, as the contacts provider answers. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static state shared by every instance. A test sets it before registering the provider,
         * and each entry becomes one row. It is empty by default, so a query then returns no rows.
         */
        static String[] numbers = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and every row has two
            // values, number then name. The projection must therefore name exactly two columns, or
            // addRow throws IllegalArgumentException. Every query gets the same rows, whatever its
            // uri, selection or order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String number : numbers) {
                cursor.addRow(new Object[]{number, "Contact " + number});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: an insert returns no uri, and a delete or update reports zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String sessionOf(JSONObject user) throws Exception {
        return Server.rest("GET", "login?username=" + user.getString("username") + "&password=secret12", null)
                .getString("sessionToken");
    }

    /**
     * Adds English as the language filter to the given object itself before creating the user from
     * it.
     */
    static JSONObject newUser(JSONObject fields) throws Exception {
        return Server.createUser(fields.put("languageFilterCodes", new JSONArray().put("en")));
    }

    /**
     * Sets the Parse current user from a fresh session and waits for the app's session setup to
     * finish, so screens built afterwards see the logged-in user.
     */
    static void logIn(JSONObject me) throws Exception {
        ParseUser.become(sessionOf(me));
        Server.await(AppUser.prepareSession());
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Polls for up to 10 seconds with Server.settle(100) between checks, then asserts the check
     * one last time.
     */
    static void until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds() && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        assertTrue("in time", check.holds());
    }

    @Test
    public void searchingAUsernameOpensTheUsersProfile() throws Exception {
        long n = System.nanoTime();
        JSONObject me = newUser(new JSONObject().put("displayName", "Me " + n));
        JSONObject ann = newUser(new JSONObject().put("displayName", "Ann " + n).put("username", "ann" + n));
        logIn(me);

        // The controller is kept as well as the activity, because each search arrives as a new
        // intent that has to be delivered through screen.newIntent.
        ActivityController<SearchUsersActivity> screen = Robolectric.buildActivity(SearchUsersActivity.class).setup();
        SearchUsersActivity activity = screen.get();
        SearchView box = activity.findViewById(R.id.searchView);
        // Nobody by that name: the screen says so
        box.setQuery("nobody" + n, true);
        // The system hands the box's search to the open (singleTop) screen
        screen.newIntent(shadowOf(activity).getNextStartedActivity());
        // Once searching has stopped, the not-found text is in the message view of the latest
        // dialog.
        until(() -> !activity.isSearching());
        assertEquals(activity.getString(R.string._SearchUsers_UserNotFound),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The query has spaces around it and a capital A, yet it must still find the user whose
        // username is "ann" plus the stamp.
        box.setQuery(" Ann" + n + " ", true);
        screen.newIntent(shadowOf(activity).getNextStartedActivity());
        until(() -> !activity.isSearching());
        // A match opens that user's profile: the started intent names UserProfileActivity, with
        // Ann's objectId as the userId extra.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.getString("objectId"), profile.getStringExtra("userId"));
    }

    @Test
    public void contactsListTheAppUsersAmongThePhonesContacts() throws Exception {
        long n = System.nanoTime();
        String phone = Server.newPhone();
        JSONObject me = newUser(new JSONObject().put("displayName", "Me " + n));
        JSONObject ann = newUser(new JSONObject().put("displayName", "Ann " + n).put("phoneNumber", phone));
        logIn(me);
        // Ann's number is stored without spaces, but the contact lists it with a space after the
        // fifth character; for example, +15550101 would appear as "+1555 0101". The first number
        // must match no user, since exactly one item is expected.
        PhoneContacts.numbers = new String[]{"+1 555 000 0000", phone.substring(0, 5) + " " + phone.substring(5)};
        // Registers PhoneContacts under the contacts authority, and grants READ_CONTACTS so the
        // screen can query it.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // Waits until the outgoing-record cache has an entry for the viewer and the list has
        // items.
        until(() -> PendingRecord.getOutgoingCache().get(me.getString("objectId")) != null && !activity.items.isEmpty());
        assertEquals(1, activity.items.size());
        assertEquals(ann.getString("objectId"), activity.items.get(0).parseObject.getObjectId());
        assertTrue(activity.mNonFriendsRecyclerView.getAdapter().getItemCount() > 0);
        // laidOut runs before text so that the rows exist as views. The subtitle names the contact
        // as the phone lists it, including the spaced number.
        assertTrue(FriendsTabTest.text(AccountSettingsTest.laidOut(activity.mNonFriendsRecyclerView))
                .contains("In your contacts (Contact " + phone.substring(0, 5) + " " + phone.substring(5) + ")"));
        assertEquals(android.view.View.GONE, activity.mNoDataView.getVisibility());

        // Tapping the preselected row leaves nothing selected: the toolbar's Add item turns off
        activity.mNonFriendsRecyclerView.layout(0, 0, 1000, 1000);
        activity.mNonFriendsRecyclerView.getChildAt(0).performClick();
        // Ann's row starts out selected, so one tap empties the selection and disables the
        // toolbar's right item.
        assertTrue(activity.selectedObjectIds.isEmpty());
        assertEquals(false, ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuItemRight).isEnabled());
    }

    @Test
    public void facebookFriendsListTheAppUsersLinkedWithThem() throws Exception {
        long n = System.nanoTime();
        // The Facebook ids and the token carry the stamp, so both KCFacebookAccount rows are
        // unique to this run.
        String myFacebookId = "fb" + n;
        String annFacebookId = "fa" + n;
        String token = "token" + n;
        // The viewer's Facebook account grants user_friends and lists Ann's Facebook id as a
        // friend. Ann's own account has no permissions.
        Server.rest("POST", "classes/KCFacebookAccount", new JSONObject().put("facebookId", myFacebookId)
                .put("accessToken", token).put("permissions", new JSONArray().put("user_friends"))
                .put("friendIds", new JSONArray().put(annFacebookId)));
        Server.rest("POST", "classes/KCFacebookAccount", new JSONObject().put("facebookId", annFacebookId)
                .put("accessToken", "other" + n).put("permissions", new JSONArray()));
        // Each user's authData.facebook id and access_token equal those of one KCFacebookAccount
        // row created above.
        JSONObject me = newUser(new JSONObject().put("displayName", "Me " + n).put("authData", new JSONObject()
                .put("facebook", new JSONObject().put("id", myFacebookId).put("access_token", token))));
        JSONObject ann = newUser(new JSONObject().put("displayName", "Ann " + n).put("authData", new JSONObject()
                .put("facebook", new JSONObject().put("id", annFacebookId).put("access_token", "other" + n))));
        logIn(me);

        FacebookFriendsActivity activity = Robolectric.buildActivity(FacebookFriendsActivity.class).setup().get();
        // The list fills asynchronously. Only its first item is checked, and it must be Ann.
        until(() -> !activity.items.isEmpty());
        assertEquals(ann.getString("objectId"), activity.items.get(0).parseObject.getObjectId());
        assertTrue(FriendsTabTest.text(AccountSettingsTest.laidOut(activity.mNonFriendsRecyclerView)).contains("Facebook friend (Ann " + n + ")"));
    }
}
