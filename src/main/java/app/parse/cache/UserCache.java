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

    /**
     * A user held without data (AppUtils.findUserById) takes the data of the fetched one, so the
     * screens showing it get the data.
     */
    @Override
    public AppUser put(String userId, AppUser user) {
        AppUser held = get(userId);
        if (held != null && user != null && held != user && !held.isDataAvailable() && user.isDataAvailable()) {
            com.parse.ParseCloud.mergeFetched(held, user);
            return held;
        }
        return super.put(userId, user);
    }
}
