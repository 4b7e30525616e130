/*
 * Holds one shared set of strings, created empty by the first getInstance call.
 */
package app.parse.cache;

import java.util.HashSet;

public class StringIdSet extends HashSet<String> {
    public static StringIdSet instance;

    public static StringIdSet getInstance() {
        if (instance == null) {
            instance = new StringIdSet();
        }
        return instance;
    }
}
