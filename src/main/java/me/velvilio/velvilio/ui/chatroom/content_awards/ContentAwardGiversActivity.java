package me.velvilio.velvilio.ui.chatroom.content_awards;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import app.analytics.AnalyticsTracker;
import app.chat.invite.AppUser;
import app.chatroom.contentawards.ContentAwardGiversCallback;
import app.data.realm.CachedUser;
import app.helpers.AppUtils;
import app.model2.User;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.base.BaseActivity;
import app.ui.users.list.StandardUserAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

/**
 * Lists the users who gave awards to a chat message. Their ids arrive in the "userIds" extra; the
 * rows show the local copies first and are replaced by the fetched profiles once they arrive.
 */
public class ContentAwardGiversActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {
    public List<String> userIds;
    public StandardUserAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userIds = getIntent().getStringArrayListExtra("userIds");
        if (userIds == null || userIds.isEmpty()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_generic_navigation_recycler_view);
        initToolbar();
        setTitleRes(R.string._ChatRoom_ContentAwardsTitle);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new StandardUserAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, false));

        // Local copies first, so the list shows at once.
        List<ItemRef> items = new ArrayList<>();
        for (String userId : userIds) {
            User user = AppUtils.findUserById(userId, null);
            if (user != null) {
                items.add(new ItemRef(user, 2));
            }
        }
        adapter.setUsers(items);

        // Then the fresh profiles from the server.
        AppUser.fetchUserProfiles(userIds).continueWith(new ContentAwardGiversCallback(adapter), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Replaces the rows with the fetched profiles. A failed fetch keeps the local rows.
     */
    public static void onAwardsFetched(StandardUserAdapter adapter, Task task) {
        if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
            return;
        }

        List<ItemRef> items = new ArrayList<>();
        for (Object user : (List<?>) task.getResult()) {
            items.add(new ItemRef(user, 2));
        }
        adapter.setUsers(items);
    }

    // PositionCallback override

    @Override
    public void onPositionSelected(int position) {
        User user = (User) adapter.users.get(position).item;

        // 0: no particular source list
        UserProfileActivity.start(this, user.getObjectId(), 0, null);
        AnalyticsTracker.trackEnterUserProfile(user, 0, null);
    }
}
