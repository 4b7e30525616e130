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
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject requester = CirclesTabFragmentTest.newUser();
        String circleId = CirclesTabFragmentTest.newCircle("Asked " + System.nanoTime() % 100000, owner, owner);
        // Level 0: nobody joins at once
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 0)
                .put("joinCircleRequestQuestion", "Why join?"));
        CirclesTabFragmentTest.logIn(requester);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendJoinCircleRequestActivity.class)
                .putExtra("circleId", circleId).putExtra("joinCircleRequestQuestion", "Why join?").putExtra("source", 1);
        SendJoinCircleRequestActivity activity = Robolectric.buildActivity(SendJoinCircleRequestActivity.class, intent).setup().get();
        Server.settle(100);
        assertFalse("no answer, no send", activity.sendMenuItem.isEnabled());
        activity.messageEditText.setText("I like it");
        activity.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);

        String where = new JSONObject().put("circleId", circleId).toString();
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCJoinCircleRequest", where);
        }
        JSONObject request = rows.getJSONObject(0);
        assertEquals(requester.getString("objectId"), request.getJSONObject("requester").getString("objectId"));
        assertEquals("I like it", request.getString("message"));
        assertFalse(request.getBoolean("accepted"));
        assertEquals(owner.getString("objectId"), request.getJSONArray("unreadAdminIds").getString(0));
    }

    @Test
    public void profileShowsRequestSentBeforeLogIn() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject requester = CirclesTabFragmentTest.newUser();
        String circleId = CirclesTabFragmentTest.newCircle("Asked before " + System.nanoTime() % 100000, owner, owner);
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 1));
        PendingJoinCircleRequestsTest.newRequest(circleId, requester, owner, "On another phone");
        CirclesTabFragmentTest.logIn(requester);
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
        assertEquals("Request pending", request.getText().toString());
        assertFalse(request.isEnabled());
    }
}
