/*
 * Shows the settings list for a post chat with six action rows (full hashtag editor, chat files,
 * mute, sticky, hide, lock) above the participant rows, using a QuitPostFooter adapter whose
 * footer button leads to confirmQuitChat. setupViews appends the rows to extraItems in the order
 * that onPositionSelected's case numbers assume, and stores them in fields so reloadData can
 * update them. reloadData sets each row's enabled and flagged state from the post and the
 * UpdateJobRegistry. A row stays disabled while a server update job keyed to its property is
 * registered. For a pinned post, reloadData finishes by disabling every toggle row.
 */
package me.velvilio.velvilio.ui.chatroom.chat_settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.language.DeepLinkRoute;
import app.data.realm.Chat;
import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import app.chatroom.footer.QuitPostFooter;
import app.chat.postsettings.ChatSettingsActivity;
import app.news.list.NewsItemDecoration;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class PostChatAdminSettingsActivity extends ChatSettingsActivity {
    /**
     * Kept as fields so reloadData can change enabled and flagged after the rows are in
     * extraItems.
     */
    public DeepLinkRoute hashtagItem, chatFilesItem, muteItem, stickyItem, hidePostItem, lockPostItem;

    @Override
    public void onPositionSelected(int position) {
        // Positions below extraItems.size() are the action rows, numbered in the order setupViews
        // adds them; any larger position is passed on as a participant row.
        if (position < extraItems.size()) {
            switch (position) {
                case 0:
                    openFullHashtagEditor();
                    break;
                case 1:
                    openChatFiles();
                    break;
                case 2:
                    // Sends the opposite of the current mute state: if post.getAttachments()
                    // contains the current user's id this sends false, otherwise true. The same
                    // test sets muteItem.flagged.
                    Post.setPostMuted(postId, !post.getAttachments().contains(AppUser.getCurrentUserId()));
                    logChatSize();
                    break;
                case 3:
                    togglePostFlag(postId);
                    break;
                case 4:
                    // Hidden state is read from post.isEdited(), the same value hidePostItem is
                    // flagged from, so the request asks for the opposite of what the row shows.
                    Post.updateHiddenStatus(postId, !post.isEdited());
                    break;
                case 5:
                    // Lock state is read from post.isArchived(), matching lockPostItem's flag, and
                    // the request sends its negation.
                    Post.updateLockStatus(postId, !post.isArchived());
                    break;
                default:
                    break;
            }
        } else {
            onParticipantClicked(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a post no RecyclerView setup happens, so no adapter is attached and reloadData
        // is not called from here.
        if (post == null) {
            return;
        }

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        adapter = new QuitPostFooter(this, postId, friendships);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new NewsItemDecoration.VerticalSpacingDecoration(1, false, false));

        // reloadData runs before buildItems and setItems2, so the adapter flags and row states it
        // sets are already in place when the list is built and handed to the adapter.
        reloadData();
        buildItems();
        adapter.setItems2(items);
    }

    public void onFooterButtonClick(View view) {
        confirmQuitChat();
    }

    @Override
    public void setupViews() {
        hashtagItem = new DeepLinkRoute(getString(R.string._ChatSettings_PostHashtagFullEditor));
        extraItems.add(hashtagItem);

        chatFilesItem = new DeepLinkRoute(getString(R.string._ChatSettings_ChatFilesTitle));
        extraItems.add(chatFilesItem);

        muteItem = new DeepLinkRoute(
                getString(R.string._ChatSettings_MuteNotificationsTitle),
                getString(R.string._ChatSettings_MuteNotificationsSubtitle),
                post.getAttachments().contains(AppUser.getCurrentUserId()));
        extraItems.add(muteItem);

        // Sticky starts unflagged. reloadData copies the flag from the local Chat record when one
        // is valid.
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
    }

    @Override
    public void reloadData() {
        // This post.isHidden() value gates the edit actions, footer, chat files, sticky and mute
        // rows below.
        boolean hasUnreadMessage = post.isHidden();

        // A registered job under the "hashtags" property key means an update is still pending, so
        // the editor row stays disabled until the registry no longer returns it.
        hashtagItem.enabled = UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "hashtags")) == null;

        if (hasUnreadMessage) {
            adapter.showEditActions = !post.isPinnedPost();
            adapter.showFooterAction =
                    UpdateJobRegistry.getInstance().get(
                            ServerModelUpdateJob.taskKey(postId, "quitPostChat")) == null;
            chatFilesItem.enabled = true;
            // The Chat is looked up in Realm by postId. If the result is not managed and valid,
            // stickyItem keeps its previous flag.
            final Chat chat =
                    Chat.findByChatId(VelvilioApp.instance.getRealm(), postId);
            if (ParseCloud.isManagedValid(chat)) {
                stickyItem.flagged = chat.isStarred();
            }
            stickyItem.enabled =  true;
        } else {
            // This branch leaves adapter.showFooterAction unchanged.
            adapter.showEditActions = false;
            chatFilesItem.enabled = false;
            stickyItem.enabled = false;
        }

        // Example: isHidden() true and no pending "notificationMutedUserIds" job enables the row
        // and refreshes its flag. If either condition fails, the row is disabled and its flag is
        // left as it was.
        if (hasUnreadMessage && UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "notificationMutedUserIds")) == null) {
            muteItem.flagged = post.getAttachments().contains(AppUser.getCurrentUserId());
            muteItem.enabled = true;
        } else {
            muteItem.enabled = false;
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

        // Comes last because it overrides every enabled value set above. The chat files row is not
        // included and keeps its state.
        if (post.isPinnedPost()) {
            hashtagItem.enabled = false;
            muteItem.enabled = false;
            stickyItem.enabled = false;
            hidePostItem.enabled = false;
            lockPostItem.enabled = false;
        }
    }
}
