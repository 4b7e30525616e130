/*
 * One shared map from string keys to CachedUser lists; getInstance builds it empty on first use.
 */
package app.parse.cache;

import app.data.realm.CachedUser;

import java.util.HashMap;
import java.util.List;

public class CircleCache extends HashMap<String, List<CachedUser>> {
    public static CircleCache instance;

    public static CircleCache getInstance() {
        if (instance == null) {
            instance = new CircleCache();
        }
        return instance;
    }
}
