/*
 * Shows chat search results in a list fragment that takes its search view from the hosting
 * ChatSearchOverviewActivity, so it can only be attached to that activity. onCreate gives
 * chatGroups an empty list before any refresh runs, onCreateView inflates the list with mode 1,
 * and onResume rebuilds the results through refreshChats. A tap opens the chat or its list of
 * matches, but only for active chats whose content passes AppUtils.isPostValid.
 */
package app.chats.search.posts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.realm.Chat;
import app.helpers.AppUtils;
import chat.search.group.ChatSearchGroup;
import chat.search.list.ChatSearchBaseFragment;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.search.overview.ChatSearchOverviewActivity;

public class PostsSearchFragment extends ChatSearchBaseFragment {
    @Override
    public void onPositionSelected(int position) {
        // position indexes chatGroups directly, so it must come from the adapter that the last
        // refresh filled.
        ChatSearchGroup group = chatGroups.get(position);
        Chat chat = group.chat;

        if (chat.isActive() && AppUtils.isPostValid(chat.getContent())) {
            // A single match opens the chat itself, several open the list of matches
            if (group.localMessageIds.size() == 1) {
                openChatRoom(group);
            } else {
                openSearchDetails(group);
            }
        }
    }

    @Override
    public void refreshChats() {
        // Skips the refresh while no adapter exists yet.
        if (adapter == null) {
            return;
        }

        // A null or empty query clears the list instead of searching, so nothing shows until text
        // is typed.
        if (TextUtils.isEmpty(searchText)) {
            chatGroups.clear();
            adapter.setGroups(chatGroups);
        } else {
            // searchChats(1) returns a new list that replaces chatGroups; the 1 is the same mode
            // passed to inflateList in onCreateView.
            chatGroups = searchChats(1);
            adapter.setGroups(chatGroups);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatGroups = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container, R.layout.fragment_chats_post, 1);
        searchView = ((ChatSearchOverviewActivity)getActivity()).getSearchView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshChats();
    }
}
