/*
 * Connects the endless-scroll callbacks from EndlessScrollListener to the chat room activity:
 * reaching one end loads older messages in the background, and reaching the other reloads through
 * the activity's static loader.
 */
package app.chatroom.support;

import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Task;

import app.chat.message.ChatMessage;
import app.news.list.EndlessScrollListener;

import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;

public class ChatRoomScrollListener extends EndlessScrollListener {
    public final ChatRoomActivity activity;

    public ChatRoomScrollListener(
            ChatRoomActivity chatRoomActivity,
            LinearLayoutManager layoutManager,
            int loadMoreThreshold,
            boolean loadHeaderAddress,
            boolean loadFooterAddress) {
        super(layoutManager, loadMoreThreshold, loadHeaderAddress, loadFooterAddress);
        activity = chatRoomActivity;
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();

        // Loading starts only when no load is already running and isFirstLoad is set. Setting
        // loadingMessages before the task is started stops repeated scroll callbacks from starting
        // duplicate loads.
        if (!activity.loadingMessages && activity.isFirstLoad) {
            activity.loadingMessages = true;

            activity.updateChatItemDecoration();
            activity.updateTitleState();

            // Load more messages, starting from the last one in the list.
            ChatMessage oldestMessage = (ChatMessage) activity.messages.get(activity.messages.size() - 1);

            // The load runs on the background executor. The list must hold at least one message,
            // because the last element is used as the oldest message to load from.
            Task.call(() -> {
                return activity.loadMoreMessages(oldestMessage);
            }, Task.BACKGROUND_EXECUTOR, activity.getDisposables());
        }
    }

    @Override
    public void onLoadPrevious() {
        super.onLoadPrevious();

        // This path goes straight to the static loader with fixed flags and does not check or set
        // loadingMessages here.
        ChatRoomActivity.loadMessagesFromActivity(activity, true, false, false);
    }
}
