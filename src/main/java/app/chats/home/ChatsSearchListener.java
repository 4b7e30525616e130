package app.chats.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import com.parse.ParseCloud;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;

import androidx.core.content.res.ResourcesCompat;

/**
 * Handles typing in the search view that ChatsFragment borrows from MainActivity; results open
 * only through the prompt row.
 */
public class ChatsSearchListener implements SearchView.OnQueryTextListener {

    public final ChatsFragment fragment;

    public ChatsSearchListener(ChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Reads the view's current query instead of newText and trims it, so whitespace-only input
        // counts as empty and hides the prompt.
        fragment.queryText = AppUtils.normalizeHashtag(fragment.searchView.getQuery().toString()).trim();

        ParseCloud.broadcastLocalById(R.string.KCShouldSearchLocalChatRecords);

        if (!TextUtils.isEmpty(fragment.queryText)) {
            final int normalTextColor = ResourcesCompat.getColor(fragment.getResources(), R.color.IOS_DARK_GRAY_COLOR_555555, null);

            fragment.searchChatMessagesTextView.setText(
                TextUtils.concat(
                    AppUtils.colorText(fragment.getResources().getString(R.string._Chats_SearchChatMessagesPromptHead), normalTextColor),
                    AppUtils.colorText(fragment.queryText, ResourcesCompat.getColor(fragment.getResources(), R.color.DEEP_BLUE_COLOR_2E4C6A, null)),
                    AppUtils.colorText(fragment.getResources().getString(R.string._Chats_SearchChatMessagesPromptTail), normalTextColor)
                )
            );

            fragment.searchChatMessagesLayout.setVisibility(View.VISIBLE);
        }
        else fragment.searchChatMessagesLayout.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does not search; it only clears the field.
        fragment.searchView.clearSearch();

        return true;
    }
}
