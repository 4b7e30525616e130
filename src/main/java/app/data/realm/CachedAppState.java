package app.data.realm;

import io.realm.Realm;

/**
 * The state of a user's locally stored data. A user whose store already holds a data fetch record
 * (LocalDataFetchRecord) has data from an earlier run, which a new maintenance record has to
 * bring up to date.
 */
public final class CachedAppState {

    private CachedAppState() {
    }

    /** The user's data fetch record, or null when nothing was fetched for the user yet. */
    public static UserCircles findByUserId(Realm realm, String userId) {
        return UserCircles.findByUserId(realm, userId);
    }
}
