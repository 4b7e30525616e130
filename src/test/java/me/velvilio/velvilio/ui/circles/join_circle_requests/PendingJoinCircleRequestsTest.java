/*
 * Seeds a circle with join requests through REST, logs in as its admin and follows the home wall's
 * alert into the pending requests screen, then declines one request and accepts another. Requests
 * are written straight into KCJoinCircleRequest with the admin marked unread, not created through
 * app code. rowOf finds rows by message text, so the checks do not depend on row order. Each
 * action is confirmed by polling the server for up to about 10 s.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;

/** Job 15: the admin's pending list of join requests: accept one, decline (delete) the other. */
@RunWith(RobolectricTestRunner.class)
public class PendingJoinCircleRequestsTest {

    /** A pending request of the requester to the circle, as createJoinCircleRequest_v3 stores it. */
    static String newRequest(String circleId, JSONObject requester, JSONObject admin, String message) throws Exception {
        // Uses source code 200 by default.
        return newRequest(circleId, requester, admin, message, 200);
    }

    /** The same with the given source code and no source id (createJoinRequest leaves an empty one out). */
    static String newRequest(String circleId, JSONObject requester, JSONObject admin, String message, int source) throws Exception {
        // accepted, autoApproved and expired all start false so the request is open, and
        // unreadAdminIds lists only the given admin. No source id field is written, so none is
        // stored.
        JSONObject row = new JSONObject().put("circleId", circleId).put("message", message).put("source", source)
                .put("requester", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", requester.getString("objectId")))
                .put("accepted", false).put("autoApproved", false).put("expired", false)
                .put("unreadAdminIds", new JSONArray().put(admin.getString("objectId")));
        return Server.rest("POST", "classes/KCJoinCircleRequest", row).getString("objectId");
    }

    /**
     * Walks every adapter position, binding each through CreatePostTest.row, and matches only
     * request rows; the circle header fails the instanceof check. The first request whose message
     * equals the text wins, and a missing one fails the test with that text.
     */
    static View rowOf(RecyclerView list, String message) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = CreatePostTest.row(list, i);
            if (holder instanceof SingleJoinCircleRequestViewHolder
                    && message.equals(((SingleJoinCircleRequestViewHolder) holder).request.getMessage())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + message);
    }

    @Test
    public void adminAcceptsAndDeclines() throws Exception {
        JSONObject admin = CirclesTabFragmentTest.newUser();
        JSONObject accepted = CirclesTabFragmentTest.newUser();
        JSONObject declined = CirclesTabFragmentTest.newUser();
        JSONObject viaProfile = CirclesTabFragmentTest.newUser();
        // The nanoTime suffix keeps the circle's name distinct between runs.
        String circleId = CirclesTabFragmentTest.newCircle("Gated " + System.nanoTime() % 100000, admin, admin);
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 1));
        newRequest(circleId, accepted, admin, "Let me in");
        String declinedId = newRequest(circleId, declined, admin, "Me too");
        // Sent from the circles on a user's profile (source 500) with no profile user id to go with it
        newRequest(circleId, viaProfile, admin, "Saw it on a profile", 500);
        // Logging in after all three requests exist lets the app's start load them together.
        CirclesTabFragmentTest.logIn(admin);
        // The app's start brings the requests to the admin's circles, the circles tab unopened
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds give the start-up load time to bring the requests in before the alert is
        // checked.
        Server.settle(3000);

        // The home wall's alert row ("2 pending join requests") opens them
        View alert = main.findViewById(R.id.featureWrapperFrameLayout);
        assertTrue(alert.isShown());
        alert.performClick();
        PendingJoinCircleRequestsActivity activity = Robolectric.buildActivity(PendingJoinCircleRequestsActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.mRecyclerView;
        Server.settle(300);
        // One circle header plus the three requests gives 4 items.
        assertEquals("one circle header and three requests", 4, activity.adapter.getItemCount());
        TextView source = rowOf(list, "Saw it on a profile").findViewById(R.id.requestSourceTextView);
        // A source 500 request with no profile user id ends with the generic wording rather than a
        // named person.
        assertTrue(source.getText().toString(), source.getText().toString().endsWith("found the circle on the profile of someone"));

        // Scrolls the list to position 2 and lets it settle before the declined row is looked up
        // and pressed.
        list.scrollToPosition(2);
        Server.settle(100);
        rowOf(list, "Me too").findViewById(R.id.deleteTextView).performClick();
        boolean gone = false;
        for (int i = 0; i < 100 && !gone; i++) {
            Server.settle(100);
            // Querying by the declined request's objectId returns an empty array once the row is
            // deleted.
            gone = Server.find("KCJoinCircleRequest", new JSONObject().put("objectId", declinedId).toString()).length() == 0;
        }
        assertTrue("declined request deleted", gone);
        // Declining must not add the requester to the circle's members.
        assertTrue(!Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("members").toString().contains(declined.getString("objectId")));
        // The declined row is also removed from the screen, dropping the count from 4 to 3.
        assertEquals("the header and the other requests", 3, activity.adapter.getItemCount());

        rowOf(list, "Let me in").findViewById(R.id.acceptTextView).performClick();
        boolean joined = false;
        for (int i = 0; i < 100 && !joined; i++) {
            Server.settle(100);
            // Polls the circle's members until the accepted requester's id appears in them.
            joined = Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("members").toString().contains(accepted.getString("objectId"));
        }
        assertTrue("accepted requester joined", joined);
    }
}
