/*
 * A single shared map from string keys to News objects; getInstance creates it empty when first
 * needed.
 */
package app.parse.cache;

import app.chat.invite.News;

import java.util.HashMap;

public class FriendRequestCache extends HashMap<String, News> {
    public static FriendRequestCache instance;

    public static FriendRequestCache getInstance() {
        if (instance == null) {
            instance = new FriendRequestCache();
        }
        return instance;
    }
}
