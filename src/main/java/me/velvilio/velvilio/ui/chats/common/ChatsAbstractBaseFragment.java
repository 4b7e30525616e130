/*
 * Acts as the shared base for chat list fragments: it listens on the app-local broadcast bus for
 * six chat-related actions and answers each of them by calling the subclass's refreshChats. The
 * receiver is registered in onCreate and removed in onDestroy, so it stays active for the whole
 * fragment lifetime and not only while the fragment is visible. The two search helpers narrow
 * previously loaded Realm result sets by searchText and return new results sorted newest first.
 * Subclasses must fill chatRecords, chatRecordsByUser and searchText before calling those helpers.
 */
package me.velvilio.velvilio.ui.chats.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import io.realm.RealmQuery;

import app.data.realm.Chat;

import app.news.list.PositionCallback;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public abstract class ChatsAbstractBaseFragment extends Fragment implements PositionCallback {

    /**
     * Filled by ChatsAbstractBaseFragment_ViewBinding from R.id.chatsRecyclerView, and set back to
     * null when that binding is unbound.
     */
    public RecyclerView mRecyclerView;

    public LinearLayoutManager layoutManager;

    /**
     * Source set that buildSearchQuery narrows; it must be non-null before that method runs.
     */
    public RealmResults<Chat> chatRecords;

    public BroadcastReceiver chatBroadcastReceiver;
    /**
     * buildSearchQuery splits this on single spaces into words, while buildUserSearchQuery matches
     * the whole string as one term.
     */
    public String searchText;

    public RealmResults<Chat> searchResults;

    public KCSearchView searchView;

    /**
     * Source set that buildUserSearchQuery narrows; it must be non-null before that method runs.
     */
    public RealmResults<Chat> chatRecordsByUser;
    public RealmResults<Chat> userSearchResults;

    public ChatsAbstractBaseFragment() {
        // Required empty public constructor
    }

    /**
     * The filter is rebuilt on every call, but the receiver is created only once and then reused,
     * so unregisterBroadcastReceiver can remove exactly the instance that was registered.
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(getString(R.string.KCLocalChatRecordsDidCreateOrUpdateNotification));
        intentFilter.addAction(getString(R.string.KCNumberOfUnreadChatMessagesDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCLocalPostChatDataDidRemoveNotification));
        intentFilter.addAction(getString(R.string.KCChatMessageDidRecallNotification));
        intentFilter.addAction(getString(R.string.KCDidReceiveNewChatMessageNotification));
        intentFilter.addAction(getString(R.string.KCDidReceiveNewChatMessageSentByCurrentDeviceNotification));

        // Register broadcast receiver for: chat records updates and chat messages updates
        if (chatBroadcastReceiver == null) {
            chatBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        // Actions are compared with the same resolved string resources that were
                        // added to the filter. Both branches call refreshChats, so any of the six
                        // actions triggers a refresh, and an intent with a null action is ignored.
                        if (action.equals(context.getString(R.string.KCLocalChatRecordsDidCreateOrUpdateNotification)) ||
                                action.equals(context.getString(R.string.KCNumberOfUnreadChatMessagesDidUpdateNotification)) ||
                                action.equals(context.getString(R.string.KCLocalPostChatDataDidRemoveNotification)) ||
                                action.equals(context.getString(R.string.KCChatMessageDidRecallNotification))) {
                            refreshChats();
                        } else if (action.equals(context.getString(R.string.KCDidReceiveNewChatMessageNotification)) ||
                                action.equals(context.getString(R.string.KCDidReceiveNewChatMessageSentByCurrentDeviceNotification))) {
                            refreshChats();
                        }
                    }
                }
            };
        }

        // Uses getActivity() as the context, so the fragment must be attached when this runs;
        // onCreate meets that requirement.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                chatBroadcastReceiver, intentFilter);
    }

    /**
     * Each search word becomes its own OR group across five post fields, and Realm joins
     * consecutive groups with AND. For "cat trip", a chat matches only if "cat" occurs in one of
     * the five fields and "trip" also occurs in one of them, ignoring case.
     */
    public RealmResults<Chat> buildSearchQuery() {
        RealmQuery<Chat> query = chatRecords.where();

        query.beginGroup();
        // Splits on a single space, so each space-separated token must be matched on its own.
        for (String searchWord : searchText.split(" ")) {
            query.beginGroup();
            query.contains("post.poster.displayName", searchWord, Case.INSENSITIVE);
            query.or();
            query.contains("post.words", searchWord, Case.INSENSITIVE);
            query.or();
            query.contains("post.cachedLinkTitlesList", searchWord, Case.INSENSITIVE);
            query.or();
            query.contains("post.poll.question", searchWord, Case.INSENSITIVE);
            query.or();
            query.contains("post.hashtagsList", searchWord, Case.INSENSITIVE);
            query.endGroup();
        }
        query.endGroup();
        // Sorts by lastUpdatedAt, descending, so the most recently updated chats come first.
        query.sort("lastUpdatedAt", Sort.DESCENDING);

        return query.findAll();
    }

    /**
     * Matches the full searchText, without splitting it, against either the user's display name or
     * username, ignoring case. The results are sorted newest first, like buildSearchQuery.
     */
    public RealmResults<Chat> buildUserSearchQuery() {
        RealmQuery<Chat> query = chatRecordsByUser.where();

        query.beginGroup();
        query.contains("user.displayName", searchText, Case.INSENSITIVE);
        query.or();
        query.contains("user.username", searchText, Case.INSENSITIVE);
        query.endGroup();
        query.sort("lastUpdatedAt", Sort.DESCENDING);

        return query.findAll();
    }

    public abstract void refreshChats();

    /**
     * Removes the instance stored in chatBroadcastReceiver; the fragment must still be attached
     * because getActivity() is used here as well.
     */
    public void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatBroadcastReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBroadcastReceiver();
    }

}
