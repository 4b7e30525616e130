/*
 * Shows the messages of one chat that matched a search. The intent carries a chat id, a list of
 * message object ids and the search string, and onCreate resolves them against the app's Realm
 * into a ChatSearchGroup. That group feeds the SearchResultAdapter list and is read again when a
 * row is tapped, which opens ChatRoomActivity pointed at the chosen message. A
 * ChatSearchUpdateReceiver listens for local chat-record broadcasts from onCreate until onDestroy.
 */
package me.velvilio.velvilio.ui.chats.search.details;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.collections4.CollectionUtils;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import io.realm.Realm;

import app.data.realm.Chat;
import app.data.realm.ChatMessage;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;

import chat.search.group.ChatSearchGroup;
import chat.search.adapter.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;

public class ChatSearchDetailsActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {

    /**
     * Set once in onCreate and shared by the adapter and the tap handler. Its messages list holds
     * only the ids that resolved, so row positions index that list.
     */
    public ChatSearchGroup searchData;
    public BroadcastReceiver updateReceiver;


    @Override
    public void onPositionSelected(int position) {
        Chat chat = searchData.chat;
        ChatMessage message = searchData.messages.get(position);

        // The Realm objects were loaded in onCreate and are checked again when a row is tapped; if
        // either no longer passes isManagedValid, the tap is ignored.
        if (!ParseCloud.isManagedValid(chat) || !ParseCloud.isManagedValid(message)) {
            return;
        }

        Intent intent = new Intent(this, ChatRoomActivity.class);
        // A chat of type 1 is opened by postId and any other type by userId, with the same chat id
        // value either way.
        intent.putExtra(chat.getType() == 1 ? "postId" : "userId", chat.getChatId());
        intent.putExtra("locateChatMessageId", message.getObjectId());
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String chatId = getIntent().getStringExtra("chatId");
        List<String> chatMessageIds = getIntent().getStringArrayListExtra("localChatMessageIds");
        String searchString = getIntent().getStringExtra("searchString");

        // All three extras are required; if any one is missing or empty, the screen closes before
        // any layout is set.
        if (TextUtils.isEmpty(chatId) || CollectionUtils.isEmpty(chatMessageIds) || TextUtils.isEmpty(searchString)) {
            finish();
            return;
        }

        List<ChatMessage> messages = new ArrayList<>();

        Realm localRealm = VelvilioApp.instance.getRealm();
        Chat chat = Chat.findByChatId(localRealm, chatId);
        if (!ParseCloud.isManagedValid(chat)) {
            finish();
            return;
        }

        // Ids that do not resolve to a valid message are dropped. With ids [a, b, c] and b gone,
        // messages holds [a, c], while the full id list is still passed to the group.
        for (String messageId : chatMessageIds) {
            ChatMessage chatMessage = ChatMessage.findByObjectId(localRealm, messageId);
            if (ParseCloud.isManagedValid(chatMessage)) {
                messages.add(chatMessage);
            }
        }

        searchData = new ChatSearchGroup(chat, messages, chatMessageIds, searchString);

        setContentView(R.layout.activity_generic_navigation_recycler_view);

        initToolbar();
        setTitleRes(R.string._SearchChats_DetailsPageTitle);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.DEEP_BLUE_COLOR_2E4C6A, null));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        SearchResultAdapter adapter = new SearchResultAdapter(this, searchData);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, searchData.chat.getType() == 1, false));

        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(getString(R.string.KCLocalChatRecordsDidCreateOrUpdateNotification));
        updateFilter.addAction(getString(R.string.KCLocalPostChatDataDidRemoveNotification));

        if (updateReceiver == null) {
            updateReceiver = new ChatSearchUpdateReceiver(this);
        }

        // This registration is paired with the unregister call in onDestroy, so the receiver lives
        // only as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

}
