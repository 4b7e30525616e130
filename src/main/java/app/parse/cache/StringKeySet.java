/*
 * A single process-wide set of strings; getInstance creates it empty on first use.
 */
package app.parse.cache;

import java.util.HashSet;

public class StringKeySet extends HashSet<String> {
    public static StringKeySet instance;

    public static StringKeySet getInstance() {
        if (instance == null) {
            instance = new StringKeySet();
        }
        return instance;
    }
}
