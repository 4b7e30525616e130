/*
 * Shows the settings list for a post chat with eight rows (full hashtag editor, chat files, mute,
 * sticky, hide, lock, include users, language) above the participants, using a DeletePostFooter
 * adapter whose footer button leads to confirmDeletePost. The include-users and language rows
 * start picker activities with request codes 17 and 31. onActivityResult sends their results to
 * the server through Post calls whose bolts continuations run on the UI thread and report in a
 * dialog. reloadData sets the adapter flags and row states from the post, the cached current user,
 * the local Chat record and UpdateJobRegistry. The value of post.getLikeCount() is treated as a
 * circle count: 0 or 1 allows including users, and only 0 allows choosing the language.
 */
package me.velvilio.velvilio.ui.chatroom.chat_settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.parse.ParseCloud;

import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.model2.Circle;
import app.language.DeepLinkRoute;
import app.language.Language;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import app.chatroom.footer.DeletePostFooter;
import app.chat.postsettings.ChatSettingsActivity;
import app.news.list.NewsItemDecoration;

import java.util.Iterator;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.create_post.IncludeUsersActivity;
import me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity;

public class PostChatPosterSettingsActivity extends ChatSettingsActivity {
    public DeepLinkRoute hashtagItem, muteItem, stickyItem, hidePostItem, lockPostItem, includeUsersItem,
            languageItem;
    /**
     * Set by reloadData from post.getThumbnail(). It is passed to the language picker so the
     * current code is preselected.
     */
    public Language selectedLanguage;

