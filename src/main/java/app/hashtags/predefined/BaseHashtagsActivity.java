/*
 * Base screen for editing a list of hashtags in a reorderable RecyclerView, with a header, one row
 * per tag and a footer add button supplied by HashtagsAdapter. Edits in rows, the footer button
 * and deletions each end in updateSaveButton, which enables Save only when the cleaned list
 * differs from originalHashtags. hashtags and originalHashtags are not assigned here and must be
 * set before the menu is created or the footer is used, since both paths read them. Save goes to
 * saveHashtags, which here only asks the adapter to refresh its data.
 */
package app.hashtags.predefined;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ui.base.BaseActivity;
import app.news.list.ItemCallback;
import app.news.list.NewsItemDecoration;
import app.news.list.reorder.ReorderableItemTouchCallback;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public abstract class BaseHashtagsActivity extends BaseActivity.ToolbarActivity implements ItemCallback {
    public HashtagsAdapter adapter;

    public MenuItem saveMenuItem;

    /**
     * Baseline that the cleaned list is compared against; List.equals makes order count, so
     * reordering alone enables Save.
     */
    public List<String> originalHashtags;
    public List<String> hashtags, editedHashtags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_modal_recycler_view);
        initToolbar();

        editedHashtags = new ArrayList<>();

        adapter = new HashtagsAdapter(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        // Disable change animations
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

        // Only SimpleItemAnimator exposes the change-animation switch; turning it off stops the
        // cross-fade on every row refreshed by the adapter's range-change notifications.
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;

            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // Enable dragging between items
        ReorderableItemTouchCallback dragItemTouchCallback = new ReorderableItemTouchCallback(adapter, true, false, false);
        new ItemTouchHelper(dragItemTouchCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        saveMenuItem = menu.findItem(R.id.menuItemRight);
        saveMenuItem.setTitle(getResources().getString(R.string._Save));

        // The menu item only exists from here on, so the state is computed now; earlier calls
        // return at the null check.
        updateSaveButton();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuItemRight:
            saveHashtags();
            break;
        }

        // Returns true for every item, so no selection falls through to default menu handling.
        return true;
    }

    public void saveHashtags() {
        adapter.refreshData();
    }

    public void onFooterButtonClick(View view) {
        adapter.refreshNumbers();

        // An empty entry shows as a new blank row; updateSaveButton skips empty strings, so adding
        // a row alone does not enable Save.
        hashtags.add("");

        adapter.itemCount = hashtags.size();

        // With the header at adapter position 0, the new entry at list index size - 1 sits at
        // adapter position size; e.g. three tags gives position 3.
        adapter.notifyItemInserted(hashtags.size());
        adapter.notifyLastItemChanged();

        updateSaveButton();
    }

    @Override
    public void onItemSelected(Object tag) {
        updateSaveButton();
    }

    public final void updateSaveButton() {
        if (saveMenuItem == null) {
            return;
        }

        editedHashtags.clear();

        // Builds the cleaned list by dropping empty tags and later duplicates while keeping
        // first-seen order, e.g. [a, "", a, b] becomes [a, b].
        for (String hashtag : hashtags) {
            if (!hashtag.isEmpty() && !editedHashtags.contains(hashtag)) {
                editedHashtags.add(hashtag);
            }
        }

        saveMenuItem.setEnabled(!originalHashtags.equals(editedHashtags));
    }
}
