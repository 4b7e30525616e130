/*
 * Base for chat picker pages: it inflates a page layout, binds its views and sets up a vertical
 * chat list. It also listens for a local broadcast asking for the chats to be searched again. When
 * that broadcast arrives, it reads the current search text and refreshes the list.
 */
package me.velvilio.velvilio.ui.chats.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.ui.chats.adapters.ChatListAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.common.ChatsAbstractBaseFragment;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public abstract class ChatsPickerAbstractFragment extends ChatsAbstractBaseFragment {

    public ChatListAdapter adapter;
    /**
     * Created lazily on first registration and then reused, so unregistering removes the same
     * instance that was registered.
     */
    public BroadcastReceiver receiver;

    @BindView(R.id.chatsWrapperFrameLayout)
    public FrameLayout mWrapperFrameLayout;
    @BindView(R.id.noDataView)
    public PlaceholderView mNoDataView;


    /**
     * LocalBroadcastManager is deprecated, which is why the warning is suppressed here.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void registerBroadcastReceiver() {
        super.registerBroadcastReceiver();

        // Register to receive search event from the UI
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCShouldSearchLocalChatRecordsForChatPicker));

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                /**
                 * Broadcast Receiver
                 * @param context Context
                 * @param intent Intent
                 */
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        // This matches the same string resource used for the filter, so only the
                        // search-request broadcast triggers a refresh.
                        if (action.equals(context.getString(R.string.KCShouldSearchLocalChatRecordsForChatPicker))) {
                            // Update search text
                            searchText = AppUtils.normalizeHashtag(searchView.getQuery().toString()).trim();
                            refreshChats();
                        }
                    }
                }
            };
        }

        // The receiver is scoped to this app's process through LocalBroadcastManager and is not
        // registered system-wide.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * Unregister broadcast receiver
     *
     */
    @Override
    public void unregisterBroadcastReceiver() {
        super.unregisterBroadcastReceiver();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * The layout resource must contain the ids bound for this class. Binding has to run before
     * mRecyclerView is used, because the bind call fills that field.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, int resId, int chatsRole) {
        View rootView = inflater.inflate(resId, container, false);
        ButterKnife.bind(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        // The adapter starts with null data and receives the caller's chatsRole, so subclasses
        // choose which role their list uses.
        adapter = new ChatListAdapter(this, null, chatsRole, true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }
}
