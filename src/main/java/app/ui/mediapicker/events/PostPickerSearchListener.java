/*
 * Ties a SearchView to the post picker fragment. Each text change stores the query with its
 * hashtag normalized and trimmed, then refreshes the chats, while submitting only hides the
 * keyboard.
 */
package app.ui.mediapicker.events;

import android.widget.SearchView;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.chatroom.media_messages.PostPickerFragment;

/** Search listener for the post picker. */
public class PostPickerSearchListener implements SearchView.OnQueryTextListener {
  public final PostPickerFragment fragment;

  public PostPickerSearchListener(PostPickerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    fragment.searchView.hideKeyboard();
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Reads the query from the fragment's search view rather than from newText.
    fragment.searchText = AppUtils.normalizeHashtag(fragment.searchView.getQuery()
        .toString()).trim();
    fragment.refreshChats();
    return true;
  }
}
