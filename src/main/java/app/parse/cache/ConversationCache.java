/*
 * Process-wide map from string keys to lists of app.model2 Circle objects, made empty on the first
 * getInstance call.
 */
package app.parse.cache;

import app.model2.Circle;

import java.util.HashMap;
import java.util.List;

public class ConversationCache extends HashMap<String, List<Circle>> {
    public static ConversationCache instance;

    public static ConversationCache getInstance() {
        if (instance == null) {
            instance = new ConversationCache();
        }
        return instance;
    }
}
