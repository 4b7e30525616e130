package app.data.realm;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.parse.cache.ConversationCache;

/**
 * Local follow-up once the current user has left circles.
 */
public final class SyncHandler {

    /**
     * Drops the left circles from the conversation cache and from the current user's starred
     * circles; the cached user is saved again, on the calling thread, only when a starred circle was removed.
     */
    public static void onCirclesLeft(List<String> leftCircleIds) {
        for (String circleId : leftCircleIds) {
            ConversationCache.getInstance().remove(circleId);
        }
        AppUser currentUser = AppUser.getCurrentUser();
        List<String> starredCircleIds = new ArrayList<>(currentUser.getStarredCircleIds());
        if (starredCircleIds.removeAll(leftCircleIds)) {
            currentUser.put("starredCircleIds", starredCircleIds);
            CachedUser.updateFromUser(currentUser, currentUser.getObjectId());
        }
    }
}
