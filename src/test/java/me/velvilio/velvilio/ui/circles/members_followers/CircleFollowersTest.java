/*
 * Checks that the followers screen lists two followers: the viewer and another user. Only the
 * owner is a member; both users' ids go into the circle's `systemTags` on the server. The test
 * logs in as the owner, fetches the joined circles into the local store, opens
 * `CircleFollowersActivity`, polls until it holds two entries, and checks their order.
 */
package me.velvilio.velvilio.ui.circles.members_followers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;

/** Job 14: the circle's followers. */
@RunWith(RobolectricTestRunner.class)
public class CircleFollowersTest {

    @Test
    public void followersScreenListsFollowers() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject follower = CirclesTabFragmentTest.newUser();
        String circleId = CirclesTabFragmentTest.newCircle("Followed " + System.nanoTime() % 100000, owner, owner);
        // The follower is never added as a member; its id appears only in `systemTags`, next to
        // the owner's.
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("systemTags",
                new JSONArray().put(owner.getString("objectId")).put(follower.getString("objectId"))));
        CirclesTabFragmentTest.logIn(owner);
        // Fetching the joined circles first puts this circle in the local store, which the screen
        // reads the viewer's entry from.
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        // The viewer follows too: shown from the local store, the other follower fetched from the server
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleFollowersActivity.class).putExtra("circleId", circleId);
        CircleFollowersActivity activity = Robolectric.buildActivity(CircleFollowersActivity.class, intent).setup().get();
        // The second follower comes from a server fetch, so this polls up to 100 times until the
        // list reaches two.
        for (int i = 0; i < 100 && activity.members.size() < 2; i++) {
            Server.settle(100);
        }
        assertEquals(2, activity.members.size());
        // Order matters: the viewer, here the owner, comes first, then the other follower.
        assertEquals(owner.getString("objectId"), activity.members.get(0).getObjectId());
        assertEquals(follower.getString("objectId"), activity.members.get(1).getObjectId());
    }
}