    @Override
    public void onPositionSelected(int position) {
        // Indexes follow the add order in setupViews. Positions past extraItems go to the
        // participant rows.
        if (position < extraItems.size()) {
            switch (position) {
                case 0:
                    openFullHashtagEditor();
                    break;
                case 1:
                    openChatFiles();
                    break;
                case 2:
                    // Sends the opposite of the current mute state, using the same attachments
                    // test as muteItem.flagged.
                    Post.setPostMuted(postId, !post.getAttachments().contains(AppUser.getCurrentUserId()));
                    break;
                case 3:
                    togglePostFlag(postId);
                    break;
                case 4:
                    Post.updateHiddenStatus(postId, !post.isEdited());
                    break;
                case 5:
                    Post.updateLockStatus(postId, !post.isArchived());
                    break;
                case 6: {
                    // Only values 0 and 1 open the picker; any other value leaves the tap with no
                    // effect. With 1, the object id of the first entry in getCircles() is also
                    // passed as "circleId".
                    final int postSize = post.getLikeCount();
                    if (postSize == 0 || postSize == 1) {
                        Intent intent = new Intent(this, IncludeUsersActivity.class);
                        intent.putExtra("postId", post.getObjectId());
                        if (postSize == 1) {
                            intent.putExtra("circleId", ((Circle) post.getCircles().get(0)).getObjectId());
                        }
                        // Request code 17 is matched in onActivityResult.
                        startActivityForResult(intent, 17);
                    }
                    break;
                }
                case 7: {
                    Intent intent = new Intent(this, NewOrExistingPostLanguagePickerActivity.class);
                    if (selectedLanguage != null) {
                        intent.putExtra("selectedLanguageCode", selectedLanguage.code);
                    }
                    // Request code 31 is matched in onActivityResult.
                    startActivityForResult(intent, 31);
                    break;
                }
                default:
                    break;
            }
        } else {
            onParticipantClicked(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are read only on RESULT_OK; cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 17) {
                final List<String> selectedUserIds = data.getStringArrayListExtra("selectedUserIds");
                final int originalPostSize = post.getLikeCount();
                // The 0-or-1 limit is checked again against the post's current value. Above it,
                // the selection is dropped and no job is started.
                if (originalPostSize <= 1) {
                    // The job is registered before filtering, so reloadData keeps includeUsersItem
                    // disabled while it exists. Every path below finishes it: empty selection,
                    // failure and success.
                    final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(
                            post.getObjectId(), "includedUserIds");
                    // Drops ids already in post.getVideos() and in the current cached user's chat
                    // and friend id lists. Example: picks [a, b, c] with b in getVideos() and c in
                    // the friend list leaves [a] to send.
                    selectedUserIds.removeAll(post.getVideos());
                    selectedUserIds.removeAll(CachedUser.getCurrentUser().getChatIdList());
                    selectedUserIds.removeAll(CachedUser.getCurrentUser().getFriendIdList());
                    if (!selectedUserIds.isEmpty()) {
                        // The continuation runs on the UI thread because it shows dialogs. On
                        // success, participants are reloaded before the job is finished.
                        Post.addIncludedUserIds(post.getObjectId(), selectedUserIds).continueWith(task -> {
                            if (task.isFaulted()) {
                                job.finishPropertyUpdate();
                                // The task error is cast to ParseError to get its string resource
                                // for the alert.
                                AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
                            } else {
                                loadParticipants();
                                job.finishPropertyUpdate();
                                AppUtils.showAlertDialog(this, R.string._ChatSettings_PrivateAccessGranted);
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        job.finishPropertyUpdate();
                    }
                }
            } else if (requestCode == 31) {
                final String selectedLanguageCode = data.getStringExtra("selectedLanguageCode");
                // If the chosen code equals post.getThumbnail(), the post's current language code,
                // nothing is sent.
                if (selectedLanguageCode.equals(post.getThumbnail())) {
                    return;
                }
                // The new code is written to the "languageFilterCode" field. selectedLanguage is
                // not updated here, because reloadData derives it from post.getThumbnail().
                Post.modifyPost(postId, "languageFilterCode", selectedLanguageCode).continueWith(task -> {
                    if (task.isFaulted()) {
                        AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
                    } else {
                        AppUtils.showAlertDialog(this, R.string._ChatSettings_LanguageChanged);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (post == null) {
            return;
        }

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        // The DeletePostFooter adapter also carries showPosterActions, which reloadData sets.
        adapter = new DeletePostFooter(this, postId, friendships);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new NewsItemDecoration.VerticalSpacingDecoration(1, false, true));

        reloadData();
        buildItems();
        adapter.setItems2(items);
    }

    public void onFooterButtonClick(View view) {
        confirmDeletePost();
    }

    @Override
    public void setupViews() {
        hashtagItem = new DeepLinkRoute(getString(R.string._ChatSettings_PostHashtagFullEditor));
        extraItems.add(hashtagItem);

        // Not kept in a field, so reloadData never changes this row's state.
        DeepLinkRoute chatFilesItem = new DeepLinkRoute(getString(R.string._ChatSettings_ChatFilesTitle));
        extraItems.add(chatFilesItem);

        muteItem = new DeepLinkRoute(
                getString(R.string._ChatSettings_MuteNotificationsTitle),
                getString(R.string._ChatSettings_MuteNotificationsSubtitle),
                post.getAttachments().contains(AppUser.getCurrentUserId()));
        extraItems.add(muteItem);

        stickyItem = new DeepLinkRoute(
                getString(R.string._ChatSettings_StickyInChatsTitle),
                getString(R.string._ChatSettings_StickyInChatsSubtitle),
                false);
        extraItems.add(stickyItem);

        hidePostItem = new DeepLinkRoute(
                getString(R.string._ChatSettings_HidePostTitle),
                getString(R.string._ChatSettings_HidePostSubtitle),
                post.isEdited());
        extraItems.add(hidePostItem);

        lockPostItem = new DeepLinkRoute(
                getString(R.string._ChatSettings_LockPostTitle),
                getString(R.string._ChatSettings_LockPostSubtitle),
                post.isArchived());
        extraItems.add(lockPostItem);

        includeUsersItem = new DeepLinkRoute(
                getString(R.string._ChatSettings_IncludeUsersTitle),
                getString(R.string._ChatSettings_IncludeUsersSubtitle),
                2);
        extraItems.add(includeUsersItem);

        languageItem = new DeepLinkRoute(
                getString(R.string._ChatSettings_Language), "", 3);
        // Initial value only. Every branch of the final block in reloadData reassigns
        // languageItem.enabled.
        languageItem.enabled = post.getLikeCount() == 0;
        extraItems.add(languageItem);
    }

    @Override
    public void reloadData() {
        final int originalPostSize = post.getLikeCount();

        // A null thumbnail or the value "a" leaves selectedLanguage unchanged, so it is never
        // reset to null here.
        if (post.getThumbnail() != null && !post.getThumbnail().equals("a")) {
            selectedLanguage = new Language(post.getThumbnail());
        }
        // Example: no language and a count of 0 shows the "not set" text. No language and a count
        // of 2 shows the "not applicable in circles" text.
        languageItem.label = selectedLanguage != null
                ? selectedLanguage.displayName
                : getString(originalPostSize == 0
                ? R.string._Language_LanguageNotSet
                : R.string._ChatSettings_LanguageNotApplicableInCircles);

        // A pending "deletePost" task hides the footer action and disables every row in the final
        // block.
        final boolean showChatDeletedIndicator =
                UpdateJobRegistry.getInstance().get(
                        ServerModelUpdateJob.taskKey(postId, "deletePost")) != null;

        adapter.showPosterActions = !post.isPinnedPost();
        adapter.showFooterAction = !showChatDeletedIndicator;

        hashtagItem.enabled = UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "hashtags")) == null;

        if (UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "notificationMutedUserIds")) != null) {
            muteItem.enabled = false;
        } else {
            muteItem.flagged = post.getAttachments().contains(AppUser.getCurrentUserId());
            muteItem.enabled = true;
        }

        final Chat chat =
                Chat.findByChatId(VelvilioApp.instance.getRealm(), postId);
        if (ParseCloud.isManagedValid(chat)) {
            stickyItem.flagged = chat.isStarred();
        }

        if (UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "hiddenFromWall")) != null) {
            hidePostItem.enabled = false;
        } else {
            hidePostItem.flagged = post.isEdited();
            hidePostItem.enabled = true;
        }

        if (UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "isLocked")) != null) {
            lockPostItem.enabled = false;
        } else {
            lockPostItem.flagged = post.isArchived();
            lockPostItem.enabled = true;
        }

