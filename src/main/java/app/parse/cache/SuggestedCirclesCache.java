/*
 * Holds suggested circles keyed by user id and can drop one suggestion from the current user's
 * list, announcing the change by local broadcast.
 */
package app.parse.cache;

import org.apache.commons.collections4.CollectionUtils;
import com.parse.ParseCloud;

import app.model2.Circle;
import app.chat.invite.AppUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.velvilio.velvilio.R;

public class SuggestedCirclesCache extends HashMap<String, List<? extends Circle>> {
    public static SuggestedCirclesCache instance;

    public static SuggestedCirclesCache getInstance() {
        if (instance == null) {
            instance = new SuggestedCirclesCache();
        }
        return instance;
    }

    public static void removeSuggestedCircle(String objectId) {
        List<? extends Circle> suggestions = getInstance().get(AppUser.getCurrentUserId());
        // A null or empty list leaves the cache alone and sends no broadcast.
        if (!CollectionUtils.isEmpty(suggestions)) {
            // The stored list is swapped for a copy, not edited in place. Only the first matching
            // circle leaves it, and the copy is stored and broadcast even when nothing matched.
            List<Circle> newSuggestions = new ArrayList<Circle>(suggestions);
            for (Circle s : suggestions) {
                if (s.getObjectId().equals(objectId)) {
                    newSuggestions.remove((Object) s);
                    break;
                }
            }
            getInstance().put(AppUser.getCurrentUserId(), newSuggestions);
            ParseCloud.broadcastLocalById(R.string.KCSuggestedCirclesDidUpdateNotification);
        }
    }
}
