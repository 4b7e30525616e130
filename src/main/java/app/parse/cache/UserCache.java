package app.parse.cache;

import app.chat.invite.AppUser;

import java.util.HashMap;

/**
 * Shared map holding one AppUser per string key, created lazily.
 */
public class UserCache extends HashMap<String, AppUser> {
    public static UserCache instance;

    public static UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }
}
