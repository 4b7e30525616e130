/*
 * Shows the direct message chats tab: onCreate queries type-0 chats that have a non-empty
 * lastReplierId, sticky first and newest next, and refreshChats shows those or the user search
 * results, with an empty-state message when none exist. onResume fetches profiles for up to 500
 * chats whose user is not loaded and available. isSyncing prevents overlapping fetches.
 */
package chats.regular.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Task;

import io.realm.Sort;
import io.realm.Realm;

import io.realm.RealmQuery;

import app.helpers.AppUtils;
import app.data.realm.Chat;
import app.chat.invite.AppUser;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.chats.main_tab.ChatsAbstractFragment;

public class RegularChatsFragment
        extends ChatsAbstractFragment
{
    public boolean isSyncing = false;

    @Override
    public void onPositionSelected(int position)
    {
        // Positions index the list refreshChats last showed; the room opens only when the chat's
        // user is available, with the chat id passed as userId.
        Chat chat = TextUtils.isEmpty(searchText) ? chatRecordsByUser.get(position) : userSearchResults.get(position);
        if (AppUtils.isUserAvailable(chat.getUser())) {
            AppUtils.startActivityWithString(getActivity(), ChatRoomActivity.class, "userId", chat.getChatId());
        }
    }

    @Override
    public void refreshChats()
    {
        if (adapter == null) {
            return;
        }
        if (TextUtils.isEmpty(searchText)) {
            adapter.setChats(chatRecordsByUser);
            if (chatRecordsByUser.isEmpty()) {
                setNoDataState(R.string._Chats_NoRegularChat, 0, false);
            }
            else {
                mNoDataView.setHidden(true);
            }
        }
        else {
            userSearchResults = buildUserSearchQuery();
            adapter.setChats(userSearchResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String[] sortFields = new String[]{"sticky", "lastUpdatedAt"};
        Sort[] sortOrders = new Sort[]{Sort.DESCENDING, Sort.DESCENDING};

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<Chat> query = realm.where(Chat.class);
        query.equalTo("chatType", 0);
        // Both conditions are needed: isNotNull drops null values and isNotEmpty drops empty
        // strings.
        query.isNotNull("lastReplierId");
        query.isNotEmpty("lastReplierId");
        query.sort(sortFields, sortOrders);

        chatRecordsByUser = query.findAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = createView(inflater, container, R.layout.fragment_chats_regular, 0);

        searchView = ((MainActivity)getActivity()).getSearchView();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!isSyncing) {
            isSyncing = true;

            List<String> usersToLoad = new ArrayList<>();
            int numberOfUsersToLoad = 0;
            for (Chat chat : chatRecordsByUser) {
                if (!AppUtils.isUserLoadedAndAvailable(chat.getUser())) {
                    // The chat id is what is requested as the user's profile id.
                    usersToLoad.add(chat.getChatId());
                    ++numberOfUsersToLoad;
                    // The loop stops once 500 ids are collected, so each onResume fetches at most
                    // 500 profiles.
                    if (numberOfUsersToLoad >= 500) {
                        break;
                    }
                }
            }

            if (usersToLoad.isEmpty()) {
                isSyncing = false;
            }
            else {
                // isSyncing is cleared on the UI thread when the fetch ends, failed or not; the
                // list is not refreshed here.
                AppUser.fetchUserProfiles(usersToLoad).continueWith(task -> {
                    isSyncing = false;
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
        // Refreshes with current local data whether or not a sync started.
        refreshChats();
    }

    @Override
    public void setPostChatsVisible(boolean isVisible)
    {
        // Scrolling happens only when called with isVisible false: to the top when there are no
        // unread group messages, otherwise to the next unread chat in the list being shown.
        if (!isVisible) {
            if (VelvilioApp.instance.getUnreadGroupMessages() == 0) {
                mRecyclerView.scrollToPosition(0);
            }
            else {
                scrollToNextUnread(TextUtils.isEmpty(searchText) ? chatRecordsByUser : userSearchResults);
            }
        }
    }
}
