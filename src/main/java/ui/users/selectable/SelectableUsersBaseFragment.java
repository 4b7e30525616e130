/*
 * Base screen for picking users from a list. Tapping a row toggles that user's object id in
 * selectedObjectIds, hands the list to the adapter, refreshes it and updates one toolbar menu
 * item. The item's title is either the empty-title resource or the selected-title resource
 * formatted with the count. The item is enabled once at least minimumSelectionCount ids are
 * chosen. Subclasses fill items, set the adapter and title resources, and implement
 * onRightMenuItemClicked.
 */
package ui.users.selectable;

import android.view.Menu;
import android.view.MenuItem;

import app.contacts.model.PendingRecord;
import app.ui.base.BaseActivity;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public abstract class SelectableUsersBaseFragment extends BaseActivity.NavToolbarActivity implements PositionCallback {
    public int minimumSelectionCount;
    public int selectionLimit;
    public int emptyTitleRes, selectedTitleRes;
    public int maximumSelectionCount;
    public int listenerCount;

    public final List<PendingRecord> items = new ArrayList<>();
    public final List<String> selectedObjectIds = new ArrayList<>();
    public SelectableUsersAdapter adapter;
    public SelectableUsersAdapter selectionListener;

    public MenuItem rightMenuItem;

    @Override
    public void onPositionSelected(int position) {
        // position indexes items, so items must match the adapter's rows in the same order.
        PendingRecord selectedRecord = items.get(position);

        String objectId = selectedRecord.parseObject.getObjectId();
        if (!selectedObjectIds.contains(objectId)) {
            selectedObjectIds.add(objectId);
        } else {
            selectedObjectIds.remove(objectId);
        }

        // The adapter gets this same list instance, so later toggles are visible to it as well.
        adapter.selectedObjectIds = selectedObjectIds;
        adapter.refreshData();

        updateTitleAndMenu();
    }

    /**
     * Needs rightMenuItem, which onCreateOptionsMenu assigns.
     */
    public void updateTitleAndMenu() {
        if (!selectedObjectIds.isEmpty()) {
            // For example, with 3 ids selected, the selected-title format string receives 3.
            rightMenuItem.setTitle(String.format(getString(selectedTitleRes), selectedObjectIds.size()));
        } else {
            rightMenuItem.setTitle(emptyTitleRes);
        }
        // With minimumSelectionCount 2, one selection leaves the item disabled and two enable it;
        // a minimum of 0 keeps it enabled even with nothing selected.
        rightMenuItem.setEnabled(selectedObjectIds.size() >= minimumSelectionCount);
    }

    // Menu
    // ===============================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        // Stored before updateTitleAndMenu runs, since that method writes to this item.
        rightMenuItem = menu.findItem(R.id.menuItemRight);
        updateTitleAndMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the right item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.menuItemRight) {
            onRightMenuItemClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract void onRightMenuItemClicked();
}
