/*
 * Shared map from update key to the ServerModelUpdateJob in flight, created on first getInstance
 * call.
 */
package j.b.a.h.cache;

import java.util.HashMap;

public class UpdateJobRegistry extends HashMap<String, ServerModelUpdateJob> {
    public static UpdateJobRegistry instance;

    public static UpdateJobRegistry getInstance() {
        if (instance == null)
            instance = new UpdateJobRegistry();
        return instance;
    }
}
