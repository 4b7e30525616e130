/*
 * Shows one user's wall as a RecyclerView of that user's posts merged with their footprint
 * entries, newest first. onCreate reads the owner id, source and source id from the hosting
 * activity's Intent and fetches the profile when it is not loaded or a profile fetch is due.
 * Content comes first from the local Realm cache via loadCachedPosts and loadInitialPosts, then
 * from the server via loadPosts when a sync is due, with loadMore paging further through an
 * endless-scroll listener. followState, set in updateFriendStatus, decides what may be seen and
 * how many posts a page holds, and local broadcasts about friends, new posts and sent requests
 * trigger refreshes. Server results are applied on the UI thread, with isLoadingPosts,
 * isLoadingFootprints and pendingLoad guarding overlapping loads and driving the title.
 */
package me.velvilio.velvilio.ui.posts.users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.CircleMember;
import app.data.realm.ContactRequest;
import app.data.realm.FriendRequestList;
import app.data.realm.PostDeleteNotifier;
import app.data.realm.LocalPost;
import app.chat.invite.AppUser;
import app.chat.invite.Footprint;
import app.chat.invite.FriendRequest;
import app.core.main.data.parse.Post;
import app.parse.cache.StringIdSet;
import j.b.a.h.cache.FetchTimeCache;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.ui.posts.holder.WallsPostsAdapter;
import app.posts.userwall.UserWallAdapter;
import app.language.TypedValue2;
import app.chat.message.PostChatState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class UserWallFragment extends PostsAbstractFragment {

  /**
   * Id of the wall owner, taken from the Intent; onCreate closes the activity when it is empty, so
   * later code assumes it is non-empty.
   */
  public String userId;
  /**
   * Wall owner model; replaced by the fetched result when the profile fetch in onCreate succeeds.
   */
  public User user;

  /** The source from which the user wall was opened. */
  public int source;
  /** The object-id of that source. */
  public String sourceId;

  /** The footprints to display. */
  public List<CircleMember> footprints = new ArrayList<>();

  /**
   * Realm record of the current user's friend requests; updateFriendStatus reads sent requests
   * from it only while it is a valid managed object.
   */
  public FriendRequestList currentUserInfo;
  /**
   * Pending contact request from the wall owner; used as the adapter header and cleared once
   * accepted.
   */
  public ContactRequest profileInfo;
  /**
   * Makes the pending request lookup happen at most once, the first time followState is non-zero.
   */
  public boolean profileInfoLoaded = false;
  /**
   * When true, loadCachedPosts follows the cached footprints with a server fetch, and
   * loadInitialPosts holds back its empty message.
   */
  public boolean isFriend;
  /**
   * When true, loadInitialPosts keeps paging off and ends by calling loadPosts.
   */
  public boolean needsServerSync;
  /**
   * Set while a server fetch runs; each loader checks the other flag before showing an empty or
   * error message, so that message waits for both, and updateTitle shows the loading text while
   * either is set.
   */
  public boolean isLoadingFootprints;
  public boolean isLoadingPosts;

  /**
   * Created once and reused across register and unregister calls, so unregisterReceiver removes
   * the same instance that was registered.
   */
  public BroadcastReceiver notificationReceiver;

  /**
   * Static entry used by the broadcast receiver for a newly created post.
   */
  public static void handleNewPost(final UserWallFragment fragment, final String postId) {
    fragment.addPostById(postId);
  }

  /**
   * Lets the receiver check whether the adapter exists yet; it is null until onCreateView runs.
   */
  public static WallsPostsAdapter adapterOf(final UserWallFragment fragment) {
    return fragment.adapter;
  }

  /**
   * Looks the post up in Realm by id and puts it on top only when its poster is the wall owner;
   * posts by anyone else are ignored.
   */
  public final void addPostById(String postId) {
    LocalPost post = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);
    if (post.getPoster().getObjectId().equals(userId)) {
      addPostToTop(post);
    }
  }

  /**
   * Merges post items from the base class with footprint items, then sorts the whole list by date
   * so posts and footprints interleave.
   */
  @Override
  public List<TypedValue2> buildDisplayItems() {
    List<TypedValue2> items = new ArrayList<>();

    // The base class is only asked for post items when there are wrapped posts.
    if (!wrappers.isEmpty()) {
      items.addAll(super.buildDisplayItems());
    }

    if (!footprints.isEmpty()) {
      List<TypedValue2> footprintItems = new ArrayList<>();
      for (CircleMember footprint : footprints) {
        // Type 1 marks a footprint, both for the adapter and for the comparator below.
        footprintItems.add(new TypedValue2(footprint, 1));
      }
      items.addAll(footprintItems);
    }

    // Each item's date is taken by type: 0 uses the post's creation date, 1 the footprint's sort
    // date; comparing date2 to date1 sorts descending, e.g. a post from noon comes before a
    // footprint from 9 am.
    Collections.sort(items, (typedValue1, typedValue2) -> {
      final Date date1;
      switch (typedValue1.position) {
        case 0:
          date1 = ((PostChatState) typedValue1.item).post.getCreatedAt();
          break;
        case 1:
          date1 = ((CircleMember) typedValue1.item).getSortDate();
          break;
        default:
          // An unknown type gets the time of the comparison, which puts it ahead of every
          // past-dated item.
          date1 = new Date();
      }

      final Date date2;
      switch (typedValue2.position) {
        case 0:
          date2 = ((PostChatState) typedValue2.item).post.getCreatedAt();
          break;
        case 1:
          date2 = ((CircleMember) typedValue2.item).getSortDate();
          break;
        default:
          date2 = new Date();
      }

      return date2.compareTo(date1);
    });

    return items;
  }

  @Override
  public void registerReceiver() {
    super.registerReceiver();
    // Adds three local actions on top of the base receivers: friends updated triggers refresh, a
    // new post is offered to addPostById, and a changed sent-requests list refreshes the friend
    // status once the adapter and items exist.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
    intentFilter.addAction(getString(R.string.KCCurrentUserDidCreateNewPostNotification));
    intentFilter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));

    if (notificationReceiver == null) {
      notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // Intents without an action are ignored.
          if (action != null) {
            if (action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
              refresh(UserWallFragment.this);
            } else if (action.equals(context.getString(R.string.KCCurrentUserDidCreateNewPostNotification))) {
              String objectId = intent.getStringExtra("postId");
              handleNewPost(UserWallFragment.this, objectId);
            } else if (action.equals(context.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))
                    && adapterOf(UserWallFragment.this) != null) {
              // Update status.
              UserWallFragment fragment = UserWallFragment.this;
              if (fragment.displayItems != null) {
                fragment.updateFriendStatus();
              }
            }
          }
        }
      };
    }
    // Registered with LocalBroadcastManager, so only broadcasts sent through it within the app
    // arrive here.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, intentFilter);
  }

  @Override
  public void unregisterReceiver() {
    super.unregisterReceiver();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getActivity().getIntent();
    userId = intent.getStringExtra("userId");
    // Without a user id the wall has nothing to show, so the activity is closed and the rest of
    // setup is skipped.
    if (TextUtils.isEmpty(userId)) {
      getActivity().finish();
      return;
    }

    user = AppUtils.findUserById(userId, null);

    // source defaults to 0 when absent; the adapter and the profile menu item both turn 0 into
    // 101.
    source = intent.getIntExtra("source", 0);
    sourceId = intent.getStringExtra("sourceId");

    // Captured before the fetch so the callback knows whether it must start the first load itself.
    final boolean isDataLoaded = user.isDataAvailable();
    // isFriend comes from FetchTimeCache.isTokenFetchDue for this user.
    isFriend = FetchTimeCache.getInstance().isTokenFetchDue(userId);

    needsServerSync = FetchTimeCache.getInstance().isStatusFetchDue(userId);

    currentUserInfo = FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());

    // The profile is fetched when no user data is available, or, for anyone but the current user,
    // when FetchTimeCache says a profile fetch is due.
    if (!isDataLoaded ||
            (!AppUser.getCurrentUserId().equals(userId) && FetchTimeCache.getInstance().isProfileFetchDue(userId))) {
      // Runs on the UI thread. On failure the activity closes only if there was no data to show;
      // on success the title updates and, if data was missing before, the header is redrawn and
      // the cached and initial loads start.
      AppUser.fetchUserProfile(userId).continueWith(task -> {
        if (task.isFaulted()) {
          // Failed to load the profile.
          if (!isDataLoaded) {
            getActivity().finish();
          }
        } else {
          user = task.getResult();
          updateTitle();

          if (!isDataLoaded) {
            adapter.notifyFirstItemChanged();
            showNoDataProgress();
            loadCachedPosts();
            loadInitialPosts();
          }
        }

        return null;
      }, Task.UI_THREAD_EXECUTOR);
    }
    // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Reuses the generic right toolbar item, giving it a three-dots icon and the profile title;
    // onOptionsItemSelected opens the profile from it.
    inflater.inflate(R.menu.menu_toolbar_right, menu);

    MenuItem menuItemRight = menu.findItem(R.id.menuItemRight);

    Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.three_dots_icon, null);
    menuItemRight.setIcon(drawable);
    menuItemRight.setTitle(getResources().getString(R.string._UserProfile));
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // The layout manager is kept in itemDecoration; setLoadMoreEnabled casts it back to
    // LinearLayoutManager for the scroll listener.
    itemDecoration = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(itemDecoration);

    // Add spacing between news items.
    NewsItemDecoration.VerticalSpacingDecoration dividerItemDecoration = new NewsItemDecoration.VerticalSpacingDecoration(
            10.0F, true, true);
    mRecyclerView.addItemDecoration(dividerItemDecoration);

    // Construct the data source
    adapter = new UserWallAdapter(this, user, source == 0 ? 101 : source, sourceId);
    // Attach the adapter to the recyclerview to populate items
    mRecyclerView.setAdapter(adapter);

    // The progress view stays until a load fills the list or shows a message.
    showNoDataProgress();

    // Pull-to-refresh stays off; the wall reloads through broadcasts, onResume and the scroll
    // listener instead.
    mSwipeRefreshLayout.setEnabled(false);

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle item selection
    int itemId = item.getItemId();
    if (itemId == R.id.menuItemRight) {
      // Same substitution as for the adapter: a source of 0 becomes 101 before the profile is
      // opened and tracked.
      int source = this.source == 0 ? 101 : this.source;
      UserProfileActivity.start(getContext(), userId, source, sourceId);

      AnalyticsTracker.trackEnterUserProfile(user, source, sourceId);

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Friendship status might have changed.
    updateFriendStatus();

    // A null displayItems marks that the first load has not happened; setting it to an empty list
    // at once makes later resumes skip this block.
    if (AppUtils.isUserLoadedAndAvailable(user) && displayItems == null) {
      displayItems = new ArrayList<>();
      updateTitle();
      loadCachedPosts();
      loadInitialPosts();
    }
  }

  /**
   * Refreshes the user wall list.
   *
   * @param fragment The user wall fragment.
   */
  public static void refresh(final UserWallFragment fragment) {
    // Acts only after the adapter and items exist and the user is available, and only when
    // updateFriendStatus reports a follow change.
    if (fragment.adapter != null && fragment.displayItems != null) {
      if (AppUtils.isUserLoadedAndAvailable(fragment.user)) {
        if (fragment.updateFriendStatus()) {
          // followState 0 now, so posts are fetched, plus footprints when getAge returns 2;
          // otherwise the footprints (getAge 2) or all posts (verified users) are dropped, and
          // other users just get refreshItems.
          if (fragment.followState == 0) {
            // Friendship status has changed => load new data.
            if (fragment.user.getAge() == 2) {
              fragment.loadFootprints();
            }

            fragment.loadPosts();
          } else {
            // Clear data if fits in criteria.
            if (fragment.user.getAge() == 2) {
              fragment.footprints.clear();
              fragment.displayItems = fragment.buildDisplayItems();

              fragment.adapter.setItems(fragment.displayItems);
            }

            if (fragment.user.isVerifiedUser()) {
              fragment.wrappers.clear();
              fragment.displayItems = fragment.buildDisplayItems();

              fragment.adapter.setItems(fragment.displayItems);
            } else {
              fragment.refreshItems();
            }

            // After an empty result both loads run again; loadFootprints checks canSeeFootprints
            // and loadPosts checks isPostsVisible, so content they disallow is not fetched.
            if (fragment.displayItems.isEmpty()) {
              fragment.showNoPostsMessage();

              // Try to load latest data once again.
              fragment.loadFootprints();
              fragment.loadPosts();
            }
          }
        }
      }
    }
  }

  public final void showNoPostsMessage() {
    // R.string._ThisUser is passed to getDisplayName as the fallback for the user's name.
    String text = getString(R.string._UserWall_UserHasNoPostOrFootprint,
            AppUtils.getDisplayName(user, null, R.string._ThisUser));
    showNoDataMessage(text, null, false);
  }

  public final void loadFootprints() {
    // Does nothing unless canSeeFootprints allows it, so a denied wall never fetches footprints.
    if (!canSeeFootprints()) {
      return;
    }

    // Set before updateTitle so the title switches to the loading text.
    isLoadingFootprints = true;
    updateTitle();

    // Fetches up to 10 footprints of the owner; the callback clears the flag and restores the
    // title whether or not the fetch failed.
    Footprint.fetchFootprints(userId, null, 10).continueWith(task -> {
      isLoadingFootprints = false;
      updateTitle();

      // On success the footprint list is replaced wholesale; the no-posts message waits if a post
      // load is still running, since that load decides then.
      if (!task.isFaulted()) {
        footprints = task.getResult();

        displayItems = buildDisplayItems();
        adapter.setItems(displayItems);

        if (!displayItems.isEmpty()) {
          hideNoDataView();
        } else if (!isLoadingPosts) {
          showNoPostsMessage();
        }
      } else if (displayItems.isEmpty()) {
        if (!isLoadingPosts) {
          // Only show if no cached data is available.
          showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
        }
      }

      return null;
    }, Task.UI_THREAD_EXECUTOR);
  }

  public final void loadCachedPosts() {
    // Fills the footprint list from Realm, then rebuilds the items together with whatever posts
    // are already held.
    if (!canSeeFootprints()) {
      return;
    }

    // Load cached footprints.
    String userId = this.userId;
    List<CircleMember> footprints = new ArrayList<>();
    // Users whose id appears in the current user's chat or member id text get no cached
    // footprints; reloadData closes the wall for those users once it shows content.
    if (!(CachedUser.getCurrentUser().getChatIdText().contains(userId) ||
            CachedUser.getCurrentUser().getMemberIdText().contains(userId))) {
      Date dateTime = new Date();
      Realm realm = VelvilioApp.instance.getRealm();
      // Query: entries of this user that have a post id, are not hidden and were refreshed before
      // now, most recently refreshed first.
      RealmResults<CircleMember> realmResult = realm.where(CircleMember.class)
              .equalTo("userId", userId)
              .isNotNull("postId")
              .notEqualTo("hidden", Boolean.TRUE)
              .lessThan("refreshedAt", dateTime)
              .sort("refreshedAt", Sort.DESCENDING)
              .findAll();
      Iterator<CircleMember> iterator = realmResult.iterator();
      int numItems = 0;
      final int maxItems = 10;
      // Iterates the lazy Realm results and stops at 10, e.g. 25 matches yield only the 10 most
      // recently refreshed.
      while(iterator.hasNext() && numItems < maxItems) {
        footprints.add(iterator.next());
        numItems++;
      }
    }
    // The field is replaced even when empty, so footprints from an earlier load do not linger.
    this.footprints = footprints;

    // Prepare posts and display data.
    displayItems = buildDisplayItems();

    // The adapter is only updated when something is listed, so an empty cache leaves the progress
    // view in place.
    if (!displayItems.isEmpty()) {
      adapter.setItems(displayItems);

      hideNoDataView();
    }

    if (isFriend) {
      loadFootprints();
    }
  }

  public final void loadPosts() {
    // A running fetch or a pending loadMore makes this call a no-op rather than queueing it.
    if (isLoadingPosts || pendingLoad) {
      return;
    }

    pendingLoad = true;
    setLoadMoreEnabled(false);

      // When posts may not be seen they are dropped from the list and deleted from Realm without a
      // fetch; pendingLoad is reset here because no callback will do it.
      if (!isPostsVisible()) {
          // Remove all posts from the current list and the database.
          wrappers.clear();
          displayItems = buildDisplayItems();

          adapter.setItems(displayItems);
          LocalPost.deleteByPosterId(userId);

          // The hides-everything message appears only when footprints are hidden as well;
          // otherwise footprints can still fill the wall.
          if (!canSeeFootprints()) {
              String text = getString(R.string._UserWall_UserHidesEverything,
                      AppUtils.getDisplayName(user, null, R.string._ThisUser));
              showNoDataMessage(text, null, false);
          }

          pendingLoad = false;
          return;
      }

    isLoadingPosts = true;
    updateTitle();

    // followState 0 gets 10 posts per page, anyone else the configured non-friend limit; the same
    // number later decides whether the page was full.
    int maxPostCount = followState == 0 ? 10
              : getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends);
    final int postCountPerPartition = maxPostCount;

    Post.fetchUserWallPosts(user, null, maxPostCount, Post.WallFilter.NONE).continueWith(task -> {
      pendingLoad = false;
      isLoadingPosts = false;
      updateTitle();

      if (!task.isFaulted()) {
        // Update fetch-time.
        FetchTimeCache.getStatusFetchTimes().put(userId, new Date());

        List<LocalPost> posts;
        posts = task.getResult();

        if (!posts.isEmpty()) {
          // oldestDate is reset so updateDateBounds works from this page alone, and firstLoadDate
          // becomes the creation date of the page's last post, which loadMore uses as its cursor.
          oldestDate = null;
          updateDateBounds(posts);

          firstLoadDate = posts.get(posts.size() - 1).getCreatedAt();
          replacePosts(posts);
          hideNoDataView();
        } else {
          // Clear previous data.
          wrappers.clear();
          displayItems = buildDisplayItems();

          adapter.setItems(displayItems);
          // The no-posts message waits while a footprint load is still running.
          if (displayItems.isEmpty() && !isLoadingFootprints) {
            showNoPostsMessage();
          }
        }

        // A short page means nothing more to load, e.g. limit 10 and 7 posts returned: paging
        // stops and LocalPost.deleteByPoster is called with the owner id and this page.
        if (posts.size() < postCountPerPartition) {
          setLoadMoreEnabled(false);

          LocalPost.deleteByPoster(userId, posts);
        } else {
          // A full page for a non-friend reaches the limit: a toast shows the limit and paging
          // stays off, while followState 0 can page further.
          if (followState != 0) {
            Toast.makeText(getActivity(), String.format(getString(R.string._UserWall_NonFriendRecentPostsLoadLimit),
                    getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends)),
                    Toast.LENGTH_SHORT).show();

            setLoadMoreEnabled(false);
          } else {
            setLoadMoreEnabled(true);
          }

          // Delete old posts.
          final String userId = this.userId;
          // The bounds are read before setDateBounds runs below, so the async delete uses the
          // range updateDateBounds computed for this page together with the page's post ids;
          // PostDeleteNotifier.INSTANCE is handed to the transaction with it.
          final Date oldestDate = this.oldestDate;
          final Date newestDate = this.newestDate;
          final List<String> validPostObjectIds = AppUtils.getPostObjectIds(posts);
          VelvilioApp.instance.getRealm().executeTransactionAsync(realm ->
                          LocalPost.deleteByPosterAndDates(validPostObjectIds, userId, newestDate, oldestDate, realm),
                  PostDeleteNotifier.INSTANCE);

          setDateBounds(posts);
        }
      } else {
        // Failed to load posts.
        setLoadMoreEnabled(false);

        // With nothing listed and no footprint load running, the network message is shown;
        // otherwise the items already listed stay.
        if (displayItems.isEmpty()) {
          if (!isLoadingFootprints) {
            showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
          }
        }
      }

      return null;
    }, Task.UI_THREAD_EXECUTOR);
  }

  public final void loadInitialPosts() {
    // Posts that may not be seen are deleted from Realm and never shown; the hides-everything
    // message appears only when footprints are hidden too.
    if (!isPostsVisible()) {
      LocalPost.deleteByPosterId(userId);

      if (!canSeeFootprints()) {
        showNoDataMessage(String.format(getString(R.string._UserWall_UserHidesEverything),
                        AppUtils.getDisplayName(user, null, R.string._ThisUser)), null, false);
      }

      return;
    }

    int maxPostCount;
    maxPostCount = followState == 0 ? 10
          : getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends);

    // Reads up to one page of the owner's cached posts, sized by the same followState rule as
    // loadPosts.
    List<LocalPost> posts = LocalPost.findPostsByAuthor(user, null, maxPostCount);
    if (!posts.isEmpty()) {
      replacePosts(posts);
      updateDateBounds(posts);

      // A full cached page lets followState 0 page further unless a server sync is due, in which
      // case loadPosts decides; other states get the limit toast and no paging, e.g. 10 cached
      // posts, followState 0, no sync due turns paging on.
      if (posts.size() >= maxPostCount) {
        if (followState == 0) {
          setLoadMoreEnabled(!needsServerSync);
        } else {
          Toast.makeText(getActivity(), String.format(getString(R.string._UserWall_NonFriendRecentPostsLoadLimit),
                  getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends)),
                  Toast.LENGTH_SHORT).show();

          setLoadMoreEnabled(false);
        }
      } else {
        // This set of posts reaches the end.
        setLoadMoreEnabled(false);
      }

      // Without a pending sync the cached page is treated as current: it sets the paging cursor
      // and its inaccessible posts are recorded.
      if (!needsServerSync) {
        // Keep track of the date of the last post.
        LocalPost bounds = posts.get(posts.size() - 1);
        firstLoadDate = bounds.getCreatedAt();

        // Add posts that cannot be accessed to the filter list.
        for (LocalPost post : posts) {
          boolean isLinkLoaded = !post.getLinks2().isEmpty();
          // A post counts as inaccessible when it has no links and followState is non-zero, or
          // when it has links but AppUtils.isPostAvailable rejects it; && binds tighter than ||.
          if (!isLinkLoaded && followState != 0 ||
                  isLinkLoaded && !AppUtils.isPostAvailable(post)) {
            StringIdSet.getInstance().add(post.getObjectId());
          }
        }
      }
    }

    // The null check covers the case where nothing has built the items yet, e.g. when
    // loadCachedPosts returned early.
    if (displayItems != null && !displayItems.isEmpty()) {
      hideNoDataView();
    } else {
      // With no sync due and nothing listed, the no-posts message is final only when footprints
      // cannot be seen or isFriend is false, since otherwise a footprint fetch may still fill the
      // list.
      if (!needsServerSync) {
        if (!canSeeFootprints() || !isFriend) {
          showNoPostsMessage();
          return;
        }
      }
    }

    if (needsServerSync) {
      loadPosts();
    }
  }

  /**
   * True on the current user's own wall, when getAge returns 1, or when it returns 2 and
   * followState is 0; e.g. getAge 2 with followState 1 on another user's wall gives false.
   */
  public final boolean canSeeFootprints() {
    return AppUser.getCurrentUserId().equals(userId) ||
            user.getAge() == 1 ||
            (user.getAge() == 2 && followState == 0);
  }

  /**
   * Posts are hidden only on another user's wall whose owner is verified while followState is
   * non-zero.
   */
  public final boolean isPostsVisible() {
    return AppUser.getCurrentUserId().equals(userId) ||
              followState == 0 ||
              !user.isVerifiedUser();
  }

  /**
   * Updates the user wall title.
   */
  public final void updateTitle() {
    ((UserWallActivity)getActivity()).setTitle2(
            isLoadingFootprints || isLoadingPosts ?
                    getString(R.string._Loading)
                    : AppUtils.getDisplayName(user, "?", 0));
  }

  /**
   * Updates friendship status and other relevant data.
   *
   * @return True if follow status changed, false otherwise.
   */
  public final boolean updateFriendStatus() {
    // An invalid or unmanaged currentUserInfo yields an empty sent-requests string;
    // updateFollowState returns whether the follow status changed.
    String sentRequests = ParseCloud.isManagedValid(currentUserInfo) ? currentUserInfo.getSentRequestsOrEmpty() : "";
    boolean followStatusChanged = updateFollowState(userId, sentRequests);

    // The pending request is looked up only once and only while followState is non-zero; later
    // calls keep the first result.
    if (!profileInfoLoaded && followState != 0) {
      profileInfo = ContactRequest.findPendingRequest(userId);
      profileInfoLoaded = true;
    }

    // adapter is null before onCreateView; the header is set before refreshData so the redraw
    // shows the current request.
    if (adapter != null) {
      UserWallAdapter wallsAdapter = (UserWallAdapter) adapter;
      wallsAdapter.header = profileInfo;
      adapter.refreshData();

      if (displayItems != null) {
        // A change to a non-zero followState turns paging off, matching how loadPosts and
        // loadInitialPosts treat that state.
        if (followStatusChanged && followState != 0) {
          setLoadMoreEnabled(false);
        }
      }
    }

    return followStatusChanged;
  }

  @Override
  public void styleNoDataView() {
    super.styleNoDataView();

    // White background with deep-blue text and progress bar on top of the base style.
    mNoDataView.setupBackgroundColor(R.color.WHITE_COLOR_FFFFFF);
    mNoDataView.setDisplayTextColor(R.color.DEEP_BLUE_COLOR_2E4C6A);
    mNoDataView.setProgressBarColor(R.color.DEEP_BLUE_COLOR_2E4C6A);
  }

  @Override
  public void reloadData() {
    // Leave the wall if the user is in one of the current user's id lists and content is shown.
    if (CachedUser.getCurrentUser().getChatIdText().contains(userId) ||
            CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {
      // Only closes when posts or footprints are already listed; an empty wall stays open.
      if (!wrappers.isEmpty() || !footprints.isEmpty()) {
        getActivity().finish();
      }
    }
  }

  /**
   * Triggered by the scroll listener; pendingLoad blocks overlapping calls, and isLoadingPosts is
   * left untouched, so the title keeps the user's name while paging.
   */
  public static void loadMore(final UserWallFragment fragment) {
    if (fragment.pendingLoad) {
      return;
    }

    fragment.pendingLoad = true;

    int maxPostCount;
    maxPostCount = fragment.followState == 0 ?
            20
            : fragment.getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends);

    // Without a cursor everything is fetched again from the top: followState 0 gets 30 posts
    // instead of 20 and the page replaces the list instead of being appended.
    boolean forceReloadAll = fragment.firstLoadDate == null;
    if (forceReloadAll) {
      if (fragment.followState == 0) {
        maxPostCount = 30;
      }
    }

    final boolean reloadAll = forceReloadAll;
    final int postCountPerPartition = maxPostCount;

    Post.fetchUserWallPosts(fragment.user, fragment.firstLoadDate, maxPostCount, Post.WallFilter.NONE)
            .continueWith(task -> {
              fragment.pendingLoad = false;

              if (!task.isFaulted()) {
                List<LocalPost> posts = task.getResult();

                if (!posts.isEmpty()) {
                  fragment.updateDateBounds(posts);

                  // The cursor moves to the last post of this page, so the next call continues
                  // from there.
                  fragment.firstLoadDate = posts.get(posts.size() - 1).getCreatedAt();

                  if (reloadAll) {
                    fragment.replacePosts(posts);
                  } else {
                    fragment.addPosts(posts);
                  }

                  // A short page ends paging and calls deleteByPosterInCircles with every post now
                  // listed; a full page keeps paging and deletes in the background using the ids
                  // of all listed posts, not just this page.
                  if (posts.size() < postCountPerPartition) {
                    fragment.setLoadMoreEnabled(false);

                    LocalPost.deleteByPosterInCircles(fragment.userId, PostChatState.extractPosts(fragment.wrappers));
                  } else {
                    fragment.setLoadMoreEnabled(true);

                    // Delete old posts.
                    final String userId = fragment.userId;
                    final List<LocalPost> loadedPosts = PostChatState.extractPosts(fragment.wrappers);
                    final Date oldestDate = fragment.oldestDate;
                    final Date newestDate = fragment.newestDate;
                    final List<String> validPostObjectIds = AppUtils.getPostObjectIds(loadedPosts);
                    VelvilioApp.instance.getRealm().executeTransactionAsync(realm ->
                                    LocalPost.deleteByPosterAndDates(validPostObjectIds, userId, newestDate, oldestDate, realm),
                            PostDeleteNotifier.INSTANCE);
                  }
                } else {
                  // An empty page ends paging, and deleteByPosterInCircles is called with every
                  // post already listed.
                  fragment.setLoadMoreEnabled(false);

                  LocalPost.deleteByPosterInCircles(fragment.userId, PostChatState.extractPosts(fragment.wrappers));
                }
              }

              return null;
            }, Task.UI_THREAD_EXECUTOR);
  }

  public final void setLoadMoreEnabled(final boolean enabled) {
    // Toggle the loading-more footer.
    WallsPostsAdapter adapter = this.adapter;
    // Must run after onCreateView, since it dereferences the adapter; the footer row is redrawn
    // only when its state actually changes.
    if (enabled != adapter.loadingMore) {
      if (enabled) {
        // Lazy instantiation.
        if (listener == null) {
          // The listener is created and attached only once, on the first enable, with 4 as its
          // threshold argument; after that only its loadingAtBottom flag is toggled.
          listener = new EndlessScrollListener((LinearLayoutManager) itemDecoration, Math.round(4.0F)) {
            @Override
            public void onLoadMore() {
              // This will get called when you reach the end of your list, within a certain threshold.
              loadMore(UserWallFragment.this);
            }
          };
          mRecyclerView.addOnScrollListener(listener);
        }

        this.adapter.loadingMore = true;
      } else {
        adapter.loadingMore = false;
      }
      this.adapter.notifyLastItemChanged();
    }
    // Keeps the listener's loadingAtBottom in step with the footer even when the adapter state did
    // not change.
    if (listener != null && listener.loadingAtBottom != enabled) {
      listener.loadingAtBottom = enabled;
    }
  }

  @Override
  public void removePostsOfCircle(String circleId) {
    // Does nothing until the adapter and items exist.
    if (adapter != null && displayItems != null) {
      boolean isUpdated = false;
      // Iterates a copy so wrappers can be removed from the original list inside the loop.
      List<PostChatState> wrapperList = new ArrayList<>(wrappers);
      for (PostChatState wrapper : wrapperList) {
        LocalPost post = wrapper.post;
        // Removes posts that are not loaded, and posts whose link id text contains circleId and
        // that AppUtils.isPostHidden does not report as hidden.
        if (!AppUtils.isPostLoaded(post) || (!TextUtils.isEmpty(post.getLinkIdsText()) && post.getLinkIdsText().contains(circleId) &&
                !AppUtils.isPostHidden(post))) {
          wrappers.remove(wrapper);
          isUpdated = true;
        }
      }

      // After a removal the list is rebuilt and both loads run again to refill the wall from the
      // server.
      if (isUpdated) {
        // Reload posts to handle changes.
        displayItems = buildDisplayItems();

        if (displayItems.isEmpty()) {
          showNoPostsMessage();
        }

        adapter.setItems(displayItems);

        loadFootprints();
        loadPosts();
      }
    }
  }

  @Override
  public void followPost(final app.model2.Post dbPost, final String circleId) {
    // Delegates to the base class, then records the join in analytics.
    super.followPost(dbPost, circleId);

    // Record joining post.
    AnalyticsTracker.trackJoinPost();
  }

  @Override
  public void onNewsAction(Object obj, NewsActionListener.NewsAction type) {
    // The send-friend-request action is handled here; a valid pending request from the owner is
    // accepted instead of sending a new one, otherwise SendFriendRequestActivity opens with the
    // id, source, sourceId and 2.
    if (type == NewsActionListener.NewsAction.PRESENT_SEND_FRIEND_REQUEST && obj instanceof String) {
      if (profileInfo != null && profileInfo.isValid()) {
        FriendRequest.acceptFriendRequest(profileInfo.getRequestId(), profileInfo.isLocal())
                .continueWith(task -> {
                  // On success the header is cleared and the first row redrawn so the request no
                  // longer shows.
                  if (!task.isFaulted()) {
                    // Update data.
                    profileInfo = null;
                    ((UserWallAdapter) adapter).header = null;
                    adapter.notifyFirstItemChanged();
                  } else {
                    int code = ((ParseError)task.getError()).getDetailCode();
                    // Detail code 2011 also calls ContactRequest.deleteByUserId for that user and
                    // clears the header; the error dialog is shown for every failure either way.
                    if (code == 2011) {
                      ContactRequest.deleteByUserId(profileInfo.getUserId());
                      // Update data.
                      profileInfo = null;
                      ((UserWallAdapter) adapter).header = null;
                      adapter.notifyFirstItemChanged();
                    }

                    // Error processing data.
                    AppUtils.showAlertDialog(getContext(), R.string._FriendRequests_AcceptError);
                  }

                  return null;
                });
      } else {
        SendFriendRequestActivity.start(getContext(), (String) obj, source,
                sourceId, 2);
      }
    } else {
      super.onNewsAction(obj, type);
    }
  }
}
