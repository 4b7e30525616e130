package me.velvilio.velvilio.ui.general.recycler_view;

/**
 * Told which row was tapped or toggled. position is the adapter position of that row.
 */
public interface ItemSelectionListener {
    void onItemSelected(int position);
}
