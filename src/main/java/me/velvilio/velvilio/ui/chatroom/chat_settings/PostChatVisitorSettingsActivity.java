/*
 * Shows a settings list for a post chat with a single action row, the limited hashtag editor,
 * above the participant rows, using an EmptyFooter adapter. reloadData closes the screen for a
 * pinned post. Otherwise it enables the row only when hasHashtags() is true and no "hashtags"
 * update job is registered.
 */
package me.velvilio.velvilio.ui.chatroom.chat_settings;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.language.DeepLinkRoute;
import app.chatroom.footer.EmptyFooter;
import app.chat.postsettings.ChatSettingsActivity;
import app.news.list.NewsItemDecoration;

import me.velvilio.velvilio.R;

public class PostChatVisitorSettingsActivity extends ChatSettingsActivity {
    public DeepLinkRoute hashtagItem;

    @Override
    public void onPositionSelected(int position) {
        if (position < extraItems.size()) {
            // Index 0 is the only action row, so no other position below extraItems.size() does
            // anything.
            if (position == 0) {
                openLimitedHashtagEditor();
            }
        } else {
            onParticipantClicked(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a post, no list is set up and reloadData is not called from here.
        if (post == null) {
            return;
        }

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        adapter = new EmptyFooter(this, postId, friendships);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new NewsItemDecoration.VerticalSpacingDecoration(1, false, false));

        // If reloadData calls finish(), buildItems and setItems2 still run, because finish() does
        // not end onCreate.
        reloadData();
        buildItems();
        adapter.setItems2(items);
    }

    @Override
    public void setupViews() {
        hashtagItem = new DeepLinkRoute(getString(R.string._ChatSettings_PostHashtagLimitedEditor));
        extraItems.add(hashtagItem);
    }

    @Override
    public void reloadData() {
        // Despite the variable's name, this is post.isPinnedPost(), and a pinned post closes the
        // screen.
        final boolean showNewMessageIndicator = post.isPinnedPost();

        if (showNewMessageIndicator) {
            finish();
        } else {
            hashtagItem.enabled = hasHashtags() && UpdateJobRegistry.getInstance().get(
                    ServerModelUpdateJob.propertyKey(postId, "hashtags")) == null;
        }
    }
}
