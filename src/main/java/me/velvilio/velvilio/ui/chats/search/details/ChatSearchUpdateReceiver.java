package me.velvilio.velvilio.ui.chats.search.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import me.velvilio.velvilio.R;

/**
 * Keeps the search details in step with the local chat records: closes the page once its chat is
 * removed, otherwise rebinds the rows (the post chat header shows the chat's current state).
 */
public class ChatSearchUpdateReceiver extends BroadcastReceiver {

    public final ChatSearchDetailsActivity activity;

    public ChatSearchUpdateReceiver(ChatSearchDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ParseCloud.isManagedValid(activity.searchData.chat)) {
            activity.finish();
            return;
        }

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }
}
