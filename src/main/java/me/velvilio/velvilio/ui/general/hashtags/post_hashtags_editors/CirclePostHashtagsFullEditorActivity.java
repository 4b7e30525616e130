/*
 * Sets up the full hashtag editor for circle posts. After the base activity is created, it titles
 * the circle section by how many circles are involved and shows the current post's tags. It then
 * fills two predefined lists, one from the circle tags and one from the current user's saved tags,
 * each marked against editedHashtags.
 */
package me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors;

import android.os.Bundle;
import android.widget.TextView;

import app.data.realm.CachedUser;
import app.hashtags.editor.PostHashtagsBaseActivity;
import app.hashtags.editor.PredefinedHashtagsAdapter;

import java.util.ArrayList;

import me.velvilio.velvilio.R;

public class CirclePostHashtagsFullEditorActivity extends PostHashtagsBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView headerTextView = findViewById(R.id.predefinedCirclePostHashtagsHeaderTextView);
        // More than one circle id selects the plural section title; one or zero uses the
        // single-circle title.
        headerTextView.setText(circleIds.size() > 1 ? R.string._Hashtags_MultiCirclesPostHashtagsSectionTitle : R.string._Hashtags_CirclePostHashtagsSectionTitle);
        setupCurrentPostHashtags();
        circleHashtagsAdapter = new PredefinedHashtagsAdapter(this, true);
        setupRecyclerView(findViewById(R.id.predefinedCirclePostHashtagsRecyclerView), circleHashtagsAdapter);
        userHashtagsAdapter = new PredefinedHashtagsAdapter(this, false);
        setupRecyclerView(findViewById(R.id.predefinedUserPostHashtagsRecyclerView), userHashtagsAdapter);
        currentPostAdapter.replaceHashtags(editedHashtags);
        // Both lists are copied into new ArrayLists, and null is passed where the limited editor
        // passes originalHashtags.
        circleHashtagsAdapter.updateHashtags(new ArrayList<>(circlePostHashtags), editedHashtags, null);
        userHashtagsAdapter.updateHashtags(new ArrayList<>(CachedUser.getCurrentUser().getPostHashtags()), editedHashtags, null);
    }
}
