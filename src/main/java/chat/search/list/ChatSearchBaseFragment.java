/*
 * Base for the chat-search tabs. inflateList wires a RecyclerView to a ChatListAdapter with this
 * fragment as the click callback. searchChats runs a local Realm search over messages of one chat
 * type and groups the hits by chat. A local broadcast receiver re-runs the search when the user
 * data changes, and re-reads the search view when a search is requested. The open methods then
 * launch either the per-chat result list or the chat room at the newest hit.
 */
package chat.search.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.parse.ParseCloud;

import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.ChatMessage;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import chat.search.group.ChatSearchGroup;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.chats.common.ChatsAbstractBaseFragment;
import me.velvilio.velvilio.ui.chats.search.details.ChatSearchDetailsActivity;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public abstract class ChatSearchBaseFragment extends ChatsAbstractBaseFragment {

    public ChatListAdapter adapter;

    /**
     * Declared for subclasses. searchChats returns a fresh list and does not set these fields.
     */
    public List<ChatSearchGroup> chatGroups;
    public List<ChatSearchGroup> filteredGroups;

    public BroadcastReceiver searchReceiver;

    public View inflateList(final LayoutInflater inflater, final ViewGroup container, int layoutResId, int viewType) {

        final View view = inflater.inflate(layoutResId, container, false);

        ButterKnife.bind(this, view);

        layoutManager = new LinearLayoutManager(getActivity());

        // Passing this as the PositionCallback means subclasses handle row taps.
        adapter = new ChatListAdapter(this, viewType);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    public List<ChatSearchGroup> searchChats(int type) {

        Realm realm = VelvilioApp.instance.getRealm();

        List<ChatSearchGroup> groups = new ArrayList<>();
        Map<String, ChatSearchGroup> groupIdxByUserId = new HashMap<>();

        final String currentUserId = AppUser.getCurrentUserId();

        RealmQuery<ChatMessage> query = realm.where(ChatMessage.class);

        query.equalTo("type", type);
        // Keeps only text messages, or media messages that have searchableText.
        query.beginGroup();
        query.equalTo("isMediaMessage", false);
        query.or();
        query.isNotNull("searchableText");
        query.endGroup();
        query.notEqualTo("sendStatus", 2);
        query.equalTo("deprecated", false);
        query.equalTo("isRecalled", false);
        // Opens the group that holds one subgroup per search word. Consecutive subgroups are
        // ANDed, so a message must match every word.
        query.beginGroup();

        // Splits on single spaces. "foo  bar" gives "foo", "" and "bar", and the empty word is
        // skipped by the check below.
        String[] searchWords = searchText.split(" ");

        for (String word : searchWords) {
            if (!TextUtils.isEmpty(word)) {
                query.beginGroup();
                query.beginGroup();
                // message is only tested for non-media messages. searchableText is tested for any
                // type.
                query.equalTo("isMediaMessage", false);
                query.contains("message", word, Case.INSENSITIVE);
                query.endGroup();
                query.or();
                query.contains("searchableText", word, Case.INSENSITIVE);
                query.endGroup();
            }
        }

        query.endGroup();

        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText())) {
            // Drops messages from senders in the current user's chat id list, when that list is
            // non-empty.
            query.not();
            query.in("senderId", CachedUser.getCurrentUser().getChatIdList().toArray(new String[]{}));
        }

        // Newest first. Each group's first message is therefore its newest hit, which openChatRoom
        // relies on.
        query.sort("createdAt", Sort.DESCENDING);

        RealmResults<ChatMessage> results = query.findAll();

        for (ChatMessage message : results) {
            String senderId = message.getSenderId();
            String receiverId = message.getReceiverId();

            // A post chat (type 1) is the post, its receiver id: it is the group key.
            if ((type == 1) || senderId.equals(currentUserId)) {
                // 当前用户发送的, "对方"才是真的他
                senderId = receiverId;
            }

            // Groups keep the order of their first (newest) match. So chats are listed by their
            // most recent hit.
            ChatSearchGroup group = groupIdxByUserId.get(senderId);

            if (group != null) {
                group.messages.add(message);
                group.localMessageIds.add(message.getObjectId());

            } else {
                Chat chat = Chat.findByChatId(realm, senderId);

                if (ParseCloud.isManagedValid(chat)) {
                    // Post chats need a loaded post, and direct chats need a loaded, available
                    // partner. Otherwise the message is dropped. No group is cached for that key,
                    // so later messages for it repeat this lookup.
                    if ((type == 1 && AppUtils.isPostLoaded((app.model2.Post) chat.getPost())) ||
                            (type == 0 && AppUtils.isUserLoadedAndAvailable((User) chat.getPartner()))) {

                        group = new ChatSearchGroup(chat, message, searchText);

                        groupIdxByUserId.put(senderId, group);
                        groups.add(group);
                    }
                }
            }
        }

        return groups;
    }

    @Override
    public void registerBroadcastReceiver() {

        super.registerBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));
        filter.addAction(getString(R.string.KCShouldSearchLocalChatMessages));

        // The receiver is built once and reused across registrations. The filter is rebuilt on
        // each call.
        if (searchReceiver == null) {
            searchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();

                    if (action == null) {
                        return;
                    }
                    if (action.equals(context.getString(R.string.KCCurrentUserDidUpdateNotification))) {
                        reloadResults(ChatSearchBaseFragment.this);
                    } else if (action.equals(context.getString(R.string.KCShouldSearchLocalChatMessages))) {
                        // Takes the text from the search view rather than from the intent, with
                        // hashtags normalized and whitespace trimmed before searching.
                        searchText = AppUtils.normalizeHashtag(getSearchView(ChatSearchBaseFragment.this).getQuery().toString()).trim();
                        refreshChats();
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, filter);
    }

    public static KCSearchView getSearchView(ChatSearchBaseFragment baseFragment) {
        return baseFragment.searchView;
    }

    public static void reloadResults(ChatSearchBaseFragment baseFragment) {
        baseFragment.refreshChats();
    }

    @Override
    public void unregisterBroadcastReceiver() {
        super.unregisterBroadcastReceiver();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up whatever the search view holds on return, so the next refresh uses the current
        // query.
        searchText = AppUtils.normalizeHashtag(searchView.getQuery().toString()).trim();
    }


    public void openSearchDetails(final ChatSearchGroup group) {
        Intent intent = new Intent(getContext(), ChatSearchDetailsActivity.class);

        intent.putExtra("chatId", group.chat.getChatId());
        // The cast holds for groups built by searchChats, which use the constructor that creates
        // an ArrayList.
        intent.putStringArrayListExtra("localChatMessageIds", (ArrayList<String>) group.localMessageIds);
        intent.putExtra("searchString", group.searchString);

        startActivity(intent);
    }

    public void openChatRoom(final ChatSearchGroup group) {
        Chat chat = group.chat;
        // Because results are sorted newest first, this is the most recent matching message.
        ChatMessage message = group.messages.get(0);

        Intent intent = new Intent(getContext(), ChatRoomActivity.class);
        // Post chats open by postId and all others by userId, both using the chat id.
        intent.putExtra(chat.getType() == 1 ? "postId" : "userId", chat.getChatId());
        intent.putExtra("locateChatMessageId", message.getObjectId());

        startActivity(intent);
    }
}