        // Including users only makes sense while someone eligible is still left out
        boolean canIncludeUsers = false;
        // Checked only while no "includedUserIds" job is pending and post.isPublished() is true. A
        // count above 1 leaves canIncludeUsers false.
        if (UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "includedUserIds")) == null
                && post.isPublished()) {
            final int circleCount = post.getLikeCount();
            if (circleCount <= 1) {
                Circle circle = null;
                if (circleCount > 0) {
                    circle = (Circle) post.getCircles().get(0);
                }
                // When AppUtils.isUserActive accepts the circle, its getTags() ids are scanned.
                // Otherwise any cached user not in post.getVideos() is enough.
                if (AppUtils.isUserActive(circle)) {
                    final String currentUserId = AppUser.getCurrentUserId();
                    // Skips the current user and ids already in getVideos(), the chat id text or
                    // the friend ids. Example: tags [me, u1, u2] with u1 in getVideos() sets true
                    // at u2.
                    for (String userId : circle.getTags()) {
                        if (userId.equals(currentUserId) || post.getVideos().contains(userId)
                                || CachedUser.getCurrentUser().getChatIdText().contains(userId)
                                || CachedUser.getCurrentUser().getFriendIds().contains(userId)) {
                            continue;
                        }
                        canIncludeUsers = true;
                        break;
                    }
                } else {
                    final Iterator<CachedUser> iterator = CachedUser.getAllUsers().iterator();
                    while (iterator.hasNext()) {
                        if (!post.getVideos().contains(iterator.next().getUserId())) {
                            canIncludeUsers = true;
                            break;
                        }
                    }
                }
            }
        }
        includeUsersItem.enabled = canIncludeUsers;

        // A pinned post or a pending delete disables all seven stored rows, overriding everything
        // above.
        if (post.isPinnedPost() || showChatDeletedIndicator) {
            hashtagItem.enabled = false;
            muteItem.enabled = false;
            stickyItem.enabled = false;
            hidePostItem.enabled = false;
            lockPostItem.enabled = false;
            includeUsersItem.enabled = false;
            languageItem.enabled = false;
        } else {
            // With a count above 0 the language row is always off. The hashtag and include-users
            // rows are also turned off when AppUtils.hasUnreadMessage(post) is false.
            if (originalPostSize > 0) {
                if (!AppUtils.hasUnreadMessage(post)) {
                    hashtagItem.enabled = false;
                    includeUsersItem.enabled = false;
                }
                languageItem.enabled = false;
            } else {
                // With a count of 0, the language row needs no pending "languageFilterCode" job
                // and a non-empty language id list for the current user.
                languageItem.enabled = UpdateJobRegistry.getInstance().get(
                        ServerModelUpdateJob.propertyKey(postId, "languageFilterCode")) == null
                        && !CachedUser.getCurrentUser().getLanguageIds().isEmpty();
            }
        }
    }
}
