/*
 * Full-editor form of the hashtag screen: an editable, reorderable list of the post's hashtags, an
 * add button, and optional predefined lists that subclasses fill. Tapping a predefined hashtag
 * goes through the parent's onNewsAction, which changes editedHashtags. This class then hands that
 * list back to the reorderable adapter and refreshes every list that depends on it. Edits typed
 * into the reorderable list arrive through onItemSelected instead. Both paths end by re-evaluating
 * the add and done buttons.
 */
package app.hashtags.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.helpers.AppUtils;
import app.news.list.ItemCallback;
import app.news.list.NewsItemDecoration;
import app.news.list.reorder.ReorderableItemTouchCallback;
import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;

public abstract class PostHashtagsBaseActivity extends PostHashtagsEditorActivity implements ItemCallback {

    public PredefinedHashtagsAdapter userHashtagsAdapter;
    public ReorderableHashtagsAdapter currentPostAdapter;
    public ImageView addButton;

    @Override
    public void onNewsAction(Object item, NewsAction action) {
        // The parent changes editedHashtags first, and then the reorderable adapter is given that
        // same list so its item count matches the new size.
        super.onNewsAction(item, action);

        currentPostAdapter.replaceHashtags(editedHashtags);

        if (circleHashtagsAdapter != null) {
            circleHashtagsAdapter.refreshData();
        }
        if (userHashtagsAdapter != null) {
            userHashtagsAdapter.refreshData();
        }

        updateAddButton();
        updateDoneButton();
    }

    /**
     * Needs the layout set in PostHashtagsEditorActivity.onCreate. onNewsAction dereferences
     * currentPostAdapter, so this must run before any predefined hashtag is tapped.
     */
    public void setupCurrentPostHashtags() {
        currentPostAdapter = new ReorderableHashtagsAdapter(this);
        RecyclerView recycler = findViewById(R.id.currentPostHashtagsRecyclerView);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(currentPostAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false));
        recycler.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        // Attaches drag reordering to the current post's list through a callback built on
        // currentPostAdapter.
        ReorderableItemTouchCallback reorderable = new ReorderableItemTouchCallback(currentPostAdapter, true, false, false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(reorderable);
        itemTouchHelper.attachToRecyclerView(recycler);

        RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
        // Change animations are off so rows rebound by notifyItemChanged are redrawn in place.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string._Hashtags_AddOrEditHashtagsForPostsPageTitle);
        // Set after super.onCreate, where the receiver is registered, so that receiver sees false
        // until this line runs. The value is also returned in the result intent.
        fullEditor = true;

        addButton = findViewById(R.id.addHashtagImageView);
        AppUtils.setIconTint(addButton, R.drawable.plus_icon_reverse, R.color.DEEP_BLUE_COLOR_2E4C6A);
        addButton.setOnClickListener(v -> {
            // An empty string is a blank row to type into. The item count is taken from
            // editedHashtags, the list given to the adapter by replaceHashtags. canAddMore counts
            // the blank row: with a limit of 5 and four hashtags, one tap disables the button.
            editedHashtags.add("");
            currentPostAdapter.itemCount = editedHashtags.size();
            currentPostAdapter.refreshData();
            updateAddButton();
        });
        addButton.setVisibility(View.VISIBLE);
    }

    public final void updateAddButton() {
        // canAddMore counts blank rows too, so an untyped added row still uses up a slot.
        ViewUtils.setEnabledWithAlpha(addButton, canAddMore());
    }

    // ItemCallback
    @Override
    public void onItemSelected(Object selectedItem) {
        // Called when a reorderable row is edited or removed. The predefined lists are refreshed
        // so their selected marks follow the typed text.
        if (circleHashtagsAdapter != null) {
            circleHashtagsAdapter.refreshData();
        }
        if (userHashtagsAdapter != null) {
            userHashtagsAdapter.refreshData();
        }

        updateAddButton();
        updateDoneButton();
    }
}
