/*
 * Relays a chat picker's search box to its activity: each text change stores the normalized,
 * trimmed query on the activity and broadcasts a local event asking for local chat records to be
 * searched again.
 */
package chats.picker;

import android.widget.SearchView;

import com.parse.ParseCloud;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;

public class ChatPickerSearchListener
        implements SearchView.OnQueryTextListener
{
    public final ChatPickerActivity activity;

    public ChatPickerSearchListener(ChatPickerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        this.activity.searchView.hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s)
    {
        // The query is read back from the search view rather than taken from the argument s.
        activity.queryText = AppUtils.normalizeHashtag(activity.searchView.getQuery().toString()).trim();
        ParseCloud.broadcastLocalById(R.string.KCShouldSearchLocalChatRecordsForChatPicker);
        return true;
    }

}
