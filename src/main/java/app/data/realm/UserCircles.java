/*
 * Per-user Realm record, keyed by userId, that holds the user's joined circle ids as one
 * colon-joined string plus five dates. saveCircleIds and listCircleIds convert between that string
 * and a list. findOrCreate returns the row for a user, creating one when none is valid. Several
 * Java field names differ from their column names and from their accessors, so each accessor
 * should be matched by the field it touches.
 */
package app.data.realm;

import android.text.TextUtils;

import com.parse.ParseCloud;

import io.realm.RealmObject;
import io.realm.Realm;

import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RealmClass(name = "LocalDataFetchRecord")
public class UserCircles extends RealmObject {

    @PrimaryKey
    public String userId;

    @RealmField(name = "joinedCircleIdsList")
    public String circleIds;

    @RealmField(name = "latestPostCreatedAt")
    public Date lastSeenDate;
    @RealmField(name = "latestPostChatMessageUpdatedAt")
    public Date lastUpdateDate;
    @RealmField(name = "latestFriendUpdatedAt")
    public Date lastFetchDate;
    @RealmField(name = "latestJoinedCircleUpdatedAt")
    public Date lastPostSeenDate;

    @RealmField(name = "latestRegularChatMessageUpdatedAt")
    public Date lastCircleSyncDate;

    public UserCircles() {
    }

    public void saveCircleIds(List<String> circleIds) {
        // An empty list joins to an empty string, which listCircleIds reads back as an empty list.
        String text = TextUtils.join(":", circleIds);
        setCircleIds(text);
    }

    public List<String> listCircleIds() {
        // Returns a fresh mutable list; null or empty text gives an empty list.
        if (!TextUtils.isEmpty(getJoinedCircleIdsList())) {
            return new ArrayList<>(Arrays.asList(getJoinedCircleIdsList().split(":")));
        } else {
            return new ArrayList<>();
        }
    }

    public static UserCircles findByUserId(final Realm localRealm, String chatId) {
        RealmQuery<UserCircles> query = localRealm.where(UserCircles.class);
        query.equalTo("userId", chatId);
        return query.findFirst();
    }

    public static UserCircles findOrCreate(final Realm localRealm, String userId) {
        UserCircles userCircles = UserCircles.findByUserId(localRealm, userId);

        // createObject needs a write transaction, so callers must be inside one whenever no row
        // exists yet.
        if (!ParseCloud.isManagedValid(userCircles)) {
            userCircles = localRealm.createObject(UserCircles.class, userId);
        }

        return userCircles;
    }

    /**
     * Builds a new Date on each call from fixed calendar fields in the device's default time zone.
     */
    public static Date getCutoffDate() {
        // September 26, 2015 (months are zero-based)
        return new GregorianCalendar(2015, 8, 26).getTime();
    }

    public String getJoinedCircleIdsList() {
        return circleIds;
    }

    public void setLastCircleSyncDate(Date lastCircleSyncDate) {
        this.lastCircleSyncDate = lastCircleSyncDate;
    }

    public Date getLatestFriendUpdatedAt() {
        return lastFetchDate;
    }

    public void setLastFetchDate(Date lastFetchDate) {
        this.lastFetchDate = lastFetchDate;
    }

    /**
     * Reads lastPostSeenDate, which Circle.processCircleUpdates writes through
     * setLastPostSeenDate.
     */
    public Date getLatestJoinedCircleUpdatedAt() {
        return lastPostSeenDate;
    }

    public Date getLatestRegularChatMessageUpdatedAt() {
        return lastCircleSyncDate;
    }

    public Date getLatestPostCreatedAt() {
        return lastSeenDate;
    }

    public Date getLatestPostChatMessageUpdatedAt() {
        return lastUpdateDate;
    }

    public void setLastPostSeenDate(Date lastPostSeenDate) {
        this.lastPostSeenDate = lastPostSeenDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setCircleIds(String circleIds) {
        this.circleIds = circleIds;
    }

    /**
     * Writes lastSeenDate, the same field that setLastSeenDate writes.
     */
    public void setLatestPostCreatedAt(Date latestPostCreatedAt) {
        this.lastSeenDate = latestPostCreatedAt;
    }

    public void setLastSeenDate(Date lastSeenDate) {
        this.lastSeenDate = lastSeenDate;
    }

    public String getUserId() {
        return userId;
    }
}
