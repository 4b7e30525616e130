/*
 * Holds one search hit: a chat, the messages in it that matched, their object ids in the same
 * order, and the search string that produced them.
 */
package chat.search.group;

import app.data.realm.Chat;
import app.data.realm.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchGroup {

    public final Chat chat;
    public final List<ChatMessage> messages;
    public final List<String> localMessageIds;
    public final String searchString;

    public ChatSearchGroup(Chat chat, ChatMessage message, String searchString) {
        this.chat = chat;

        // Both lists are mutable ArrayLists, so the search loop can keep appending messages and
        // ids to an existing group.
        this.messages = new ArrayList<>();
        this.messages.add(message);

        this.localMessageIds = new ArrayList<>();
        this.localMessageIds.add(message.getObjectId());

        this.searchString = searchString;
    }

    public ChatSearchGroup(Chat chat, List<ChatMessage> messages, List<String> localMessageIds, String searchString) {
        this.chat = chat;
        // The given lists are stored as they are, not copied.
        this.messages = messages;
        this.localMessageIds = localMessageIds;
        this.searchString = searchString;
    }
}
