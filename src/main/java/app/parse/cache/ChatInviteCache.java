/*
 * Keeps one process-wide map from string keys to KCPollVote lists, created empty by the first
 * getInstance call.
 */
package app.parse.cache;

import app.chat.invite.KCPollVote;

import java.util.HashMap;
import java.util.List;

public class ChatInviteCache extends HashMap<String, List<KCPollVote>> {
    public static ChatInviteCache instance;

    public static ChatInviteCache getInstance() {
        if (instance == null) {
            instance = new ChatInviteCache();
        }
        return instance;
    }
}
