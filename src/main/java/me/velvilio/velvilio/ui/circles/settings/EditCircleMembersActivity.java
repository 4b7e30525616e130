/*
 * Shows a circle's members in a pull-to-refresh list, filters them by a search query, and offers
 * per-member actions from an action sheet: promote or demote admins, resign as admin, remove from
 * the circle, view profile or wall, plus adding members through a separate screen. Each server
 * call is a Circle static method returning a bolts Task whose continuation runs on the UI thread.
 * Successful add, promote, remove and fetch calls rebuild members and memberItems and then call
 * updateMemberList, which chooses between the full and the filtered rows. onPositionSelected
 * indexes into whichever list that choice produced, so both must test searchQuery the same way.
 */
package me.velvilio.velvilio.ui.circles.settings;

import androidx.core.content.res.ResourcesCompat;
import org.apache.commons.collections4.CollectionUtils;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import bolts.Task;

import app.helpers.AppUtils;
import app.model2.User;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.chat.invite.Circle;
import app.circles.settings.AbstractCircleActivity;
import app.circles.settings.EditCircleMembersQueryListener;
import app.circles.settings.EditCircleMembersAdapter;
import app.news.list.PositionCallback;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration;
import app.analytics.AnalyticsTracker;
import app.ui.base.popups.ActionSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.KCSearchView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.posts.users.UserWallActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class EditCircleMembersActivity extends AbstractCircleActivity implements PositionCallback {

    public KCSearchView searchView;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Raw member list, from the circle's cache or the last fetch; the search filter runs over this
     * list, not over memberItems.
     */
    public List<? extends User> members;
    /**
     * Rows shown when no search is active, built by AppUtils.addLinkTitle from members and this
     * circle; onResume treats an empty list as not yet loaded.
     */
    public List<ItemRef> memberItems = new ArrayList<>();
    /**
     * Rows shown while searchQuery is non-empty, rebuilt from members on every updateMemberList
     * call.
     */
    public List<ItemRef> filteredMemberItems = new ArrayList<>();
    /**
     * Null or empty means no filtering; read by updateMemberList and onPositionSelected.
     */
    public String searchQuery;

    /**
     * True while a member fetch is in flight, so a pull-to-refresh does not start a second fetch.
     */
    public boolean isRefreshing = false;

    public EditCircleMembersAdapter adapter;

    public MenuItem addMenuItem;

    @Override
    public void onCircleUpdated(String circleId) {
        super.onCircleUpdated(circleId);

        // Only updates for this circle are applied, and the adapter check skips any update that
        // arrives before onCreate has created the adapter.
        if (this.adapter != null && this.circleId.equals(circleId)) {
            this.members = this.circle.getMembers();
            this.memberItems = AppUtils.addLinkTitle(this.members, Collections.singletonList(this.circle), true);

            updateMemberList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the add-members screen, launched with request code 16 from
        // onOptionsItemSelected; cancelled results are ignored.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 16) {
            List<String> selectedUserIds = data.getStringArrayListExtra("selectedUserIds");

            if (!selectedUserIds.isEmpty()) {
                final WaitView mWaitView = new WaitView(this, R.string._WaitView_Adding, false);
                mWaitView.show();

                Circle.addUsersToCircle(this.circleId, selectedUserIds).continueWith(task -> {
                    mWaitView.dismiss();

                    if (!task.isFaulted()) {
                        this.members = this.circle.getMembers();
                        this.memberItems = AppUtils.addLinkTitle(this.members, Collections.singletonList(this.circle), true);

                        updateMemberList();

                        Resources resources = getResources();
                        // The id count is passed twice, once to pick the plural form and once as
                        // the format argument, so 3 added ids select the plural form and print 3.
                        AppUtils.showAlertMessage((Context) this,
                                resources.getQuantityString(R.plurals._CircleSettings_MembersAdded, selectedUserIds.size(), selectedUserIds.size()));
                    } else {
                        ParseError error = (ParseError) task.getError();
                        AppUtils.showAlertDialog(this, error.getErrorStringRes());
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_members);
        // Binding fills mSwipeRefreshLayout, which the swipe setup below uses, so it must come
        // first.
        ButterKnife.bind(this);

        initToolbar();

        setTitleRes(R.string._CircleSettings_EditCircleMembers);

        this.searchView = (KCSearchView) findViewById(R.id.searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            this.searchView.setQueryHint(getString(R.string._Users_SearchMembers));
            this.searchView.setOnQueryTextListener(new EditCircleMembersQueryListener(this));
        }

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.usersRecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.adapter = new EditCircleMembersAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, true));

        // Configure the refreshing colors
        this.mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160f));
        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        // Kept disabled until onResume either finds existing rows or finishes its first fetch, so
        // no refresh can start before the initial data.
        this.mSwipeRefreshLayout.setEnabled(false);
        this.mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A fetch is already running, so instead of fetching again the spinner is simply
            // stopped after 500 ms.
            if (EditCircleMembersActivity.this.isRefreshing) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 500);
            } else if (!EditCircleMembersActivity.this.isRefreshing) {
                EditCircleMembersActivity.this.isRefreshing = true;

                Circle.fetchAllCircleMembers(EditCircleMembersActivity.this.circleId).continueWith(task -> {
                    if (!task.isFaulted()) {
                        EditCircleMembersActivity.this.members = task.getResult();
                        EditCircleMembersActivity.this.memberItems = AppUtils.addLinkTitle(EditCircleMembersActivity.this.members, Collections.singletonList(EditCircleMembersActivity.this.circle), true);

                        updateMemberList();
                    } else {
                        ParseError error = (ParseError) task.getError();
                        AppUtils.showLongToastResId(error.getErrorStringRes());
                    }

                    // Runs on success and failure alike, so the spinner stops and later pulls can
                    // fetch again.
                    EditCircleMembersActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                    EditCircleMembersActivity.this.isRefreshing = false;

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            // The picker opens only while getPriority() is below getMemberCount(); otherwise the
            // circle-full alert is shown. The request code 16 here must match the check in
            // onActivityResult.
            if (this.circle.getPriority() >= this.circle.getMemberCount()) {
                AppUtils.showAlertDialog(this, R.string._CircleWall_CircleFull);
            } else {
                AppUtils.startActivityWithExtra(/* Source */ this, /* Target */ AddCircleMembersActivity.class,
                        16,
                        "circleId", this.circleId);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the search each time the screen leaves the foreground.
        this.searchView.clearSearch();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu can run many times; inflating only when the item is missing keeps a
        // single add item.
        if (menu.findItem(R.id.menuItemRight) == null) {
            getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        }

        this.addMenuItem = menu.findItem(R.id.menuItemRight);
        this.addMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.plus_icon_reverse, null));
        this.addMenuItem.setTitle(R.string._CircleSettings_AddMembers);
        // The add item is visible only when the circle yields at least one audience id.
        this.addMenuItem.setVisible(!CollectionUtils.isEmpty(AppUtils.getAudienceIds(this.circle)));

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty memberItems marks the first load: cached members are shown at once, then
        // replaced by a server fetch.
        if (this.memberItems.isEmpty()) {
            this.members = this.circle.getMembers();
            this.memberItems = AppUtils.addLinkTitle(this.members, Collections.singletonList(this.circle), true);

            this.adapter.setItems(this.memberItems);

            // Force fetching the latest member information before allowing interaction.
            this.isRefreshing = true;
            Circle.fetchAllCircleMembers(this.circleId).continueWith(task -> {
                if (!task.isFaulted()) {
                    this.members = task.getResult();
                    this.memberItems = AppUtils.addLinkTitle(this.members, Collections.singletonList(this.circle), true);

                    updateMemberList();
                } else {
                    ParseError error = (ParseError) task.getError();
                    AppUtils.showLongToastResId(error.getErrorStringRes());
                }

                // The swipe layout is enabled only here, after the first fetch settles either way.
                this.isRefreshing = false;
                this.mSwipeRefreshLayout.setEnabled(true);

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // Later resumes reuse the existing rows and only reapply the current filter.
            this.mSwipeRefreshLayout.setEnabled(true);

            updateMemberList();
        }
    }

    /**
     * Hands memberItems to the adapter when searchQuery is null or empty; otherwise it recomputes
     * filteredMemberItems from members with AppUtils.filterUsersBySearch and shows those.
     */
    public final void updateMemberList() {
        if (TextUtils.isEmpty(this.searchQuery)) {
            this.adapter.setItems(this.memberItems);
        } else {
            this.filteredMemberItems = AppUtils.filterUsersBySearch(this.members, this.searchQuery);
            this.adapter.setItems(this.filteredMemberItems);
        }
    }

    /**
     * Builds the action sheet for the tapped member. Its items depend on whether the current
     * user's id equals circle.getLocale() (circleOnlyHasMaster), whether the tapped user's id
     * equals it (userIsMaster), whether the tapped id is in getKeywords() (userIsAdmin), and
     * whether the tapped user is the current user. Example: a current user matching getLocale taps
     * another member who is not in getKeywords, and gets Promote, Remove, View profile, View wall
     * if allowed, and Cancel.
     */
    @Override
    public void onPositionSelected(int pos) {
        // pos must index the list updateMemberList last gave the adapter; both pick it with the
        // same searchQuery test.
        ItemRef item = TextUtils.isEmpty(this.searchQuery) ? this.memberItems.get(pos) : this.filteredMemberItems.get(pos);
        final User user = (User) item.item;

        // The circle master tapping on himself gets no actions.
        boolean circleOnlyHasMaster = AppUser.getCurrentUserId().equals(this.circle.getLocale());
        if (circleOnlyHasMaster && AppUser.getCurrentUserId().equals(user.getObjectId())) {
            return;
        }

        boolean userIsMaster = user.getObjectId().equals(this.circle.getLocale());
        boolean userIsAdmin = this.circle.getKeywords().contains(user.getObjectId());

        ActionSheet actionSheet = new ActionSheet(this, AppUtils.getDisplayName(user, "?", 0), this.getWindow());

        if (circleOnlyHasMaster) {
            if (userIsAdmin) {
                actionSheet.addItem(getString(R.string._CircleSettings_RemoveAdmin), v -> {
                    demoteAdmin(user, false);
                    actionSheet.dismiss();
                });
            } else {
                actionSheet.addItem(getString(R.string._CircleSettings_PromoteAdmin), v -> {
                    // Re-checked at tap time, since getKeywords() may have changed after the sheet
                    // was built.
                    if (!this.circle.getKeywords().contains(user.getObjectId())) {
                        final WaitView mWaitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                        mWaitView.show();

                        Circle.addAdminToCircle(this.circleId, user.getObjectId()).continueWith(task -> {
                            mWaitView.dismiss();

                            if (!task.isFaulted()) {
                                this.members = this.circle.getMembers();
                                this.memberItems = AppUtils.addLinkTitle(this.members, Collections.singletonList(this.circle), true);

                                updateMemberList();

                                AppUtils.showAlertMessage((Context) this, String.format(getString(R.string._CircleSettings_UserPromotedToAdmin), AppUtils.getDisplayName(user, null, R.string._ThisUser)));
                            } else {
                                ParseError error = (ParseError) task.getError();
                                AppUtils.showAlertDialog(this, error.getErrorStringRes());
                            }

                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    }

                    actionSheet.dismiss();
                });
            }
        } else {
            // When the current user does not match getLocale, the only role action offered is
            // resigning, and only on the user's own row.
            boolean userIsSelf = AppUser.getCurrentUserId().equals(user.getObjectId());
            if (userIsSelf) {
                actionSheet.addItem(getString(R.string._CircleProfile_ResignFromAdmin), v -> {
                    ActionSheet confirmationActionSheet = new ActionSheet(this, getString(R.string._CircleProfile_ResignFromAdminConfirmation), this.getWindow());
                    confirmationActionSheet.addItem(getString(R.string._CircleProfile_ResignFromAdminMenuItem), v2 -> {
                        // The cached current user is passed, whose id is the tapped row's id here;
                        // demoteAdmin does nothing unless that id is in getKeywords().
                        demoteAdmin(CachedUser.getCurrentUser(), true);
                        confirmationActionSheet.dismiss();
                    });
                    confirmationActionSheet.addItem(getString(R.string._Cancel), v2 -> confirmationActionSheet.dismiss());
                    confirmationActionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

                    actionSheet.dismiss();
                });
            }
        }

        // Removal is offered only for members who are neither in getKeywords() nor equal to
        // getLocale(), whatever the current user's role.
        if (!userIsAdmin && !userIsMaster) {
            actionSheet.addItem(getString(R.string._CircleSettings_RemoveFromCircle), v -> {
                ActionSheet confirmationActionSheet = new ActionSheet(this, String.format(getString(R.string._CircleSettings_RemoveUserFromCircleConfirmation), AppUtils.getDisplayName(user, null, R.string._ThisUser)), this.getWindow());
                confirmationActionSheet.addItem(getString(R.string._Yes), v2 -> {
                    // The confirmation sheet is closed before the wait view appears, so only the
                    // wait view stays on screen during the call.
                    confirmationActionSheet.dismiss();

                    final WaitView mWaitView = new WaitView(this, R.string._WaitView_Removing, false);
                    mWaitView.show();

                    Circle.removeUsersFromCircle(this.circleId, Collections.singletonList(user.getObjectId())).continueWith(task -> {
                        mWaitView.dismiss();

                        if (!task.isFaulted()) {
                            this.members = this.circle.getMembers();
                            this.memberItems = AppUtils.addLinkTitle(this.members, Collections.singletonList(this.circle), true);
                            updateMemberList();

                            AppUtils.showAlertMessage((Context) this, String.format(getString(R.string._CircleSettings_UserRemovedFromCircle), AppUtils.getDisplayName(user, null, R.string._ThisUser)));
                        } else {
                            ParseError error = (ParseError) task.getError();
                            AppUtils.showAlertDialog(this, error.getErrorStringRes());
                        }

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                });
                confirmationActionSheet.addItem(getString(R.string._Cancel), v2 -> confirmationActionSheet.dismiss());
                confirmationActionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

                actionSheet.dismiss();
            });
        }

        // Profile and wall entries are left out on the user's own row.
        boolean userIsSelf = AppUser.getCurrentUserId().equals(user.getObjectId());
        if (!userIsSelf) {
            final String userId = user.getObjectId();
            actionSheet.addItem(getString(R.string._CircleSettings_ViewProfile), v -> {
                // The same 800 and circleId go to both the launch and the tracking call.
                UserProfileActivity.start(this, userId, 800, this.circleId);
                AnalyticsTracker.trackEnterUserProfile(user, 800, this.circleId);
                actionSheet.dismiss();
            });

            // The wall entry is left out when userId is contained in either the current user's
            // chat-id text or member-id text.
            if (!CachedUser.getCurrentUser().getChatIdText().contains(userId) && !CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {
                actionSheet.addItem(getString(R.string._CircleSettings_ViewWall), v -> {
                    UserWallActivity.launch(this, userId, 800, this.circleId);
                    AnalyticsTracker.trackEnterUserWall(user, 800, this.circleId);
                    actionSheet.dismiss();
                });
            }
        }

        actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
        actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Removes the id from the circle's getKeywords() on the server behind a wait view, and does
     * nothing if the id is not there. isResigningItself only picks the success message: a fixed
     * resignation text, or one naming the demoted user. A failure shows the ParseError's string in
     * a dialog.
     */
    public final void demoteAdmin(final User admin, final boolean isResigningItself) {
        if (!this.circle.getKeywords().contains(admin.getObjectId())) return;

        final WaitView mWaitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        mWaitView.show();

        Circle.removeAdminFromCircle(this.circleId, admin.getObjectId()).continueWith(task -> {
            mWaitView.dismiss();

            if (!task.isFaulted()) {
                if (isResigningItself) {
                    AppUtils.showAlertMessage((Context) this, getString(R.string._CircleProfile_ResignedFromAdmin));
                } else {
                    AppUtils.showAlertMessage((Context) this, String.format(getString(R.string._CircleSettings_UserRemovedFromAdmin), AppUtils.getDisplayName(admin, null, R.string._ThisUser)));
                }
            } else {
                ParseError error = (ParseError) task.getError();
                AppUtils.showAlertDialog(this, error.getErrorStringRes());
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
