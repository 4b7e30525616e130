package me.velvilio.velvilio.ui.circles.profile;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.StartTestAccess;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;

/** Job 14: a member opens the circle's profile and leaves the circle. */
@RunWith(RobolectricTestRunner.class)
public class CircleProfileTest {

    @Test
    public void memberSeesProfileAndLeaves() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject member = CirclesTabFragmentTest.newUser();
        String name = "Profiled " + System.nanoTime() % 100000;
        String circleId = CirclesTabFragmentTest.newCircle(name, owner, owner, member);
        CirclesTabFragmentTest.logIn(member);

        // The joined circles as the circles tab fetches them: the profile opens from the local copy
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleProfileActivity.class).putExtra("circleId", circleId);
        CircleProfileActivity activity = Robolectric.buildActivity(CircleProfileActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && !activity.adapter.hasFooter; i++) {
            Server.settle(100);
        }
        Server.settle(300);
        StringBuilder screen = new StringBuilder();
        StartTestAccess.describe(list, screen);
        assertTrue(screen.toString(), screen.toString().contains(name));

        list.scrollToPosition(activity.adapter.getItemCount() - 1);
        Server.settle(100);
        Button leave = activity.findViewById(R.id.resignFromAdminOrLeaveCircleButton);
        leave.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        boolean left = false;
        for (int i = 0; i < 100 && !left; i++) {
            Server.settle(100);
            left = !Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("members").toString().contains(member.getString("objectId"));
        }
        assertTrue("left the circle", left);
        assertTrue(Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("leftUserIds").toString().contains(member.getString("objectId")));
    }
}
