/*
 * Single shared map from string keys to app.chat.invite Circle objects, built empty on first
 * getInstance.
 */
package app.parse.cache;

import app.chat.invite.Circle;

import java.util.HashMap;

public class ProfileCache extends HashMap<String, Circle> {
    public static ProfileCache instance;

    public static ProfileCache getInstance() {
        if (instance == null) {
            instance = new ProfileCache();
        }
        return instance;
    }

}
