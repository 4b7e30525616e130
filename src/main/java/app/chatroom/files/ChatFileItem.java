/*
 * Plain holder for one chat file entry: media URLs, link text and source message.
 */
package app.chatroom.files;

import app.data.realm.ChatMessage;

public class ChatFileItem {
    public String imageUrl;
    public String type;
    public String title;
    public String fileName;
    public String thumbnailUrl;
    public String linkText;
    public ChatMessage message;
}
