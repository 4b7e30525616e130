/*
 * Connects the overview activity's search field to the search tabs. Every text change stores the
 * normalized query on the activity and broadcasts a local search request. ChatSearchBaseFragment
 * receivers answer it by re-reading the search view. Submitting clears the search.
 */
package chat.search.list;

import android.widget.SearchView;

import com.parse.ParseCloud;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.search.overview.ChatSearchOverviewActivity;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final ChatSearchOverviewActivity activity;

    public SearchQueryListener(ChatSearchOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Reads the search view's current query instead of newText, the same source the receiving
        // fragments read.
        activity.searchString = AppUtils.normalizeHashtag(activity.searchView.getQuery().toString()).trim();

        ParseCloud.broadcastLocalById(R.string.KCShouldSearchLocalChatMessages);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning true marks the submit as handled after the field is cleared.
        activity.searchView.clearSearch();

        return true;
    }
}
