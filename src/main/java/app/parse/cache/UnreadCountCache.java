/*
 * Shared map from string keys to Integer counts; getInstance creates it empty the first time.
 */
package app.parse.cache;

import java.util.HashMap;

public class UnreadCountCache extends HashMap<String, Integer> {
    public static UnreadCountCache instance;

    public static UnreadCountCache getInstance() {
        if (instance == null) {
            instance = new UnreadCountCache();
        }
        return instance;
    }
}
