/*
 * Shows one user's profile screen, the viewer's own or someone else's, for the user id passed in
 * the launch intent. onCreate resolves the user, refetches the profile when its data is missing or
 * due, and decides the relationship with updateRelationship before anything is bound. It then
 * starts the mutual-friends, circles and latest-post loads. bindProfile rebuilds every section
 * from the activity's fields: user, relationship, friendRequest, mutualFriends, the two circle
 * lists and latestPost. It runs again after async results, on every resume, and through refresh
 * and reload. A local broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package me.velvilio.velvilio.ui.users.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;
import bolts.TaskCompletionSource;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.ParseCloud;

import io.realm.Realm;

import org.apache.commons.collections4.CollectionUtils;

import app.outline.ToStringHelper;

import app.helpers.AppUtils;
import app.helpers.PopupDismissListener;
import app.helpers.ScreenType;

import app.analytics.AnalyticsTracker;

import j.b.a.h.cache.FetchTimeCache;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;

import app.realm.migration.ViewUtils;

import app.model2.Circle;
import app.model2.User;

import app.data.realm.CachedUser;
import app.data.realm.ContactRequest;
import app.data.realm.FriendRequestList;
import app.data.realm.LocalPost;

import app.chat.invite.AppUser;
import app.chat.invite.FriendRequest;
import app.chat.invite.NewsMapCallback;
import app.core.main.data.parse.Post;

import app.parse.cache.CircleCache;
import app.parse.cache.ConversationCache;

import app.language.DeepLinkRoute;

import app.ui.base.BaseActivity;

import app.news.list.NewsItemDecoration;

import app.ui.base.popups.ActionSheet;

import app.ui.settings.SettingViewHolder;

import app.ui.profile.AvatarUserAdapter;
import app.ui.profile.CircleAdapter;
import app.ui.profile.ProfileLoadContinuation;
import app.ui.profile.UserProfileReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.chats.common.SinglePostChatViewHolder;
import me.velvilio.velvilio.ui.general.ImageBrowserActivity;
import me.velvilio.velvilio.ui.general.views.EmojiButton;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.general.views.ShareScreenshotView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.posts.search.SearchUserPostsActivity;
import me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagUserPostsActivity;
import me.velvilio.velvilio.ui.posts.users.UserWallActivity;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;

/**
 * Nearly all state sits in public fields, so the static refresh and reload helpers and the
 * receiver built in onCreate can work on the activity instance directly.
 */
public class UserProfileActivity extends BaseActivity.ToolbarActivity {

  /**
   * Required. onCreate finishes the screen at once when the intent carries no value or an empty
   * one.
   */
  public String userId;
  /**
   * Starts as whatever findUserById returns, which may lack loaded data. It is replaced by the
   * fetched profile when the fetch in onCreate succeeds.
   */
  public User user;
  /**
   * 0 means no source was given. Every launch made from this screen substitutes 100 in that case.
   */
  public int source;
  public String sourceId;
  /**
   * Null until onCreateOptionsMenu runs, which is why updateRelationship checks it before hiding
   * the item.
   */
  public MenuItem rightMenuItem;
  public BroadcastReceiver updateReceiver;

  // Main UI
  @BindView(R.id.mAvatarImageView) public ImageView mAvatarImageView;
  @BindView(R.id.mDisplayNameTextView) public EmojiTextView mDisplayNameTextView;
  @BindView(R.id.mUsernameTextView) public TextView mUsernameTextView;
  @BindView(R.id.mAgeSexLocationLinearLayout) public LinearLayout mAgeSexLocationLinearLayout;
  @BindView(R.id.mGenderImageView) public ImageView mGenderImageView;
  @BindView(R.id.mAgeTextView) public TextView mAgeTextView;
  @BindView(R.id.mRegionTextView) public TextView mRegionTextView;
  @BindView(R.id.mIntroTextView) public EmojiTextView mIntroTextView;
  @BindView(R.id.mMainActionButton) public EmojiButton mMainActionButton;
  @BindView(R.id.mLatestPostWrapper) public RelativeLayout mLatestPostWrapper;
  @BindView(R.id.mLatestPostWrapperAdjustmentView) public View mLatestPostWrapperAdjustmentView;
  @BindView(R.id.mViewUserWallLinearLayout) public LinearLayout mViewUserWallLinearLayout;
  @BindView(R.id.mHashtagsSectionRelativeLayout) public RelativeLayout mHashtagsSectionRelativeLayout;
  @BindView(R.id.mHashtagsLinearLayout) public LinearLayout mHashtagsLinearLayout;
  /**
   * Created on the first bind that has a post, then rebound on later binds rather than recreated.
   */
  public SinglePostChatViewHolder latestPostViewHolder;
  /**
   * Null both when the user has no post and when none has been loaded yet. fetchLatestPost only
   * looks one up while this is null, so reload clears it to force a fresh lookup.
   */
  public LocalPost latestPost;

  // Mutual Friends
  @BindView(R.id.mMutualFriendsWrapperRelativeLayout)
  public RelativeLayout mMutualFriendsWrapperRelativeLayout;
  public AvatarUserAdapter mutualFriendsAdapter;
  @BindView(R.id.mMutualFriendsTitle) public EmojiTextView mMutualFriendsTitle;
  @BindView(R.id.mMutualFriendsProgressBar) public ProgressBar mMutualFriendsProgressBar;
  @BindView(R.id.mMutualFriendsRecyclerView) public RecyclerView mMutualFriendsRecyclerView;
  @BindView(R.id.mMutualFriendsLeftGradientImageView)
  public ImageView mMutualFriendsLeftGradientImageView;
  @BindView(R.id.mMutualFriendsRightGradientImageView)
  public ImageView mMutualFriendsRightGradientImageView;
  /**
   * Null means the list is still loading, and updateMutualFriends shows the progress bar. An empty
   * list means zero mutual friends.
   */
  public List<? extends User> mutualFriends;

  // Show Circles
  @BindView(R.id.mAdminOfShowCirclesWrapperRelativeLayout)
  public RelativeLayout mAdminOfShowCirclesWrapperRelativeLayout;
  public CircleAdapter adminShowCirclesAdapter;
  @BindView(R.id.mJoinedShowCirclesWrapperRelativeLayout)
  public RelativeLayout mJoinedShowCirclesWrapperRelativeLayout;
  @BindView(R.id.mJoinedShowCirclesTitle) public EmojiTextView mJoinedShowCirclesTitle;
  @BindView(R.id.mAdminOfShowCirclesTitle) public EmojiTextView mAdminOfShowCirclesTitle;
  @BindView(R.id.mAdminOfShowCirclesLoadingRelativeLayout)
  public RelativeLayout mAdminOfShowCirclesLoadingRelativeLayout;
  @BindView(R.id.mJoinedShowCirclesLoadingRelativeLayout)
  public RelativeLayout mJoinedShowCirclesLoadingRelativeLayout;
  public CircleAdapter joinedShowCirclesAdapter;
  @BindView(R.id.mAdminOfShowCirclesRecyclerView) public RecyclerView mAdminOfShowCirclesRecyclerView;
  @BindView(R.id.mJoinedShowCirclesRecyclerView) public RecyclerView mJoinedShowCirclesRecyclerView;
  /**
   * Recreated on every loadShowCircles call. Both lists are then filled by appending and by
   * inserting at the front.
   */
  public List<Circle> adminShowCircles;
  public List<Circle> joinedShowCircles;
  /**
   * True only while fetchCirclesByIds is running. updateShowCircles shows the loading views during
   * that time.
   */
  public boolean loadingCircles;
  /**
   * Once true, it hides both circle sections whatever the lists hold. No method of this class sets
   * it back to false.
   */
  public boolean noCircles;

