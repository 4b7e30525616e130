/*
 * Base screen for editing a post's hashtags, started with the post id, circle ids, circle-locked
 * hashtags and current hashtags as intent extras. It keeps three lists. originalHashtags holds the
 * hashtags as received. editedHashtags is the working list and may contain blank rows.
 * resultHashtags is the non-blank, de-duplicated form: the done button compares it with the
 * original, and returnResult sends it back. onCreate builds the lists and registers
 * HashtagEditorReceiver for four local broadcasts, and onDestroy unregisters it.
 */
package app.hashtags.editor;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.ui.base.BaseActivity;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public abstract class PostHashtagsEditorActivity extends BaseActivity.ToolbarActivity implements NewsActionListener {

    /**
     * Null or empty when the post is not saved yet. In that case the done button reads OK instead
     * of Save and the receiver ignores post updates.
     */
    public String postId;
    public MenuItem doneMenuItem;
    public PredefinedHashtagsAdapter circleHashtagsAdapter;
    public List<String> originalHashtags, editedHashtags, resultHashtags;
    public boolean fullEditor;
    public List<String> circleIds;
    public List<String> circlePostHashtags;
    public BroadcastReceiver receiver;

    @Override
    public void onNewsAction(Object item, NewsAction action) {
        // Tapping a hashtag that is already present removes it. The last remaining one is blanked
        // instead, so the working list never becomes empty.
        String hashtag = (String) item;
        if (editedHashtags.contains(hashtag)) {
            if (editedHashtags.size() == 1) {
                editedHashtags.set(0, "");
            } else {
                editedHashtags.remove(hashtag);
            }
        } else {
            // A lone blank row is replaced rather than added to: [""] plus "food" gives ["food"].
            if (editedHashtags.size() == 1 && editedHashtags.get(0).equals("")) {
                editedHashtags.set(0, hashtag);
            } else {
                if (canAddMore()) {
                    editedHashtags.add(hashtag);
                } else {
                    // At the limit the hashtag can only fill the first blank row. If there is no
                    // blank row, it is not added.
                    for (int i = 0; i < editedHashtags.size(); ++i) {
                        if (editedHashtags.get(i).equals("")) { // Empty placeholder
                            editedHashtags.set(i, hashtag);
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean canAddMore() {
        // Blank rows count toward the limit, which comes from an integer resource.
        return editedHashtags.size() < getResources().getInteger(R.integer.KCMaxNumberOfPostHashtags);
    }

    public void returnResult() {
        Intent i = new Intent();
        i.putExtra("fullEditor", fullEditor);
        i.putStringArrayListExtra("hashtags", (ArrayList<String>) resultHashtags);
        this.setResult(RESULT_OK, i);
        this.finish();
    }

    public void updateDoneButton() {
        // The menu item exists only after onCreateOptionsMenu, so earlier calls do nothing. That
        // method calls this once itself.
        if (doneMenuItem == null) {
            return;
        }
        // The list is rebuilt on every call. Blanks are skipped and repeats keep their first
        // position: ["a","","b","a"] gives ["a","b"].
        resultHashtags.clear();
        for (String hashtag : editedHashtags) {
            if (!hashtag.isEmpty() && !resultHashtags.contains(hashtag)) {
                resultHashtags.add(hashtag);
            }
        }
        // Order counts in this comparison, so reordering ["a","b"] to ["b","a"] enables done.
        doneMenuItem.setEnabled(!originalHashtags.equals(resultHashtags));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        postId = intent.getStringExtra("postId");
        circleIds = intent.getStringArrayListExtra("circleIds");
        circlePostHashtags = intent.getStringArrayListExtra("circlePostHashtags");

        editedHashtags = intent.getStringArrayListExtra("hashtagsAsIs");
        resultHashtags = new ArrayList<>();

        // A missing or empty extra becomes a fresh list, so the working list is never null and can
        // be modified.
        if (CollectionUtils.isEmpty(editedHashtags)) {
            editedHashtags = new ArrayList<>();
        }

        // The original is copied before the blank row is added, so a post with no hashtags
        // compares as an empty list.
        originalHashtags = new ArrayList<>(editedHashtags);
        if (editedHashtags.isEmpty()) {
            editedHashtags.add("");
        }

        setContentView(R.layout.activity_post_hashtags_editor);

        initToolbar();

        TextView textView = findViewById(R.id.currentPostHashtagsHeaderTextView);
        String headerTitleFormat = getResources().getString(R.string._Hashtags_AddOrEditHashtagsForPostsSectionTitle);
        // The section title is formatted with the same limit that canAddMore uses.
        textView.setText(String.format(headerTitleFormat, getResources().getInteger(R.integer.KCMaxNumberOfPostHashtags)));

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));
        filter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));

        // A receiver that is already assigned is kept; otherwise the default one is created.
        if (receiver == null) {
            receiver = new HashtagEditorReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        doneMenuItem = menu.findItem(R.id.menuItemRight);
        doneMenuItem.setTitle(getResources().getString(
                (TextUtils.isEmpty(postId) ? R.string._OK : R.string._Save)));
        updateDoneButton();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            returnResult();
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;
    }

    /**
     * Shared setup for the predefined hashtag lists, with the same spacing and animation settings
     * as the reorderable list.
     */
    public void setupRecyclerView(RecyclerView recycler, PredefinedHashtagsAdapter adapter) {
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recycler.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }
}
