/*
 * Sets up the full hashtag editor for a user's posts. The circle section is hidden and the current
 * post tags are shown. The only predefined list is filled from a copy of the current user's saved
 * tags, marked against editedHashtags with no original list.
 */
package me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.data.realm.CachedUser;
import app.hashtags.editor.PostHashtagsBaseActivity;
import app.hashtags.editor.PredefinedHashtagsAdapter;

import java.util.ArrayList;

import me.velvilio.velvilio.R;

public class UserPostHashtagsFullEditorActivity extends PostHashtagsBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupCurrentPostHashtags();
        findViewById(R.id.predefinedCirclePostHashtagsHeaderTextView).setVisibility(View.GONE);
        findViewById(R.id.predefinedCirclePostHashtagsRecyclerView).setVisibility(View.GONE);
        userHashtagsAdapter = new PredefinedHashtagsAdapter(this, false);
        RecyclerView recyclerView = findViewById(R.id.predefinedUserPostHashtagsRecyclerView);
        setupRecyclerView(recyclerView, userHashtagsAdapter);
        currentPostAdapter.replaceHashtags(editedHashtags);
        userHashtagsAdapter.updateHashtags(new ArrayList<>(CachedUser.getCurrentUser().getPostHashtags()), editedHashtags, null);
    }
}