  // Footer
  @BindView(R.id.mFooterWrapper) public RelativeLayout mFooterWrapper;
  @BindView(R.id.mFooterButton) public Button mFooterButton;
  @BindView(R.id.mFooterProgressBar) public ProgressBar mFooterProgressBar;

  // State
  public ProfileMode relationship;
  public FriendRequestList friendsCache;
  /**
   * Makes sure ContactRequest.findPendingRequest is queried at most once for this activity, even
   * when updateRelationship runs many times.
   */
  public boolean friendRequestFetched = false;
  public ContactRequest friendRequest;
  /**
   * When non-null, shareScreenshot acts. clearScreenshotView resets it once the view has slid out.
   */
  public ShareScreenshotView screenshotView;
  public SettingViewHolder.SwitchViewHolder starFriendRow;

  public boolean resumed = false;

  /**
   * Rebinds from the current fields only. Unlike reload, it neither recomputes the relationship
   * nor looks up the latest post again.
   */
  public static void refresh(UserProfileActivity activity) {
    activity.bindProfile();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    userId = intent.getStringExtra("userId");
    // Finishing here returns before any view binding or receiver registration happens.
    if (TextUtils.isEmpty(userId)) {
      finish();
      return;
    }

    // The result may be a placeholder whose data is not yet available. isDataAvailable below
    // decides the loading path.
    final User user = AppUtils.findUserById(userId, null);
    this.user = user;
    this.source = intent.getIntExtra("source", 0);
    this.sourceId = intent.getStringExtra("sourceId");

    // Captured before any fetch starts, so the continuation can tell whether the loads at the end
    // of onCreate ran against an unloaded user.
    final boolean dataAvailable = user.isDataAvailable();

    setContentView(R.layout.activity_profile_user);
    ButterKnife.bind(this);
    initToolbar();
    setTitleRes(dataAvailable ? R.string._UserProfile : R.string._Loading);

    // The fetch runs when data is missing, or when the profile belongs to someone else and
    // FetchTimeCache reports a refresh is due. A loaded own profile is never refetched here.
    if (!dataAvailable || (!AppUser.getCurrentUserId().equals(userId) && FetchTimeCache.getInstance().isProfileFetchDue(userId))) {
      AppUser.fetchUserProfile(userId).continueWith(task -> {
        if (!task.isFaulted()) {
          // The fetched profile replaces the user that had no data when the screen opened
          this.user = task.getResult();
          setTitleRes(R.string._UserProfile);

          // The loads started later in onCreate return early, or fill only partly, while user data
          // is missing, so they are repeated once the data arrives.
          if (!dataAvailable) {
            fetchMutualFriends();
            loadShowCircles();
          }

          // Regardless, need to refresh the UI
          bindProfile();
        } else {
          // If the fetch fails, the screen closes, whether it was loading for the first time or
          // only refreshing.
          finish();
        }

        return null;
      }, Task.UI_THREAD_EXECUTOR);
    }

    mAvatarImageView.setOnClickListener(v -> {
      if (user.isDataAvailable()) {
        // The avatar URL, as in bindProfile's loadAvatar call. An empty value means tapping opens
        // nothing.
        final String avatarUrl = user.getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
          List<String> urls = new ArrayList<>();
          urls.add(avatarUrl);
          // Opens the image browser on a one-item list at index 0.
          ImageBrowserActivity.start(this, urls, null, 0, false, false, null);
        }
      }
    });

    // Must be called first before binding or fetching data
    updateRelationship();

    // These run against the user as resolved so far. Without loaded data they return early or only
    // collect matches from the viewer's own circles.
    fetchMutualFriends();
    loadShowCircles();
    fetchLatestPost();

    bindProfile();

    // For NONE, the button sends a friend request or accepts a pending one. For FRIEND and SELF,
    // it opens a chat with the user's object id, which for SELF is the viewer's own.
    mMainActionButton.setOnClickListener(v -> {
      if (!AppUtils.isUserLoadedAndAvailable(this.user)) {
        AppUtils.showLongToastResId(R.string._UserProfile_UserDataNotLoadedError);
        return;
      }

      if (relationship == ProfileMode.NONE) {
        final ContactRequest friendRequest = this.friendRequest;
        // A missing or invalid pending request means the viewer has nothing to accept, so the
        // send-request screen opens instead.
        if (friendRequest == null || !friendRequest.isValid()) {
          int requestSource = (source != 0) ? source : 100;
          SendFriendRequestActivity.start(this, userId, requestSource, sourceId, 1);
        } else {
          FriendRequest.acceptFriendRequest(friendRequest.getRequestId(), friendRequest.isLocal()).continueWith(task -> {
            if (!task.isFaulted()) {
              this.friendRequest = null;
            } else {
              // Only detail code 2011 drops the local request copy and resets the button to its
              // send state. Every failure, 2011 included, then shows the accept-error dialog.
              if (((ParseError) task.getError()).getDetailCode() == 2011) {
                ContactRequest.removeLocal(this.friendRequest.getRequestId());
                this.friendRequest = null;
                updateMainActionButton();
              }

              AppUtils.showAlertDialog(this, R.string._FriendRequests_AcceptError);
            }
            return null;
          });
        }
      } else {
        AppUtils.startActivityWithString(this, ChatRoomActivity.class, "userId",
            this.user.getObjectId());
      }
    });

