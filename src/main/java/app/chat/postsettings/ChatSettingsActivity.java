/*
 * Runs the settings screen for a post's chat, working from the locally stored post named by the
 * "postId" intent extra. onCreate loads that post and finishes at once if it is not loaded;
 * otherwise it lets the subclass set up views, loads participants, queries the current user's
 * friend requests and registers a PostUpdateReceiver for local broadcasts, which onDestroy
 * unregisters. buildItems turns extraItems, participants and the post's reaction user ids into
 * ItemRef rows tagged 8, 0, 3 and 4, and the adapter and onParticipantClicked both index that
 * list. Both hashtag editors return through request code 28, and deletion always passes through
 * confirmFinalDeletion's dialog.
 */
package app.chat.postsettings;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import app.chat.invite.AppUser;
import app.language.DeepLinkRoute;
import app.model2.Circle;
import app.model2.Post;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.FriendRequestList;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.PositionCallback;
import app.ui.base.popups.ActionSheet;

import androidx.appcompat.app.AlertDialog;
import bolts.Continuation;
import bolts.Task;

import com.parse.ParseCloud;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.chatroom.chat_files.ChatFilesActivity;
import me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.CirclePostHashtagsFullEditorActivity;
import me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.CirclePostHashtagsLimitedEditorActivity;
import me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.UserPostHashtagsFullEditorActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatSettingsActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {

    /**
     * Rows produced by buildItems; the same list is handed to adapter.setItems2, so a position
     * reported by the adapter indexes this list directly in onParticipantClicked.
     */
    public List<ItemRef> items;
    /**
     * Routes that buildItems places first in items, each as a row tagged 8, before any participant
     * section.
     */
    public final List<DeepLinkRoute> extraItems = new ArrayList<>();

    /**
     * May be null; the receiver and the profile-fetch callback in buildItems check for null before
     * using it.
     */
    public ChatSettingsAdapter adapter;

    public String postId;
    public Post post;
    /**
     * Stays null until loadParticipants assigns it, and stays unassigned when the post has no
     * videos; buildItems then leaves out the private access section.
     */
    public List<User> participants;
    /**
     * Sent friend requests of the current user, queried in onCreate after loadParticipants.
     */
    public FriendRequestList friendships;

    public MenuItem rightMenuItem;
    /**
     * Created at most once in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver;

    /**
     * Flips the starred flag of the Chat record whose chat id equals the postId argument, which
     * shadows the field, inside an async Realm transaction. The wait view is dismissed on both
     * outcomes, but reloadData runs only on success. If no valid managed record is found, the
     * transaction changes nothing and still succeeds, so the screen is reloaded anyway.
     */
    public void togglePostFlag(String postId) {
        final WaitView waitView = new WaitView(ChatSettingsActivity.this, R.string._WaitView_OneMoment, false);
        waitView.show();
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            Chat chatRoom = Chat.findByChatId(realm, postId);
            if (ParseCloud.isManagedValid(chatRoom)) {
                chatRoom.setStarred(!chatRoom.isStarred());
            }
        }, () -> {
            waitView.dismiss();
            reloadData();
        }, error -> {
            waitView.dismiss();
        });
    }

    public abstract void setupViews();
    public abstract void reloadData();

    /**
     * The reaction count is treated as the participant count. With more than one participant a
     * warning is shown first; for example, 4 reactions give plural quantity 3 with 3 and a postfix
     * as format arguments. The postfix depends on whether the post is both edited and archived.
     * With zero or one reaction the warning is skipped and the final confirmation opens directly.
     */
    public void confirmDeletePost() {
        final int participantCount = post.getReactions().size();
        if (participantCount > 1) {
            String warningPostfix = (post.isEdited() && post.isArchived()) ? getString(R.string._ChatSettings_DeletePostConfirmationWhenLockedAndHidden) : getString(R.string._ChatSettings_DeletePostSuggestingLockAndHiddenInstead);
            AlertDialog.Builder b = new AlertDialog.Builder(ChatSettingsActivity.this);
            b.setMessage(getResources().getQuantityString(R.plurals._ChatSettings_DeletePostWarningMessage,
                                                      participantCount - 1,
                                                      participantCount - 1, warningPostfix));
            // The hide-and-lock choice is offered only while the post is not already both edited
            // and archived; it sets both flags to true through updateLockAndHidden.
            if (!post.isEdited() || !post.isArchived()) {
                b.setNeutralButton(R.string._ChatSettings_HideAndLockPostMenuItem, (dialog, which) -> {
                    app.core.main.data.parse.Post.updateLockAndHidden(postId, true, true);
                });
            }
            b.setPositiveButton(R.string._ChatSettings_DeletePostMenuItem, (dialog, which) -> confirmFinalDeletion());
            b.setNegativeButton(R.string._Cancel, (dialog, which) -> {});
            b.create().show();
        } else {
            confirmFinalDeletion();
        }
    }

    /**
     * Returns without touching participants when the post has no videos. Otherwise the list starts
     * with the current user, then the author if that is someone else, then one user per video id.
     * Only the current user's id is skipped in the loop, so an author id found in videos is added
     * again. Members for which isOnline() is true are passed to fetchUserProfiles, and the adapter
     * is refreshed on the UI thread once the fetch completes.
     */
    public void loadParticipants() {
        List<String> videos = post.getVideos();
        if (videos.isEmpty()) {
            return;
        }
        List<User> initialParticipants = new ArrayList<>();
        List<String> membersWithoutProfiles = new ArrayList<>();
        CachedUser currentUser = CachedUser.getCurrentUser();

        initialParticipants.add(currentUser);
        if (!currentUser.getObjectId5().equals(post.getAuthor().getObjectId())) {
            initialParticipants.add(post.getAuthor());
        }

        for (String userId : videos) {
            // Do not add the current user to the list again
            if (currentUser.getObjectId5().equals(userId)) {
                continue;
            }

            User member = AppUtils.findUserById(userId, null);
            initialParticipants.add(member);

            if (member.isOnline()) {
                membersWithoutProfiles.add(userId);
            }
        }

        // Find the user without a profile from the server
        if (!membersWithoutProfiles.isEmpty()) {
            // continueWith runs even when the fetch fails, so the refresh happens on failure too.
            AppUser.fetchUserProfiles(membersWithoutProfiles).continueWith(task -> {
                adapter.refreshData();
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        // Assigned after the loop and after the fetch is started, replacing the field with the new
        // list in one step.
        participants = initialParticipants;
    }

    /**
     * Rebuilds items from scratch on each call. The resulting order is the extra route rows (8),
     * then, if participants is non-empty, a private access header (0) followed by one row per
     * participant (3), then the reactions header (0) followed by one row per reaction user id (4).
     */
    public void buildItems() {
        // Built the action items list
        List<ItemRef> itemRefs = new ArrayList<>();
        if (!extraItems.isEmpty()) {
            for (DeepLinkRoute item : extraItems) {
                itemRefs.add(new ItemRef(item, 8));
            }
        }

        // Built the private participants list if needed
        List<ItemRef> topItemRefs = new ArrayList<>();
        if (!CollectionUtils.isEmpty(participants)) {
            // The header count is the video count plus one; for example, 3 video ids give 4.
            topItemRefs.add(new ItemRef(String.format(getResources().getString(R.string._ChatSettings_PrivateAccessHeader), post.getVideos().size() + 1), 0));
            for (User participant : participants) {
                topItemRefs.add(new ItemRef(participant, 3));
            }
        }

        // Build the participants list
        String headerText = post.getReactions().size() == 1 ? getResources().getString(R.string._ChatSettings_ChatParticipantHeader) : String.format(getResources().getString(R.string._ChatSettings_ChatParticipantsHeader), post.getReactions().size());
        topItemRefs.add(new ItemRef(headerText, 0));
        List<String> usersWithoutProfiles = new ArrayList<>();
        for (String userId : post.getReactions())  {
            User participant = AppUtils.findUserById(userId, null);
            topItemRefs.add(new ItemRef(participant, 4));
            if (participant.isOnline()) {
                usersWithoutProfiles.add(userId);
            }
        }
        // As in loadParticipants: the missing profiles are fetched, then the rows are built again
        if (!usersWithoutProfiles.isEmpty()) {
            // onSuccess skips faulted or cancelled fetches, and the rebuild happens only when the
            // result is non-empty and the adapter exists.
            AppUser.fetchUserProfiles(usersWithoutProfiles).onSuccess(task -> {
                if (!task.getResult().isEmpty() && adapter != null) {
                    buildItems();
                    adapter.setItems2(items);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        // The extra route rows come first, and the field then points to the new list.
        itemRefs.addAll(topItemRefs);
        this.items = itemRefs;
    }

    /**
     * True as soon as one circle of the post passes isUserActive and has non-empty rules; this is
     * a narrower version of the filter collectHashtags uses, with no null check on the rules.
     */
    public boolean hasHashtags() {
        for (Circle circle : post.getCircles()) {
            if (AppUtils.isUserActive(circle) && !circle.getRules().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with request code 28, the code both hashtag editors are started
        // with, are handled. The new hashtags and the full-editor flag from the result are sent to
        // editHashtags. A fault shows the ParseError's message. On success the event is tracked as
        // Poster when the current user is the author, otherwise as Admin for the full editor and
        // as Circle Member for the limited one.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 28) {
                boolean isFullEditor = data.getBooleanExtra("fullEditor", false);
                ArrayList<String> rules = data.getStringArrayListExtra("hashtags");
                app.core.main.data.parse.Post.editHashtags(postId, rules, isFullEditor).continueWith(task -> {
                    if (task.isFaulted()) {
                        AppUtils.showAlertDialog(ChatSettingsActivity.this, ((ParseError) task.getError()).getErrorStringRes());
                    } else {
                        if (post.getAuthor().getObjectId().equals(AppUser.getCurrentUserId())) {
                            AnalyticsTracker.trackEvent("Edit Post Hashtags", AnalyticsTracker.buildProperties((String) null, (Object) "Poster"));
                        } else {
                            if (isFullEditor) {
                                AnalyticsTracker.trackEvent("Edit Post Hashtags", AnalyticsTracker.buildProperties((String) null, (Object) "Admin"));
                            } else {
                                AnalyticsTracker.trackEvent("Edit Post Hashtags", AnalyticsTracker.buildProperties((String) null, (Object) "Circle Member"));
                            }
                        }
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // post stays null when the extra is missing or empty, and isPostLoaded then decides
        // whether the screen closes.
        postId = getIntent().getStringExtra("postId");
        if (!TextUtils.isEmpty(postId)) {
            post = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);
        }

        if (!AppUtils.isPostLoaded(post)) {
            // Returning right after finish skips the view setup and the receiver registration.
            finish();
            return;
        }

        setContentView(R.layout.activity_generic_navigation_recycler_view);
        initToolbar();
        setTitleRes(R.string._ChatSettings);
        // setupViews runs before loadParticipants, whose fetch callback calls adapter.refreshData.
        setupViews();
        loadParticipants();

        friendships = FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());


        // The actions are string resources, and PostUpdateReceiver compares incoming actions
        // against the same resources.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        updateFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));
        updateFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        updateFilter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));
        updateFilter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));

        updateFilter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));

        updateFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));

        if (this.receiver == null) {
            this.receiver = new PostUpdateReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, updateFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        MenuItem rightMenuItem = menu.findItem(R.id.menuItemRight);
        this.rightMenuItem = rightMenuItem;
        rightMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.three_dots_icon, null));
        rightMenuItem.setTitle(getResources().getString(R.string._Options));
        // Options are shown only when the current user is not the author and the post is not
        // pinned.
        rightMenuItem.setVisible(!post.getAuthor().getObjectId().equals(AppUser.getCurrentUserId()) && !post.isPinnedPost());
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The options item opens a sheet with Report and Cancel. Report opens a second sheet with
        // eight reasons plus Cancel, and the first sheet is dismissed once the second is shown. A
        // chosen reason string is sent to reportPost, and the sheet closes right away. A
        // confirmation appears only if the request does not fail; failures show nothing.
        if (item.getItemId() == R.id.menuItemRight) {
            ActionSheet actionSheet = new ActionSheet(this, null, getWindow());
            actionSheet.addItem(getString(R.string._ReportPosts_MenuItem), v -> {
                // Prompt for the options
                ActionSheet reportMenu = new ActionSheet(this, getString(R.string._ReportPosts_AskForReason), getWindow());
                List<String> reasons = new ArrayList<>();
                reasons.add(getString(R.string._ReportPosts_SpamOrSolicitation));
                reasons.add(getString(R.string._ReportPosts_SexContent));
                reasons.add(getString(R.string._ReportPosts_InsultingContent));
                reasons.add(getString(R.string._ReportPosts_HarassingContent));
                reasons.add(getString(R.string._ReportPosts_ThreateningContent));
                reasons.add(getString(R.string._ReportPosts_SuspiciousLinks));
                reasons.add(getString(R.string._ReportPosts_UnauthorizedMaterial));
                reasons.add(getString(R.string._ReportPosts_OtherReasons));

                for (String reason : reasons) {
                    reportMenu.addItem(reason, value -> {
                        app.core.main.data.parse.Post.reportPost(postId, reason).continueWith(task -> {
                            if (!task.isFaulted()) {
                                AppUtils.showAlertDialog(ChatSettingsActivity.this, R.string._ReportPosts_ReportSubmitted);
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                        reportMenu.dismiss();
                    });
                }
                reportMenu.addItem(getString(R.string._Cancel), value -> reportMenu.dismiss());
                reportMenu.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
            actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts with a positive like count open the circle editor, which also receives circle ids from
     * getLinks and the collected circle hashtags. Otherwise the user editor opens. Both receive
     * postId and the mentions as hashtagsAsIs, and both use request code 28.
     */
    public void openFullHashtagEditor() {
        Intent intent;
        if (post.getLikeCount() > 0) {
            intent = new Intent(ChatSettingsActivity.this, CirclePostHashtagsFullEditorActivity.class);
            intent.putStringArrayListExtra("circleIds", new ArrayList<>(post.getLinks()));
            intent.putStringArrayListExtra("circlePostHashtags", collectHashtags(post));
        } else {
            intent = new Intent(this, UserPostHashtagsFullEditorActivity.class);
        }

        intent.putExtra("postId", postId);
        intent.putStringArrayListExtra("hashtagsAsIs", new ArrayList<>(post.getMentions()));
        startActivityForResult(intent, 28);
    }

    public void openLimitedHashtagEditor() {
        // A like count of zero leaves nothing to edit here, so no editor is started.
        if (post.getLikeCount() == 0) {
            return;
        }

        Intent intent = new Intent(ChatSettingsActivity.this, CirclePostHashtagsLimitedEditorActivity.class);
        intent.putExtra("postId", postId);
        intent.putStringArrayListExtra("circleIds", new ArrayList<>(post.getLinks()));
        intent.putStringArrayListExtra("circlePostHashtags", collectHashtags(post));
        intent.putStringArrayListExtra("hashtagsAsIs", new ArrayList<>(post.getMentions()));
        startActivityForResult(intent, 28);
    }

    /**
     * Opens the chat files screen for this post, with the post id as receiverId and chat type 1.
     */
    public void openChatFiles() {
        Intent intent = new Intent(this, ChatFilesActivity.class);
        intent.putExtra("receiverId", postId);
        intent.putExtra("chatType", 1);
        startActivity(intent);
    }

    // User leaves the post chat
    public void confirmQuitChat() {
        // On confirmation quitPostChat is called; only a failure produces an alert, and on success
        // the screen stays open.
        AppUtils.showConfirmAlert(this, R.string._ChatSettings_QuitPostChatConfirmationMessage, R.string._ChatSettings_QuitPostChatMenuItem, R.string._Cancel, (dialog, which) ->
            app.core.main.data.parse.Post.quitPostChat(postId).continueWith(task -> {
                if (task.isFaulted()) {
                    AppUtils.showAlertDialog(ChatSettingsActivity.this, ((ParseError) task.getError()).getErrorStringRes());
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR));
    }

    /**
     * With zero or one reaction the complete-deletion message is shown and deletePost is used;
     * otherwise the plural message uses the reaction count (3 reactions give quantity 3) and only
     * the content is deleted through deletePostContent. The choice is fixed when the dialog is
     * built. The post is checked with isPostValid when the button is pressed, and nothing happens
     * if that check fails. On success the screen finishes; on a fault the ParseError's message is
     * shown.
     */
    public final void confirmFinalDeletion() {
        final int participantCount = post.getReactions().size();
        final boolean hiddenAndLocked = participantCount <= 1;
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(participantCount <= 1 ? getString(R.string._ChatSettings_CompletePostDeletionFinalConfirmationMessage) : getResources().getQuantityString(R.plurals._ChatSettings_LimitedPostDeletionFinalConfirmationMessage, participantCount, participantCount));
        b.setPositiveButton(R.string._ChatSettings_DeletePostMenuItem, (dialog, which) -> {
            if (AppUtils.isPostValid(post)) {
                Continuation<Void, Object> callback = task -> {
                    if (task.isFaulted()) {
                        AppUtils.showAlertDialog(ChatSettingsActivity.this, ((ParseError) task.getError()).getErrorStringRes());
                    } else {
                        finish();
                    }
                    return null;
                };

                if (hiddenAndLocked) {
                    app.core.main.data.parse.Post.deletePost(post.getObjectId()).continueWith(callback, Task.UI_THREAD_EXECUTOR);
                } else {
                    app.core.main.data.parse.Post.deletePostContent(post.getObjectId()).continueWith(callback, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
        b.setNegativeButton(R.string._Cancel, (dialog, which) -> {});
        b.create().show();
    }

    public void logChatSize() {
        // Membership is decided by whether the post's member ids contain the current user id; both
        // trackers receive the reaction count and 0.
        if (!post.getMemberIds().contains(AppUser.getCurrentUserId())) {
            AnalyticsTracker.trackChatSizeForNonMember(post.getReactions().size(), 0);
        } else {
            AnalyticsTracker.trackChatSizeForMember(post.getReactions().size(), 0);
        }
    }

    /**
     * Only user rows react to clicks. Rows tagged 3, the private access participants, use source
     * 702, and rows tagged 4, the reaction users, use 703. The adapter binds the same codes, and
     * the profile opens with the post id as context.
     */
    public void onParticipantClicked(int position) {
        ItemRef itemRef = this.items.get(position);
        if (itemRef.position == 3 || itemRef.position == 4) {
            User user = (User) itemRef.item;
            String userId = user.getObjectId();
            int source = itemRef.position == 3 ? 702 : 703;
            UserProfileActivity.start(this, userId, source, this.postId);
            AnalyticsTracker.trackEnterUserProfile(user, source, this.postId);
        }
    }

    /**
     * Collects the rules of every circle that passes isUserActive and has a non-empty rule list,
     * keeping first-seen order and dropping duplicates. For example, circles with rules [x, y] and
     * [y, z] give [x, y, z]. The contains check scans the list, so the cost grows with the square
     * of the number of rules.
     */
    public final ArrayList<String> collectHashtags(Post post) {
        ArrayList<String> hashtags = new ArrayList<>();
        for (Circle circle : post.getCircles()) {
            // Ignore the inactive circle
            if (!AppUtils.isUserActive(circle)) {
                continue;
            }
            if (CollectionUtils.isEmpty(circle.getRules())) {
                continue;
            }
            for (String rule : circle.getRules()) {
                if (hashtags.contains(rule)) {
                    continue;
                }
                hashtags.add(rule);
            }
        }
        return hashtags;
    }
}
