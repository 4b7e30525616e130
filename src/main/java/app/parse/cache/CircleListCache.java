/*
 * Holds a single shared map from string keys to lists of User or its subtypes, created lazily by
 * getInstance.
 */
package app.parse.cache;

import app.model2.User;

import java.util.HashMap;
import java.util.List;

public class CircleListCache extends HashMap<String, List<? extends User>> {
    public static CircleListCache instance;

    public static CircleListCache getInstance() {
        if (instance == null) {
            instance = new CircleListCache();
        }
        return instance;
    }
}
