/*
 * Lists a circle's admins as users under up to two section headers, and opens a user's profile
 * when one of those rows is tapped. Admins whose id is in the circle's keywords go under the first
 * header, and the other admins go under the second. Admins whose cached user is not loaded and
 * available are skipped. The members list that is handed to the adapter is also what
 * onPositionSelected indexes. A local receiver listens for the leave-circle notification from
 * onCreate until onDestroy.
 */
package me.velvilio.velvilio.ui.circles.profile;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.realm.CachedUser;
import app.model2.Circle;
import app.model2.User;
import app.helpers.AppUtils;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.circles.profile.CircleFriendMembersReceiver;
import app.ui.users.list.StandardUserAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class CircleFriendMembersActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {
    public Circle circle;
    public BroadcastReceiver receiver;
    /**
     * Holds header rows and user rows in display order. Adapter positions index straight into it,
     * so it must hold exactly the list given to setUsers.
     */
    public final List<ItemRef> members = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String circleId = getIntent().getStringExtra("circleId");
        if (!TextUtils.isEmpty(circleId)) {
            circle = AppUtils.findCircleById(circleId, null);
        }

        if (!AppUtils.isCircleLoaded(circle)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_generic_navigation_recycler_view);
        initToolbar();
        setTitleRes(R.string._CircleProfile_FriendMembers);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        StandardUserAdapter standardUserAdapter = new StandardUserAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(standardUserAdapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        // Only circle.getAdmins() is walked. Each admin ends up in one of the two lists or, when
        // the cached user fails the loaded check, in neither.
        List<ItemRef> adminMembers = new ArrayList<>();
        List<ItemRef> nonAdminMembers = new ArrayList<>();
        for (String adminId: circle.getAdmins()) {
            CachedUser admin = CachedUser.findByObjectId(VelvilioApp.instance.getRealm(), adminId);
            if (AppUtils.isUserLoadedAndAvailable((User) admin)) {
                if (circle.getKeywords().contains(adminId)) {  // It indicates this person is both an admin and a friend.
                    // The second ItemRef argument is 2 for user rows and 0 for the string header
                    // rows added below.
                    adminMembers.add(new ItemRef(admin, 2));
                } else {
                    nonAdminMembers.add(new ItemRef(admin, 2));
                }
            }
        }

        // A header is added only when its section has at least one user. So with no qualifying
        // admins the list is empty and no header shows.
        if (!adminMembers.isEmpty()) {
            members.add(new ItemRef(getString(R.string._CircleProfile_AdminFriendMembers), 0));
            members.addAll(adminMembers);
        }

        if (!nonAdminMembers.isEmpty()) {
            members.add(new ItemRef(getString(R.string._CircleProfile_NonAdminFriendMembers), 0));
            members.addAll(nonAdminMembers);
        }

        standardUserAdapter.setUsers(members);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        // The receiver is created once and registered for only the leave-circle action.
        if (receiver == null) {
            receiver = new CircleFriendMembersReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPositionSelected(int position) {
        // Header rows hold a String, not a User, so tapping one fails the instanceof check and
        // does nothing. For a user row, the profile opens with source 800 and this circle's id.
        ItemRef itemRef = members.get(position);
        Object object = itemRef.item;
        if (object instanceof User) {
            UserProfileActivity.start(this, ((User) object).getObjectId(), 800, circle.getObjectId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate, so the receiver stops getting broadcasts once
        // the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
