/*
 * Shows the settings list for a post chat with four rows (limited hashtag editor, chat files,
 * mute, sticky) above the participants, using a QuitPostFooterDuplicate adapter whose footer
 * button leads to confirmQuitChat. setupViews adds the rows in the order that onPositionSelected's
 * cases index. reloadData closes the screen when post.isHidden() is false. Otherwise it sets the
 * adapter flags and row states from the post, the local Chat record and any pending
 * UpdateJobRegistry jobs. A pinned post disables the three stored rows.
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
import app.chatroom.footer.QuitPostFooterDuplicate;
import app.chat.postsettings.ChatSettingsActivity;
import app.news.list.NewsItemDecoration;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class PostChatJoinedSettingsActivity extends ChatSettingsActivity {
    /**
     * The chat files row is not kept in a field, so reloadData never changes its state.
     */
    public DeepLinkRoute hashtagItem, muteItem, stickyItem;

    @Override
    public void onPositionSelected(int position) {
        // Indexes match the add order in setupViews. Positions past extraItems go to the
        // participant rows, and there is no default case.
        if (position < extraItems.size()) {
            switch (position) {
                case 0:
                    openLimitedHashtagEditor();
                    break;
                case 1:
                    openChatFiles();
                    break;
                case 2:
                    // Sends the negation of the current state: if the current user's id is in
                    // post.getAttachments() this sends false, otherwise true.
                    Post.setPostMuted(postId, !post.getAttachments().contains(AppUser.getCurrentUserId()));
                    logChatSize();
                    break;
                case 3:
                    togglePostFlag(postId);
                    break;
            }
        } else {
            onParticipantClicked(position);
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

        adapter = new QuitPostFooterDuplicate(this, postId, friendships);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new NewsItemDecoration.VerticalSpacingDecoration(1, false, true));

        // reloadData runs first so the adapter flags and row states are set before buildItems and
        // setItems2.
        reloadData();
        buildItems();
        adapter.setItems2(items);
    }

    public void onFooterButtonClick(View view) {
        confirmQuitChat();
    }

    @Override
    public void setupViews() {
        hashtagItem = new DeepLinkRoute(getString(R.string._ChatSettings_PostHashtagLimitedEditor));
        extraItems.add(hashtagItem);

        extraItems.add(new DeepLinkRoute(getString(R.string._ChatSettings_ChatFilesTitle)));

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
    }

    @Override
    public void reloadData() {
        // When post.isHidden() is false the activity closes. finish() does not end this method, so
        // the return is what skips the remaining updates.
        boolean showNewMessageIndicator = post.isHidden();

        if (!showNewMessageIndicator) {
            finish();
            return;
        }

        adapter.showEditActions = !post.isPinnedPost();
        adapter.showFooterAction =
                UpdateJobRegistry.getInstance().get(
                        ServerModelUpdateJob.taskKey(postId, "quitPostChat")) == null;

        // The row needs both hasHashtags() and no registered "hashtags" update job.
        hashtagItem.enabled = hasHashtags() && UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "hashtags")) == null;

        if (UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(postId, "notificationMutedUserIds")) != null) {
            muteItem.enabled = false;
        } else {
            muteItem.flagged = post.getAttachments().contains(AppUser.getCurrentUserId());
            muteItem.enabled = true;
        }

        // The sticky flag is copied only from a managed, valid Chat record. stickyItem.enabled is
        // assigned only by the pinned check below.
        final Chat chat =
                Chat.findByChatId(VelvilioApp.instance.getRealm(), postId);
        if (ParseCloud.isManagedValid(chat)) {
            stickyItem.flagged = chat.isStarred();
        }

        // Runs last so it overrides the enabled values set above for a pinned post.
        if (post.isPinnedPost()) {
            hashtagItem.enabled = false;
            muteItem.enabled = false;
            stickyItem.enabled = false;
        }
    }
}
