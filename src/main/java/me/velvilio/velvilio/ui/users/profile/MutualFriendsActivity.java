/*
 * Shows the users cached for one user id as a vertical list and opens the profile of the one that
 * is tapped. onCreate reads the "userId" extra and looks up its list in the shared map from
 * CircleCache. If there is nothing to show, it closes the screen at once; otherwise it wraps each
 * user in an ItemRef and hands the list to the adapter. onPositionSelected reads back from that
 * same items list, so an adapter position maps straight to an entry here.
 */
package me.velvilio.velvilio.ui.users.profile;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.model2.User;
import app.parse.cache.CircleCache;
import app.data.realm.CachedUser;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.users.list.StandardUserAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import me.velvilio.velvilio.R;

public class MutualFriendsActivity extends BaseActivity.ToolbarActivity implements PositionCallback {
  public String userId;
  public final List<ItemRef> items = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState);

    userId = getIntent().getStringExtra("userId");
    HashMap mutualFriends = CircleCache.getInstance();
    // A missing extra is looked up under the empty-string key. The unchecked cast assumes the
    // value is a list of CachedUser.
    List<CachedUser> circle = (List<CachedUser>) mutualFriends.get(userId == null ? "" : userId);

    // Covers both a missing entry (null) and an empty list. Finishing before setContentView means
    // no layout is built.
    if (CollectionUtils.isEmpty(circle)) {
      finish();
      return;
    }

    setContentView(R.layout.activity_generic_navigation_recycler_view);
    initToolbar();
    setTitleRes(R.string._UserProfile_MutualFriendsPageTitle);

    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    StandardUserAdapter adapter = new StandardUserAdapter(this);
    recyclerView.setLayoutManager(recyclerViewLayoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, false));

    for (CachedUser user: circle) {
      items.add(new ItemRef(user, 2));
    }
    adapter.setUsers(items);
  }

  // PositionCallback override

  @Override
  public void onPositionSelected(int position) {
    User user = (User) items.get(position).item;

    // 113: opened from the mutual friends list
    UserProfileActivity.start(this, user.getObjectId(), 113, userId);
    AnalyticsTracker.trackEnterUserProfile(user, 113, userId);
  }
}
