/*
 * Lazily created, process-wide map from string keys to PostChatState values, shared through the
 * static instance field.
 */
package app.chat.message;

import java.util.HashMap;

public class ContentCache extends HashMap<String, PostChatState> {
    public static ContentCache instance = null;

    public static ContentCache getInstance() {
        if (instance == null) {
            instance = new ContentCache();
        }

        return instance;
    }
}
