/*
 * Tests the join-request flow through the real screens and the `Server` helper. In the first test,
 * the owner creates a circle set to join level 0 with a question. The requester logs in and opens
 * the circle's profile. The button there opens `SendJoinCircleRequestActivity`, where the
 * requester types an answer and sends it. The test then polls the server for the stored
 * `KCJoinCircleRequest` row. In the second test, a request is stored on the server before log-in,
 * and the profile must show it as pending. Both tests build users, circles and sessions with
 * `CirclesTabFragmentTest`'s static helpers and wait by calling `Server.settle` between checks.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.realm.CircleRequestList;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;

/** Job 15: a user asks to join a circle whose admins approve requests; the request waits for them. */
@RunWith(RobolectricTestRunner.class)
public class SendJoinCircleRequestTest {

    @Test
    public void sendsPendingRequest() throws Exception {
        // Two separate users, so the requester is never the circle's owner or admin.
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject requester = CirclesTabFragmentTest.newUser();
        // The owner is passed twice, as owner and as the only member, so the requester starts
        // outside the circle; the `nanoTime` modulo 100000 suffix keeps names from different runs
        // apart.
        String circleId = CirclesTabFragmentTest.newCircle("Asked " + System.nanoTime() % 100000, owner, owner);
        // Level 0: nobody joins at once
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 0)
                .put("joinCircleRequestQuestion", "Why join?"));
        // Log-in comes after the server-side change, so everything the app reads afterwards
        // already sees level 0 and the question.
        CirclesTabFragmentTest.logIn(requester);
        // The app holds a copy of the circle, as after a first look at it
        Server.await(app.chat.invite.Circle.fetchSharedCircleById(circleId));
        Server.settle(300);

        // Its profile shows the circle, and its button asks (nobody joins at once) on the request screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleProfileActivity.class).putExtra("circleId", circleId);
        // `setup()` takes the activity through create, start and resume, so its adapter and list
        // exist before the loop reads them.
        CircleProfileActivity profile = Robolectric.buildActivity(CircleProfileActivity.class, intent).setup().get();
        Button join = null;
        // The join button sits in the list's last row, which is only bound once the list scrolls
        // there; the loop re-scrolls and looks the button up again, up to 100 times, until it is
        // shown. If it never shows, `join` may stay null and `getText` below throws.
        for (int i = 0; i < 100 && (join == null || !join.isShown()); i++) {
            Server.settle(100);
            profile.<RecyclerView>findViewById(R.id.recyclerView).scrollToPosition(profile.adapter.getItemCount() - 1);
            join = profile.findViewById(R.id.requestToJoinCircleButton);
        }
        // Scrolls back to the top so the described rows include the header with the circle's name.
        profile.<RecyclerView>findViewById(R.id.recyclerView).scrollToPosition(0);
        Server.settle(100);
        StringBuilder screen = new StringBuilder();
        me.velvilio.velvilio.StartTestAccess.describe(profile.findViewById(R.id.recyclerView), screen);
        // Both conditions must hold: the name is there and no "Loading" text is left, so the rows
        // show fetched data.
        org.junit.Assert.assertTrue(screen.toString(), screen.toString().contains("Asked ") && !screen.toString().contains("Loading"));
        assertEquals("Request to join", join.getText().toString());
        // The tap starts another activity instead of sending; Robolectric records the intent, and
        // the test builds that screen itself from it.
        join.performClick();
        intent = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(SendJoinCircleRequestActivity.class.getName(), intent.getComponent().getClassName());
        SendJoinCircleRequestActivity activity = Robolectric.buildActivity(SendJoinCircleRequestActivity.class, intent).setup().get();
        Server.settle(100);
        // With the answer field still empty, the send item must be disabled.
        assertFalse("no answer, no send", activity.sendMenuItem.isEnabled());
        activity.messageEditText.setText("I like it");
        // Fires the toolbar's right menu item as a tap would; this is the send action.
        activity.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);

        // The query `{"circleId": id}` filters request rows down to this circle's.
        String where = new JSONObject().put("circleId", circleId).toString();
        JSONArray rows = new JSONArray();
        // Sending is asynchronous, so this polls up to 100 times until a row exists; if none
        // arrives, `getJSONObject(0)` throws.
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCJoinCircleRequest", where);
        }
        JSONObject request = rows.getJSONObject(0);
        assertEquals(requester.getString("objectId"), request.getJSONObject("requester").getString("objectId"));
        assertEquals("I like it", request.getString("message"));
        // Not accepted: at level 0 the request waits for an admin.
        assertFalse(request.getBoolean("accepted"));
        // The owner is the circle's only admin, so the first unread admin id must be the owner's.
        assertEquals(owner.getString("objectId"), request.getJSONArray("unreadAdminIds").getString(0));
    }

    @Test
    public void profileShowsRequestSentBeforeLogIn() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject requester = CirclesTabFragmentTest.newUser();
        String circleId = CirclesTabFragmentTest.newCircle("Asked before " + System.nanoTime() % 100000, owner, owner);
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 1));
        // The request is written straight to the server before log-in, as if sent from another
        // device, so the app can only learn of it from what it fetches after logging in.
        PendingJoinCircleRequestsTest.newRequest(circleId, requester, owner, "On another phone");
        CirclesTabFragmentTest.logIn(requester);
        // Polls up to 100 times until the local Realm holds a request list for the requester, so
        // the profile opens after the app has stored the request.
        for (int i = 0; i < 100 && CircleRequestList.findByUserId(VelvilioApp.instance.getRealm(), requester.getString("objectId")) == null; i++) {
            Server.settle(100);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleProfileActivity.class).putExtra("circleId", circleId);
        CircleProfileActivity profile = Robolectric.buildActivity(CircleProfileActivity.class, intent).setup().get();
        Button request = null;
        for (int i = 0; i < 100 && (request == null || !request.isShown()); i++) {
            Server.settle(100);
            profile.<RecyclerView>findViewById(R.id.recyclerView).scrollToPosition(profile.adapter.getItemCount() - 1);
            request = profile.findViewById(R.id.requestToJoinCircleButton);
        }
        // The pending state relabels the button and disables it, so no second request can be sent
        // from it.
        assertEquals("Request pending", request.getText().toString());
        assertFalse(request.isEnabled());
    }
}