    // Holds the viewer's request lists. updateMainActionButton reads its sent requests to choose
    // between Add Friend and Pending.
    this.friendsCache =
        FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());

    // Each action name comes from a string resource, so senders and this filter must use the same
    // resource.
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));
    intentFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
    intentFilter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));
    intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
    intentFilter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));
    intentFilter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));
    intentFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
    intentFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));
    intentFilter.addAction(getString(R.string.KCUserDidTakeScreenshotNotification));

    // Created only when absent, so this activity instance keeps a single receiver.
    if (updateReceiver == null) {
      updateReceiver = new UserProfileReceiver(this);
    }
    // LocalBroadcastManager delivers only broadcasts sent inside this app process. The matching
    // unregister is in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

    rightMenuItem = menu.findItem(R.id.menuItemRight);
    rightMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.three_dots_icon, null));
    rightMenuItem.setTitle(getResources().getString(R.string._Options));
    // Hidden on one's own profile and on a loaded system account, which has a post count of 1.
    // Shown while data is still unloaded.
    rightMenuItem.setVisible(relationship != ProfileMode.SELF && (!user.isDataAvailable() || user.getPostCount() != 1));

    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
  }

  /**
   * Asks for confirmation before unfriending, and names the user through getDisplayName with a
   * fallback string.
   */
  public void onFooterButtonClick(final View view) {
    final AlertDialog.Builder builder =
        new AlertDialog.Builder(this);
    final String str =
        String.format(getResources().getString(R.string._UserProfile_RemoveFriendConfirmation),
            AppUtils.getDisplayName(this.user, null, R.string._ThisUser));
    builder.setMessage(str);

    // The unfriend result is handled on the UI thread. Success shows a message and failure shows
    // the error's string resource. Neither case rebinds the screen here.
    builder.setPositiveButton(R.string._UserProfile_RemoveFriendMenuItem, (dialog, which) -> AppUser.unfriend(userId).continueWith(task -> {
      if (!task.isFaulted()) {
        AppUtils.showAlertMessage((Context) this,
            String.format(getResources().getString(R.string._UserProfile_FriendRemoved),
                AppUtils.getDisplayName(this.user, null, R.string._ThisUser)));
      } else {
        AppUtils.showAlertDialog(this,
            ((ParseError) task.getError()).getErrorStringRes());
      }
      return null;
    }, Task.UI_THREAD_EXECUTOR));

    // An empty handler, so Cancel only closes the dialog.
    builder.setNegativeButton(R.string._Cancel, (dialog, which) -> {
    });

    final AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menuItemRight) {
      // Without loaded data, tapping the item does nothing, yet the event still counts as handled
      // by the true return below.
      if (user.isDataAvailable()) {
        final ActionSheet actionSheet = new ActionSheet(this, null, getWindow());
        actionSheet.addItem(
            getString(R.string._ReportUsers_MenuItem),
            v -> {
              final ActionSheet subActionSheet =
                  new ActionSheet(
                      this,
                      String.format(
                          getString(R.string._ReportUsers_AskForReason),
                          AppUtils.getDisplayName(user, null, R.string._ThisUser_Small)
                      ),
                      getWindow()
                  );

              // Four fixed reasons. The shown, localized text of the chosen reason is sent as the
              // report reason.
              final List<String> reportOptionTextList = new ArrayList<>();
              reportOptionTextList.add(getString(R.string._ReportUsers_SpammingOrAnnoying));
              reportOptionTextList.add(getString(R.string._ReportUsers_InsultingOrHarassing));
              reportOptionTextList.add(getString(R.string._ReportUsers_FakeOrImpersonation));
              reportOptionTextList.add(getString(R.string._ReportUsers_OtherReasons));

              for (final String optionText : reportOptionTextList) {
                subActionSheet.addItem(optionText, v1 -> {
                  // Sent without waiting: the sub-sheet closes right after the call, and only a
                  // successful report shows a message.
                  AppUser.reportUser(userId, optionText).continueWith(task -> {
                    if (!task.isFaulted()) {
                      AppUtils.showAlertMessage((Context) UserProfileActivity.this,
                          String.format(getString(R.string._ReportUsers_ReportSubmitted),
                              AppUtils.getDisplayName(user, null, R.string._ThisUser)));
                    }
                    return null;
                  }, Task.UI_THREAD_EXECUTOR);
                  subActionSheet.dismiss();
                });
              }
              subActionSheet.addItem(getString(R.string._Cancel),
                  v1 -> subActionSheet.dismiss());
              subActionSheet.showAtLocation(
                  findViewById(android.R.id.content),
                  Gravity.CENTER,
                  0,
                  0);
              // The main sheet closes as the reason sheet opens, so only one sheet is visible at a
              // time.
              actionSheet.dismiss();
            }
        );

        final CachedUser currentUser = CachedUser.getCurrentUser();
        // When userId is absent from the viewer's chat id text, the item offers blocking; when
        // present, it offers unblocking. bindProfile treats the same containment as userBlocked.
        final boolean beBlocked = !currentUser.getChatIdText().contains(userId);

        actionSheet.addItem(
            getString(
                beBlocked ? R.string._BlockUsers_BlockUserMenuItem : R.string._BlockUsers_UnblockUserMenuItem
            ),
            v -> {
              if (beBlocked) {
                // Blocking a friend first asks for confirmation. Blocking anyone else, and
                // unblocking, runs at once.
                if (relationship == ProfileMode.FRIEND) {
                  AppUtils.showConfirmationDialog(
                      this,
                      R.string._BlockUsers_UnfriendConfirmationMessage,
                      R.string._BlockUsers_UnfriendConfirmationMenuItem,
                      R.string._Cancel,
                      (dialog, which) -> setBlocked(true));
                } else {
                  setBlocked(true);
                }
              } else {
                setBlocked(false);
              }

              actionSheet.dismiss();
            }
        );

        actionSheet.addItem(getString(R.string._Cancel),
            v -> actionSheet.dismiss());
        actionSheet.showAtLocation(
            findViewById(android.R.id.content),
            Gravity.CENTER,
            0,
            0);
      }

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onPause() {
    super.onPause();

    // Only tracked here; nothing else in this class reads it.
    resumed = false;
  }

  @Override public void onResume() {
    super.onResume();

    resumed = true;
    // Rebinds on every resume, so changes made on other screens while this one was paused show up.
    bindProfile();
  }

  public final void loadShowCircles() {
    // Fresh lists on each call, so reload paths do not pile up duplicates.
    adminShowCircles = new ArrayList<>();
    joinedShowCircles = new ArrayList<>();

    // On one's own profile, getGroups is the list of shown circle ids. Private circles go to the
    // admin list and featured ones to the joined list. Circles that are unavailable or fail
    // isNewCircleMember are skipped.
    if (userId.equals(AppUser.getCurrentUserId())) {
      for (final String circleId : user.getGroups()) {
        // The lookup can return a circle without data, hence the availability check before any of
        // its flags are read.
        final Circle circle = AppUtils.findCircleById(circleId, (Realm) null);

        if (circle.isDataAvailable() && AppUtils.isNewCircleMember(circle)) {
          if (circle.isPrivate()) {
            adminShowCircles.add(circle);
          } else if (circle.isFeatured()) {
            joinedShowCircles.add(circle);
          }
        }
      }

      if (adminShowCircles.isEmpty() && joinedShowCircles.isEmpty()) {
        noCircles = true;
      }
    } else {
      // For another user, the scan covers the viewer's own circles. Those where userId has a tag
      // go to the admin list; those where userId is only a member go to the joined list.
      final List<Circle> ownCircles = app.data.realm.Circle.getMyCircles();

      for (final Circle circle : ownCircles) {
        if (circle.hasTag(userId)) {
          adminShowCircles.add(circle);
        } else if (circle.hasMember(userId)) {
          joinedShowCircles.add(circle);
        }
      }

      // Without loaded user data, the getGroups-based lookup is skipped. Only own-circle matches
      // are kept, and noCircles is left as it was.
      if (!user.isDataAvailable()) {
        return;
      }

      // Only users with a non-empty getGroups list reach the cache or the server. The cache is
      // keyed by userId, so a later load of the same profile skips the fetch.
      if (user.getGroups().size() > 0) {
        // Keyed by userId and filled by the fetch below, so it holds this user's shown circles
        // from an earlier visit.
        final List<Circle> cachedCircles =
            (List<Circle>) ConversationCache.getInstance().get(userId);

        // A cached circle is prepended only if it is active, is still listed in the user's
        // getGroups, and was not already added from the current user's own circles. This keeps
        // any circle from appearing twice.
        if (cachedCircles != null) {
          for (final Circle circle : cachedCircles) {
            if (AppUtils.isUserActive(circle) && user.getGroups().contains(circle.getObjectId())) {
              if (!adminShowCircles.contains(circle) && !joinedShowCircles.contains(circle)) {
                if (circle.hasTag(userId)) {
                  adminShowCircles.add(0, circle);
                } else {
                  joinedShowCircles.add(0, circle);
                }
              }
            }
          }

          // Both lists empty after the cache pass means nothing to show, so both sections stay
          // hidden.
          if (adminShowCircles.isEmpty() && joinedShowCircles.isEmpty()) {
            noCircles = true;
          }
        } else {
          // Splits the user's circle ids in two. Circles not loaded locally are fetched. Loaded
          // circles that are not featured are kept, and loaded featured ones are dropped.
          final List<Circle> cachedCircleList = new ArrayList<>();
          final List<String> circlesToBeFetched = new ArrayList<>();

          for (final String circleId : user.getGroups()) {
            final Circle circle = AppUtils.findCircleById(circleId, (Realm) null);
            if (!AppUtils.isCircleLoaded(circle)) {
              circlesToBeFetched.add(circleId);
            } else if (!circle.isFeatured()) {
              cachedCircleList.add(circle);
            }
          }

          // Set before the fetch starts, so a bind during the fetch shows the loading views.
          loadingCircles = true;

          app.chat.invite.Circle.fetchCirclesByIds(circlesToBeFetched).continueWith(task -> {
            // Cleared before the fault check, so a failed fetch also ends loading. Only a
            // successful fetch calls updateShowCircles.
            loadingCircles = false;

            if (!task.isFaulted()) {
              if (!CollectionUtils.isEmpty(task.getResult())) {
                cachedCircleList.addAll(task.getResult());
              }

              // Stored even when empty, so the next load of this profile takes the cache branch
              // and skips the fetch.
              ConversationCache.getInstance().put(userId, cachedCircleList);

              if (!cachedCircleList.isEmpty()) {
                // Each circle is inserted at index 0, which reverses the list. With fetched joined
                // circles X then Y and an own-circle match Z, joined becomes Y, X, Z.
                for (final Circle circle : cachedCircleList) {
                  if (circle.hasTag(userId)) {
                    adminShowCircles.add(0, circle);
                  } else {
                    joinedShowCircles.add(0, circle);
                  }
                }
              } else if (adminShowCircles.isEmpty() && joinedShowCircles.isEmpty()) {
                noCircles = true;
              }

              updateShowCircles();
            }

            return null;
          }, Task.UI_THREAD_EXECUTOR);
        }
      } else if (adminShowCircles.isEmpty() && joinedShowCircles.isEmpty()) {
        noCircles = true;
      }
    }
  }

  public final void fetchMutualFriends() {
    if (AppUtils.isUserLoadedAndAvailable(user)
        && !user.getObjectId().equals(AppUser.getCurrentUserId())) {
      if (user.getPostCount() == 1) {
        // System account
        return;
      }

      boolean fetchTask = true;
      // CircleCache keyed by userId holds a mutual-friends list from an earlier load. When
      // present, it is used and no server call is made.
      if (CircleCache.getInstance().get(userId) != null) {
        mutualFriends = (List<? extends User>) CircleCache.getInstance().get(userId);
        fetchTask = false;
      } else if (user instanceof CachedUser && !TextUtils.isEmpty(((CachedUser) user).getPendingIds())) {
        mutualFriends = CachedUser.toUsers(((CachedUser) user).getPendingIdList());
      }

      if (fetchTask) {
        final String currentUserId = AppUser.getCurrentUserId();
        final String userId = this.userId;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        TaskCompletionSource<List<User>> taskCompletionSource = new TaskCompletionSource<>();
        // The cloud function gets userId as its only parameter. NewsMapCallback completes the task
        // source with the result list or an error.
        ParseCloud.callFunctionInBackground("fetchMutualFriends_v2", params, new NewsMapCallback(userId, currentUserId, taskCompletionSource));
        taskCompletionSource.getTask().continueWith(task -> {
          if (!task.isFaulted()) {
            // Only success replaces the list. On failure, a null list stays null and the progress
            // bar keeps showing.
            mutualFriends = task.getResult();
            updateMutualFriends();
          }
          return null;
        }, Task.UI_THREAD_EXECUTOR);
      }
    }
  }

  /**
   * Passed to slideOut in shareScreenshot as its completion callback.
   */
  public void clearScreenshotView() {
    screenshotView = null;
  }

  /**
   * Shows the latest stored post of the user and refreshes it from the server when due.
   */
  public final void fetchLatestPost() {
    // With no loaded user there is nothing to show, and a post kept from before is dropped.
    if (!AppUtils.isUserLoadedAndAvailable(user)) {
      latestPost = null;
      return;
    }

    // A verified user who is not a friend gets no post preview.
    if (relationship == ProfileMode.NONE && user.isVerifiedUser()) {
      latestPost = null;
      return;
    }

    if (latestPost == null) {
      // The local store is read first with a limit of 1, so a stored post shows at once while the
      // server fetch runs.
      List<LocalPost> posts = LocalPost.findPostsByAuthor(user, null, 1);
      if (!posts.isEmpty()) {
        latestPost = posts.get(0);
      }
      // The server fetch runs only when FetchTimeCache says it is due for this userId.
      if (FetchTimeCache.getInstance().isCircleFetchDue(userId)) {
        Post.fetchUserWallPosts(user, null, 1, Post.WallFilter.NONE).continueWith(task -> {
          if (!task.isFaulted() && !task.isCancelled()) {
            // The fetch time is recorded on any success, even an empty result, so the next visit
            // within the interval skips the fetch.
            FetchTimeCache.getCircleFetchTimes().put(userId, new Date());
            if (!CollectionUtils.isEmpty(task.getResult())) {
              // A server post replaces the stored one, and the whole screen is rebound so the
              // preview shows it.
              latestPost = task.getResult().get(0);
              bindProfile();
            }
          }
          return null;
        }, Task.UI_THREAD_EXECUTOR);
      }
    }
  }

  /**
   * Called many times, on creation, on resume and after async loads, so each branch sets every
   * view it touches, both visible and gone.
   */
  public final void bindProfile() {
    // Name and Username

    if (!AppUtils.isUserLoadedAndAvailable(user)) {
      // Placeholder text while the user isn't loaded. The avatar is not loaded in this branch.
      mDisplayNameTextView.setText("?");
      mUsernameTextView.setText("");

      mIntroTextView.setVisibility(View.GONE);
    } else {
      // Loads the avatar at size 60 and uses the user's bubble color index for the fallback
      // colour.
      AppUtils.loadAvatar(mAvatarImageView, user.getAvatarUrl(), 60.0f,
          user.getChatsInfoBubbleColorIndex());

      mDisplayNameTextView.setText(AppUtils.getDisplayName(user, null, R.string._UserProfile_NoDisplayName));
      // Gray when the last name is empty, black otherwise. System accounts, with a post count of
      // 1, keep the layout's colour.
      if (user.getPostCount() != 1) {
        mDisplayNameTextView.setTextColor(ResourcesCompat.getColor(getResources(),
            TextUtils.isEmpty(user.getLastName()) ? R.color.LIGHT_GRAY_COLOR_CCCCCC : R.color.BLACK_COLOR_000000,
            null
        ));
      }

      if (user.getPostCount() == 1) {
        mUsernameTextView.setText(R.string._UserProfile_SystemAccount);
        mUsernameTextView.setTextColor(ResourcesCompat.getColor(getResources(),
            R.color.DEEP_BLUE_COLOR_2E4C6A, null));
      } else if (user.getUsername().length() >= getResources().getInteger(R.integer.KCMinUsernameLength)
          && user.getUsername().length() <= getResources().getInteger(R.integer.KCMaxUsernameLength)
          && !user.getUsername().startsWith("+velvilio")) {
        mUsernameTextView.setText(String.format(getString(R.string._UserProfile_VelvilioID),
            user.getUsername()));
        mUsernameTextView.setTextColor(ResourcesCompat.getColor(getResources(),
            R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
      } else {
        mUsernameTextView.setText("");
      }

      boolean hasDisplayedBriefInfo = false;

      // The gender symbol shows only when getLocation is exactly "Male" or "Female". Null or any
      // other value hides it.
      if (user.getLocation() == null ||
          (!user.getLocation().equals("Male") &&
          !user.getLocation().equals("Female") )) {
        mGenderImageView.setVisibility(View.GONE);
      } else {
        hasDisplayedBriefInfo = true;
        if (user.getLocation().equals("Male")) {
          mGenderImageView.setImageDrawable(
              ResourcesCompat.getDrawable(getResources(), R.drawable.gender_symbol_male,
                  null));
        } else if (user.getLocation().equals("Female")) {
          mGenderImageView.setImageDrawable(
              ResourcesCompat.getDrawable(getResources(), R.drawable.gender_symbol_female,
                  null));
        }

        mGenderImageView.setVisibility(View.VISIBLE);
      }

      if (user.getBirthday() == null) {
        mAgeTextView.setVisibility(View.GONE);
      } else {
        hasDisplayedBriefInfo = true;
        final Calendar c = Calendar.getInstance();
        // Elapsed time since the birthday is read as a date after the epoch, and its year minus
        // 1970 gives the age. Thirty years and a few months elapsed lands thirty years past 1970,
        // so 30 shows.
        c.setTimeInMillis(ToStringHelper.currentTimeMillis() - user.getBirthday().getTime());
        final String age = "" + (c.get(Calendar.YEAR) - 1970);
        mAgeTextView.setText(age);

        mAgeTextView.setVisibility(View.VISIBLE);
      }

      if (mGenderImageView.getVisibility() == View.VISIBLE) {
        final ViewGroup.MarginLayoutParams params =
            (ViewGroup.MarginLayoutParams) mGenderImageView.getLayoutParams();
        // A gap of 4dp when the age follows the symbol, and 16dp when the symbol stands alone.
        params.setMargins(0, 0, AppUtils.dpToPx(mAgeTextView.getVisibility() == View.VISIBLE ? 4.0f : 16.0f), 0);
        mGenderImageView.requestLayout();
      }

      if (TextUtils.isEmpty(user.getEmail())) {
        mRegionTextView.setVisibility(View.GONE);
      } else {
        hasDisplayedBriefInfo = true;

        final String timeZone = user.getTimezone();
        final String emailAddress = user.getEmail();
        final String phone = user.getPhone();

        String negotiations = "";
        // With a timezone, all three values are joined with ", ". Without one, phone then email.
        // With neither, only the email. For example, phone P and email E give "P, E".
        if (!TextUtils.isEmpty(timeZone)) {
          negotiations = timeZone + ", " + phone + ", " + emailAddress;
        } else if (!TextUtils.isEmpty(phone)) {
          negotiations = phone + ", " + emailAddress;
        } else {
          negotiations = emailAddress;
        }

        mRegionTextView.setText(negotiations);
        mRegionTextView.setVisibility(View.VISIBLE);
      }

      // The row stays visible when any one of gender, age or region is shown.
      mAgeSexLocationLinearLayout.setVisibility(hasDisplayedBriefInfo ? View.VISIBLE : View.GONE);


      // The intro shows only for a non-empty getCountry value on a user who is neither blocked nor
      // muted. System accounts get the default intro text instead.
      if (!TextUtils.isEmpty(user.getCountry()) &&
          !CachedUser.getCurrentUser().getChatIdText().contains(userId) &&
          !CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {
        mIntroTextView.setText(user.getPostCount() == 1 ? getString(R.string._SystemAccount_DefaultIntro) : user.getCountry());
        mIntroTextView.setVisibility(View.VISIBLE);
        mIntroTextView.setOnClickListener(v -> {
          ViewGroup container = findViewById(android.R.id.content);
          Window window = getWindow();
          ViewUtils.showFullScreenText(this, container, mIntroTextView.getText().toString(), window);
        });

        final ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) mIntroTextView.getLayoutParams();
        // 2dp above the intro when the info row is shown, and 8dp when the intro sits directly
        // under the name.
        layoutParams.setMargins(0,
            AppUtils.dpToPx(mAgeSexLocationLinearLayout.getVisibility() == View.VISIBLE ? 2.0f : 8.0f),
            0,
            AppUtils.dpToPx(8.0f));
        mIntroTextView.requestLayout();
      } else {
        mIntroTextView.setVisibility(View.GONE);
      }
    }

    // The three helpers rebuild the sections that also refresh on their own when their async loads
    // finish.
    updateMainActionButton();

    updateMutualFriends();

    updateShowCircles();

    final boolean btnVisible = AppUtils.isUserLoadedAndAvailable(user);
    // Containment in the viewer's chat id text marks the user as blocked, and containment in the
    // member id text marks them as muted. Either one hides the wall, hashtags, star row and
    // footer.
    final boolean userBlocked = CachedUser.getCurrentUser().getChatIdText().contains(userId);
    final boolean userMuted = CachedUser.getCurrentUser().getMemberIdText().contains(userId);

    if (!btnVisible || userBlocked || userMuted) {
      mViewUserWallLinearLayout.setVisibility(View.GONE);
    } else {
      LocalPost post = latestPost;
      if (post != null) {
        if (latestPostViewHolder == null) {
          latestPostViewHolder = new SinglePostChatViewHolder(mLatestPostWrapper);
        }
        latestPostViewHolder.bindPost(post);
        mLatestPostWrapper.setVisibility(View.VISIBLE);
        mLatestPostWrapperAdjustmentView.setVisibility(View.VISIBLE);
        // 124dp leaves room for the post preview; 48dp fits only the wall link.
        mViewUserWallLinearLayout.getLayoutParams().height = AppUtils.dpToPx(124f);
      } else {
        mLatestPostWrapper.setVisibility(View.GONE);
        mLatestPostWrapperAdjustmentView.setVisibility(View.GONE);
        mViewUserWallLinearLayout.getLayoutParams().height = AppUtils.dpToPx(48f);
      }

      mViewUserWallLinearLayout.setVisibility(View.VISIBLE);
      mViewUserWallLinearLayout.setOnClickListener(v -> {
        // The same source fallback of 100 is used both for the launch and for the analytics event.
        int source = this.source != 0 ? this.source : 100;
        UserWallActivity.launch(this, userId, source, sourceId);
        AnalyticsTracker.trackEnterUserWall(user, source, sourceId);
      });
    }

    // Hashtag section
    // Clear children first
    mHashtagsLinearLayout.removeAllViews();

    // Do not show when blocked.
    if (!btnVisible || userBlocked || userMuted) {
      // Hidden when unloaded, blocked or muted, like the wall link above.
      mHashtagsSectionRelativeLayout.setVisibility(View.GONE);
    } else {
      final boolean hasCurated =
          user.getSystemTags().contains(getString(R.string.KCSystemTagCuratedPost));
      final boolean hasOpinion =
          user.getSystemTags().contains(getString(R.string.KCSystemTagPoll));

      // Hidden when there is nothing to list, or when a verified user is viewed by a non-friend.
      final boolean shouldHideHashtagSection =
          (!hasCurated && !hasOpinion && user.getPostHashtags().isEmpty()) ||
              (relationship == ProfileMode.NONE &&
                  user.isVerifiedUser());

      if (shouldHideHashtagSection) {
        mHashtagsSectionRelativeLayout.setVisibility(View.GONE);
      } else {
        // Order is curated, then poll, then each post hashtag. Only the first chip gets zero
        // margins, through addHashtagView.
        boolean isFirst = true;

        if (hasCurated) {
          addHashtagView(
              AppUtils.fromHtmlText(getString(R.string._CircleWall_CuratedPostsSystemTag)),
              v -> SystemTagUserPostsActivity.startUserPosts(this, user,
                  Post.WallFilter.CURATED_AT,
                  source != 0 ? source : 100,
                  sourceId), isFirst);

          isFirst = false;
        }

        if (hasOpinion) {
          addHashtagView(
              AppUtils.fromHtmlText(getString(R.string._CircleWall_PostsWithPollsSystemTag)),
              v -> SystemTagUserPostsActivity.startUserPosts(this, user,
                  Post.WallFilter.POLL,
                  source != 0 ? source : 100,
                  sourceId), isFirst);

          isFirst = false;
        }

        for (final String tagTitle : user.getPostHashtags()) {
          addHashtagView(TextUtils.concat("#", tagTitle), v -> SearchUserPostsActivity.start(this, user,
              tagTitle,
              source != 0 ? source : 100,
              sourceId), isFirst);

          isFirst = false;
        }

        mHashtagsSectionRelativeLayout.setVisibility(View.VISIBLE);
      }
    }

    // star friend row
    if (AppUtils.isUserLoadedAndAvailable(user) && relationship == ProfileMode.FRIEND && !CachedUser.getCurrentUser().getChatIdText().contains(userId) && !CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {
      // The switch starts on when the viewer's getFollowing list contains userId.
      final DeepLinkRoute route = new DeepLinkRoute(getString(R.string._UserProfile_StarFriend),
          CachedUser.getCurrentUser().getFollowing().contains(userId));
      // Disabled while a starredUserIds property update or an unfriend task for this user is
      // registered, so a second toggle cannot start before the first is saved.
      route.enabled = UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(AppUser.getCurrentUserId(), "starredUserIds")) == null && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(userId, "unfriend")) == null;

      // The row and its listener are set up once; later binds only rebind the route.
      if (starFriendRow == null) {
        starFriendRow = new SettingViewHolder.SwitchViewHolder(findViewById(R.id.rowForStarFriend));
        starFriendRow.setSwitchListener(value -> {
          final AppUser appUser = AppUser.getCurrentUser();
          // The toggle reads getStarredUserIds, then removes or adds userId in a copy and sets the
          // copy back on the current user.
          final boolean userStarred = appUser.getStarredUserIds().contains(userId);

          if(userStarred) {
            final List<String> newIds = new ArrayList<>(appUser.getStarredUserIds());
            newIds.remove(userId);
            appUser.setStarredUserIds(newIds);
            ToStringHelper.logEvent("Star User", "User Profile", "User Id", userId, "Unstar User");
          } else {
            final List<String> newIds = new ArrayList<>(appUser.getStarredUserIds());
            newIds.add(userId);
            appUser.setStarredUserIds(newIds);
            ToStringHelper.logEvent("Star User", "User Profile", "User Id", userId, "Star User");
          }

          AnalyticsTracker.updateStarredUsersTrait();

          // The job is registered before saving, so any bind during the save disables the switch
          // through the check above.
          final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(AppUser.getCurrentUserId(), "starredUserIds");

          // On failure, local changes are reverted and the job ends at once. On success, the
          // cached account is saved first, and ProfileLoadContinuation gets the job.
          appUser.saveInBackground(e2 -> {
            if (e2 != null) {
              appUser.revert();
              job.finishPropertyUpdate();
              return;
            }

            CachedUser.saveAccount(appUser, appUser.getObjectId()).continueWith(new ProfileLoadContinuation(job), Task.UI_THREAD_EXECUTOR);
          });
        });
      }
      starFriendRow.bind(route, 0);
      starFriendRow.itemView.setVisibility(View.VISIBLE);
    } else if (starFriendRow != null) {
      starFriendRow.itemView.setVisibility(View.GONE);
    }

    // footer
    final boolean visible = AppUtils.isUserLoadedAndAvailable(user) && relationship == ProfileMode.FRIEND && user.getPostCount() != 1 && !CachedUser.getCurrentUser().getChatIdText().contains(userId) && !CachedUser.getCurrentUser().getMemberIdText().contains(userId);
    if (!visible) {
      mFooterWrapper.setVisibility(View.GONE);
    } else {
      mFooterButton.setText(R.string._UserProfile_RemoveFriend);
      ViewUtils.setRoundedBackground(mFooterButton, R.color.DARK_RED_COLOR_990000, 8.0f);

      // Footer Progress Bar
      if (UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(userId, "unfriend")) == null) {
        ViewUtils.setEnabledWithAlpha(mFooterButton, true);
        mFooterProgressBar.setVisibility(View.GONE);
      } else {
        ViewUtils.setEnabledWithAlpha(mFooterButton, false);
        mFooterProgressBar.setVisibility(View.VISIBLE);
      }

      mFooterWrapper.setVisibility(View.VISIBLE);
    }
  }

  public final void updateMainActionButton() {
    // Hidden for an unloaded, blocked or muted user. Otherwise the text and enabled state depend
    // on relationship.
    if (!AppUtils.isUserLoadedAndAvailable(user)
        || CachedUser.getCurrentUser().getChatIdText().contains(userId)
        || CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {
      mMainActionButton.setVisibility(View.GONE);
      return;
    }

    mMainActionButton.setVisibility(View.VISIBLE);
    ViewUtils.setRoundedBackground(mMainActionButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);

    // Any registered unfriend task disables the button whatever the relationship.
    boolean shouldEnableMainActionButton = UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(userId, "unfriend")) == null;

    if (relationship == ProfileMode.NONE) {
      final ContactRequest friendRequest =
          this.friendRequest;

      // A valid pending request turns the button into Accept. The button is also disabled while an
      // accepted property update for that request is registered.
      if (friendRequest != null && friendRequest.isValid()) {
        mMainActionButton.setText(R.string._UserProfile_AcceptFriendRequest);

        if (shouldEnableMainActionButton) {
          shouldEnableMainActionButton = UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(friendRequest.getRequestId(), "accepted")) == null;
        }
      } else {
        // Add Friend shows unless the cached sent requests contain userId, in which case Pending
        // shows and the button is disabled.
        final boolean showSendFriendRequestText =
            !ParseCloud.isManagedValid(friendsCache) ||
            !friendsCache.getSentRequestsOrEmpty().contains(userId);

        mMainActionButton.setText(
            getString(
                showSendFriendRequestText ? R.string._UserProfile_AddFriend : R.string._UserProfile_FriendRequestPending));

        shouldEnableMainActionButton = showSendFriendRequestText && shouldEnableMainActionButton;
      }
    } else if (relationship == ProfileMode.FRIEND) {
      mMainActionButton.setText(String.format(getString(R.string._UserProfile_MessageUser),
          AppUtils.getDisplayName(user, null, R.string._ThisUser_Small)));
    } else { // ProfileMode.SELF
      mMainActionButton.setText(R.string._UserProfile_MessageMyself);
    }

    ViewUtils.setButtonEnabled(mMainActionButton, shouldEnableMainActionButton);
  }

  public final void updateMutualFriends() {
    // Hidden on one's own profile, on system accounts and while the user is unloaded.
    if (!AppUtils.isUserLoadedAndAvailable(user) ||
        user.getObjectId().equals(AppUser.getCurrentUserId()) ||
        user.getPostCount() == 1) {
      // System account shall not have mutual friends. Viewing own profile shall not have mutual
      // friends.
      mMutualFriendsWrapperRelativeLayout.setVisibility(View.GONE);
    } else {
      // Adapter, layout manager and decoration are set once, so repeated binds do not stack
      // decorations.
      if (mutualFriendsAdapter == null) {
        mutualFriendsAdapter = new AvatarUserAdapter(userId);
        mMutualFriendsRecyclerView.setAdapter(mutualFriendsAdapter);

        mMutualFriendsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final NewsItemDecoration.HorizontalSpacingDecoration itemDecoration =
            new NewsItemDecoration.HorizontalSpacingDecoration(16.0f);
        mMutualFriendsRecyclerView.addItemDecoration(itemDecoration);
      }

      // A null list means loading, so only the progress bar shows.
      if (mutualFriends == null) {
        mMutualFriendsProgressBar.setVisibility(View.VISIBLE);
        mMutualFriendsTitle.setVisibility(View.GONE);
        mMutualFriendsRecyclerView.setVisibility(View.GONE);
        mMutualFriendsLeftGradientImageView.setVisibility(View.GONE);
        mMutualFriendsRightGradientImageView.setVisibility(View.GONE);
      } else {
        int friendCount = mutualFriends.size();
        String mutualFriendsText = getResources().getQuantityString(R.plurals._UserProfile_MutualFriends, friendCount, friendCount);
        // Right arrow only when there are mutual friends to open
        String mutualFriendsTitle = (friendCount > 0) ? mutualFriendsText + " &nbsp;<font color=#FFC800><b>&#9654;</b></font>" : mutualFriendsText;
        mMutualFriendsTitle.setText(AppUtils.fromHtmlText(mutualFriendsTitle));
        // itemCount is copied from the list size, so it must be updated together with the list
        // before refreshData.
        mutualFriendsAdapter.users = mutualFriends;
        mutualFriendsAdapter.itemCount = mutualFriendsAdapter.users.size();
        mutualFriendsAdapter.refreshData();

        mMutualFriendsProgressBar.setVisibility(View.GONE);
        mMutualFriendsTitle.setVisibility(View.VISIBLE);

        // With 0 mutual friends, only the title shows and the list and gradients stay hidden. With
        // 3, all of them show.
        if (friendCount > 0) {
          mMutualFriendsRecyclerView.setVisibility(View.VISIBLE);
          mMutualFriendsLeftGradientImageView.setVisibility(View.VISIBLE);
          mMutualFriendsRightGradientImageView.setVisibility(View.VISIBLE);
        } else {
          mMutualFriendsRecyclerView.setVisibility(View.GONE);
          mMutualFriendsLeftGradientImageView.setVisibility(View.GONE);
          mMutualFriendsRightGradientImageView.setVisibility(View.GONE);
        }
      }

      // The whole section opens the mutual-friends screen for this userId, even when the count is
      // 0.
      mMutualFriendsWrapperRelativeLayout.setOnClickListener(v -> AppUtils.startActivityWithString(this, MutualFriendsActivity.class, "userId",
          userId));

      mMutualFriendsWrapperRelativeLayout.setVisibility(View.VISIBLE);
    }
  }

  public final void updateShowCircles() {
    // Both adapters are created on the first call. They are bound later by assigning a list and
    // itemCount before notifyDataSetChanged.
    if (adminShowCirclesAdapter == null) {
      adminShowCirclesAdapter = new CircleAdapter(userId);
      mAdminOfShowCirclesRecyclerView.setAdapter(adminShowCirclesAdapter);

      mAdminOfShowCirclesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
      final NewsItemDecoration.HorizontalSpacingDecoration itemDecoration = new NewsItemDecoration.HorizontalSpacingDecoration(16.0f);
      mAdminOfShowCirclesRecyclerView.addItemDecoration(itemDecoration);
    }

    if (joinedShowCirclesAdapter == null) {
      joinedShowCirclesAdapter = new CircleAdapter(userId);
      mJoinedShowCirclesRecyclerView.setAdapter(joinedShowCirclesAdapter);

      mJoinedShowCirclesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
      final NewsItemDecoration.HorizontalSpacingDecoration itemDecoration = new NewsItemDecoration.HorizontalSpacingDecoration(16.0f);
      mJoinedShowCirclesRecyclerView.addItemDecoration(itemDecoration);
    }

    // Hidden when noCircles is set, when there are no admin circles, or when the user is blocked
    // or muted. Its loading view can show only while the list is already non-empty.
    if (noCircles || adminShowCircles.isEmpty()
        || CachedUser.getCurrentUser().getChatIdText().contains(userId)
        || CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {
      mAdminOfShowCirclesWrapperRelativeLayout.setVisibility(View.GONE);
    } else {
      if (loadingCircles) {
        mAdminOfShowCirclesLoadingRelativeLayout.setVisibility(View.VISIBLE);
      } else {
        final String circlesString =
            String.format(getString(R.string._UserProfile_AdminOfShowCirclesTitle),
                AppUtils.isUserLoadedAndAvailable(user) ? AppUtils.getDisplayName(user, null, R.string._UserProfile_NoDisplayName) : "?");
        mAdminOfShowCirclesTitle.setText(circlesString);

        mAdminOfShowCirclesLoadingRelativeLayout.setVisibility(View.GONE);
        // The adapter shares this list object rather than a copy, and itemCount is set from its
        // size before notifying.
        adminShowCirclesAdapter.circles = adminShowCircles;
        adminShowCirclesAdapter.itemCount = adminShowCirclesAdapter.circles.size();
        adminShowCirclesAdapter.notifyDataSetChanged();
      }

      mAdminOfShowCirclesWrapperRelativeLayout.setVisibility(View.VISIBLE);
    }

    // The joined section is hidden when noCircles is set. It is also hidden when the joined list
    // is empty and nothing is left to wait for: the user isn't loaded, getGroups is empty, or no
    // fetch is running. An empty list with a fetch in progress keeps the section visible, so its
    // loading view can show.
    if (noCircles || (joinedShowCircles.isEmpty() &&
        (!AppUtils.isUserLoadedAndAvailable(user) || user.getGroups().isEmpty() ||
            !loadingCircles))
    ) {
      mJoinedShowCirclesWrapperRelativeLayout.setVisibility(View.GONE);
    } else {
      if (loadingCircles) {
        mJoinedShowCirclesLoadingRelativeLayout.setVisibility(View.VISIBLE);
      } else {
        final String circlesString =
            String.format(getString(R.string._UserProfile_JoinedShowCirclesTitle),
                AppUtils.isUserLoadedAndAvailable(user) ? AppUtils.getDisplayName(user, null, R.string._UserProfile_NoDisplayName) : "?");
        mJoinedShowCirclesTitle.setText(circlesString);

        mJoinedShowCirclesLoadingRelativeLayout.setVisibility(View.GONE);
        joinedShowCirclesAdapter.circles = joinedShowCircles;
        joinedShowCirclesAdapter.itemCount = joinedShowCirclesAdapter.circles.size();
        joinedShowCirclesAdapter.notifyDataSetChanged();
      }

      mJoinedShowCirclesWrapperRelativeLayout.setVisibility(View.VISIBLE);
    }
  }

  public final void updateRelationship() {
    // Checked in order: SELF for one's own id, FRIEND for a loaded system account, FRIEND for a
    // contact, and NONE for everyone else.
    if (AppUser.getCurrentUserId().equals(userId)) {
      // Viewing oneself
      relationship = ProfileMode.SELF;
      // When the menu already exists, the options item is hidden here. Otherwise
      // onCreateOptionsMenu applies the same rule when it builds the item.
      if (rightMenuItem != null) {
        rightMenuItem.setVisible(false);
      }
    } else if (AppUtils.isUserLoadedAndAvailable(user) && user.getPostCount() == 1) {
      // System account
      relationship = ProfileMode.FRIEND;
      if (rightMenuItem != null) {
        rightMenuItem.setVisible(false);
      }
    } else if (CachedUser.isContact(user.getObjectId())) {
      // A friend already exists
      relationship = ProfileMode.FRIEND;
    } else {
      relationship = ProfileMode.NONE;

      // Only NONE looks for a pending request, and only once, guarded by friendRequestFetched.
      if (friendRequest == null && !friendRequestFetched) {
        friendRequest = ContactRequest.findPendingRequest(userId);
        friendRequestFetched = true;
      }
    }
  }

  /**
   * Builds the launch intent read by onCreate. source is always set, while sourceId is added only
   * when non-empty and so reads back as null otherwise.
   */
  public static void start(Context context, String userId, int source, String sourceId) {
    Intent intent = new Intent(context, UserProfileActivity.class);
    intent.putExtra("userId", userId);
    intent.putExtra("source", source);
    if (!TextUtils.isEmpty(sourceId)) {
      intent.putExtra("sourceId", sourceId);
    }
    context.startActivity(intent);
  }

  public static void reload(UserProfileActivity activity) {
    // The relationship and the sent requests are updated first because fetchLatestPost and
    // bindProfile read them.
    activity.updateRelationship();
    activity.friendsCache = FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());
    // Clearing the post is what makes fetchLatestPost look it up again.
    activity.latestPost = null;
    activity.fetchLatestPost();
    activity.bindProfile();
  }

  /**
   * SELF is one's own profile. FRIEND covers contacts and system accounts. NONE covers everyone
   * else and is the only mode that shows friend-request actions.
   */
  public enum ProfileMode {
    SELF,
    FRIEND,
    NONE
  }

  public final void setBlocked(boolean blocked) {
    // The wait view is not cancellable and stays up until blockUser finishes, whether it succeeds
    // or fails.
    final WaitView waitView =
        new WaitView(UserProfileActivity.this, R.string._WaitView_OneMoment, false);
    waitView.show();

    AppUser.blockUser(userId, blocked).continueWith(task -> {
      waitView.dismiss();
      if (!task.isFaulted()) {
        // On success a dialog confirms the change and the screen is rebound, which hides or shows
        // the sections guarded by the blocked check.
        AppUtils.showAlertDialog(UserProfileActivity.this,
            blocked ? R.string._BlockUsers_UserContentBlocked : R.string._BlockUsers_UserContentUnblocked);

        bindProfile();
      } else {
        AppUtils.showAlertDialog(UserProfileActivity.this,
            ((ParseError) task.getError()).getErrorStringRes());
      }

      return null;
    });
  }

  public void shareScreenshot(final RelativeLayout mShareScreenshotWrapperRelativeLayout, View view) {
    // Does nothing while no screenshot view is shown. Otherwise it disables the tapped view and
    // slides the screenshot view out, clearing the field when done.
    if (screenshotView != null) {
      view.setEnabled(false);
      screenshotView.slideOut(mShareScreenshotWrapperRelativeLayout, this::clearScreenshotView);

      User user = this.user;
      final ScreenType screenType = ScreenType.USER_PROFILE_SCREENSHOT;
      Window window = getWindow();
      View contentView = findViewById(android.R.id.content);
      // isSelf chooses the sheet subtitle and is passed to both share helpers.
      final boolean isSelf = AppUser.getCurrentUserId().equals(user.getObjectId());
      String optionsTitle = getString(isSelf ? R.string._ShareScreenshotView_ShareCurrentUserSubtitle : R.string._ShareScreenshotView_ShareUserSubtitle);
      final ActionSheet actionSheet = new ActionSheet(this, optionsTitle, window);

      actionSheet.addItem(getString(R.string._OutboundSharing_ShareToWeChatChat), option -> AppUtils.shareUserToWeChatChat(
          user, screenType, isSelf, actionSheet, option));

      actionSheet.addItem(getString(R.string._OutboundSharing_ShareToWeChatMoments), option -> {
        AppUtils.shareUserToMoments(user, screenType, isSelf, actionSheet, option);
      });

      // Later only closes the sheet, through PopupDismissListener.
      actionSheet.addItem(getString(R.string._Later), new PopupDismissListener(actionSheet));
      actionSheet.showAtLocation(contentView, Gravity.CENTER, 0, 0);

      ToStringHelper.logEvent("Share Screenshot View", this.user.getLocale(), "Source", AppUtils.getScreenName(ScreenType.USER_PROFILE_SCREENSHOT), "Tap Share on Share Screenshot View for User");
    }
  }

  public final void addHashtagView(
      final CharSequence tagTitle,
      final View.OnClickListener onClickListener,
      final boolean isFirst
  ) {
    // Inflated with attachToRoot false so the layout params come from the container, then added
    // explicitly below.
    final TextView view =
        (TextView) LayoutInflater.from(mHashtagsLinearLayout.getContext())
            .inflate(R.layout.recycler_view_header_posts_single_hashtag, mHashtagsLinearLayout, false);

    view.setText(tagTitle);
    ViewUtils.setRoundedBackground(view, R.color.DARK_SILVER_COLOR_DBDBE0, 6.0f);
    view.setOnClickListener(onClickListener);

    mHashtagsLinearLayout.addView(view);

    // Margins are reset after addView so the first chip starts flush with the container edge.
    // Later chips keep the layout's margins.
    if (isFirst) {
      ViewUtils.setMarginsDp(view, 0.0f, 0.0f, 0.0f, 0.0f);
    }
  }

  /**
   * Ends the property update job and returns null, matching the Void result a Bolts continuation
   * needs.
   */
  public static Void finishPropertyUpdate(ServerModelUpdateJob job, Task task)
      throws Exception {
    job.finishPropertyUpdate();
    return null;
  }
}
