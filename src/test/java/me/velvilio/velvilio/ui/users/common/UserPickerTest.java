/*
 * Creates two friends and a current user, opens the user picker with their ids, and checks that
 * the second row shows Bob. Tapping that row must finish the picker with RESULT_OK and Bob's id in
 * the result.
 */
package me.velvilio.velvilio.ui.users.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;

/** The user picker: lists the given users; tapping one returns it. */
@RunWith(RobolectricTestRunner.class)
public class UserPickerTest {

    /**
     * Logs in over GET with the password "secret12" and returns the session token, which the
     * caller installs.
     */
    static String sessionOf(JSONObject user) throws Exception {
        return Server.rest("GET", "login?username=" + user.getString("username") + "&password=secret12", null)
                .getString("sessionToken");
    }

    @Test
    public void pickingAUserReturnsIt() throws Exception {
        // The nanoTime suffix keeps these names distinct from users stored by earlier runs.
        long n = System.nanoTime();
        JSONObject ann = Server.createUser(new JSONObject().put("displayName", "Ann " + n));
        JSONObject bob = Server.createUser(new JSONObject().put("displayName", "Bob " + n));
        // The current user has both as friends and "en" as a language filter.
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me " + n)
                .put("languageFilterCodes", new JSONArray().put("en"))
                .put("friendIds", new JSONArray().put(ann.getString("objectId")).put(bob.getString("objectId"))));
        // become installs the session synchronously; prepareSession is then awaited before any
        // screen is built.
        ParseUser.become(sessionOf(me));
        Server.await(AppUser.prepareSession());

        ArrayList<String> ids = new ArrayList<>();
        ids.add(ann.getString("objectId"));
        ids.add(bob.getString("objectId"));
        // The picker gets the ids in the order Ann, Bob, so adapter position 1 should be Bob.
        Intent intent = new Intent().putStringArrayListExtra("userIds", ids);
        UserPickerActivity activity = Robolectric.buildActivity(UserPickerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Two children right after setup means both rows were laid out and bound.
        assertEquals(2, list.getChildCount());
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        TextView name = second.itemView.findViewById(R.id.displayNameTextView);
        assertEquals("Bob " + n, name.getText().toString());

        second.itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked user travels back in the "userId" extra.
        assertEquals(bob.getString("objectId"), shadowOf(activity).getResultIntent().getStringExtra("userId"));
    }
}
