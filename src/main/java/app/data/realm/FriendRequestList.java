/*
 * Keeps, per owner id in the "userId" column, a tab-separated string of sent requests. Each static
 * helper finds the record with queryByUserId, splits the string, edits the list and joins it back,
 * in a caller-supplied realm already in a write transaction, as createObject and field writes
 * require. add and removeSent raise a one-element boolean flag when they write, and
 * closeAndNotifyIfChanged or closeAndNotifyIfModified close the realm and broadcast the update
 * only if that flag is raised.
 */
package app.data.realm;

import android.text.TextUtils;

import com.parse.ParseCloud;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.R;

public class FriendRequestList extends RealmObject {

    @PrimaryKey
    @RealmField(name = "userId")
    public String objectId;

    public String sentRequests; // tab-separated list

    public FriendRequestList() {
    }

    /**
     * Returns null when no record has this key, as findFirst does.
     */
    public static FriendRequestList queryByUserId(Realm realm, String userId) {
        RealmQuery query = realm.where(FriendRequestList.class);
        query.equalTo("userId", userId);
        return (FriendRequestList) query.findFirst();
    }

    /**
     * Element 0 of requestRef becomes true only when friendNickname is appended; the early return
     * leaves it as it was, so callers start it at false.
     */
    public static void add(String ownerId, String friendNickname, boolean[] requestRef, Realm realm) {
        FriendRequestList subscription = queryByUserId(realm, ownerId);
        // An existing record whose string already lists friendNickname as an entry returns
        // without writing. A record supplied by realm.a skips that check.
        if (!ParseCloud.isManagedValid(subscription)) {
            subscription = realm.createObject(FriendRequestList.class, ownerId);
        }
        else if (subscription.getSentRequests() != null && Arrays.asList(subscription.getSentRequests().split("\t")).contains(friendNickname)) {
            return; // Already in 'sentRequests'
        }
        // Empty tokens are dropped, e.g. "a\t\tb" plus "c" is stored as "a\tb\tc".
        List<String> objects = new ArrayList<>();
        // From substring to array
        if (subscription.getSentRequests() != null) {
            for (String tag : subscription.getSentRequests().split("\t")) {
                if (!TextUtils.isEmpty(tag)) {
                    objects.add(tag);
                }
            }
        }
        objects.add(friendNickname);
        // Now back to substring
        subscription.setSentRequests(TextUtils.join("\t", objects));
        requestRef[0] = true;
    }
    /**
     * Closes first, then broadcasts only if the flag is set; closeAndNotifyIfModified does exactly
     * the same.
     */
    public static void closeAndNotifyIfChanged(Realm realm, boolean[] sendingRef) {
        realm.close();
        if (sendingRef[0]) {
            ParseCloud.broadcastLocalById(R.string.KCLocalSentFriendRequestsListDidUpdateNotification);
        }
    }

    public static void closeAndNotifyIfModified(Realm realm, boolean[] sendingRef) {
        realm.close();
        if (sendingRef[0]) {
            ParseCloud.broadcastLocalById(R.string.KCLocalSentFriendRequestsListDidUpdateNotification);
        }
    }

    /**
     * A record that was never written reads as "" instead of null.
     */
    public String getSentRequestsOrEmpty() {
        return getSentRequests() != null ? getSentRequests() : "";
    }

    // Writing

    public void setSentRequests(String sentRequests) {
        this.sentRequests = sentRequests;
    }

    public String e() {
        return objectId;
    }

    public String getSentRequests() {
        return sentRequests;
    }

    // Helpers

    public static void removeSent(String ownerId, List<String> localeFriendRequestList, boolean[] sendingRef, Realm realm) {
        // Drops every entry listed in localeFriendRequestList, e.g. "a\tb\tc" minus ["b"] gives
        // "a\tc". The flag is set for any valid non-empty record, even if nothing matched.
        FriendRequestList requestList = queryByUserId(realm, ownerId);
        if (ParseCloud.isManagedValid(requestList) && !TextUtils.isEmpty(requestList.getSentRequests())) {
            List<String> sentRequests = new ArrayList<>();
            for (String tag : requestList.getSentRequests().split("\t")) {
                if (!TextUtils.isEmpty(tag) && !localeFriendRequestList.contains(tag)) {
                    sentRequests.add(tag);
                }
            }
            requestList.setSentRequests(TextUtils.join("\t", sentRequests));
            sendingRef[0] = true;
        }
    }

    // Writing
    public static void addAll(String ownerId, List<String> friendRequestList, Realm realm) {
        FriendRequestList requestList = queryByUserId(realm, ownerId);
        if (!ParseCloud.isManagedValid(requestList)) {
            requestList = realm.createObject(FriendRequestList.class, ownerId);
        }
        // The HashSet removes duplicates, but its iteration order, not the stored order, decides
        // the saved order; no flag is raised here.
        Set<String> sentRequests = new HashSet<>();
        // From substring to array
        if (requestList.getSentRequests() != null) {
            for (String tag : requestList.getSentRequests().split("\t")) {
                if (!TextUtils.isEmpty(tag)) {
                    sentRequests.add(tag);
                }
            }
        }
        sentRequests.addAll(friendRequestList);
        // Now back to substring
        requestList.setSentRequests(TextUtils.join("\t", new ArrayList<>(sentRequests)));
    }

    // Writing
    public static void replaceAll(String ownerId, List<String> friendRequestList, Realm realm) {
        FriendRequestList requestList = queryByUserId(realm, ownerId);
        if (!ParseCloud.isManagedValid(requestList)) {
            requestList = realm.createObject(FriendRequestList.class, ownerId);
        }
        // Stored as given, with no duplicate or empty-entry filtering; an empty list stores "".
        requestList.setSentRequests(TextUtils.join("\t", friendRequestList));
    }

    // Local notifications
    public static void closeAndNotifyRequestsLater(Realm realm) {
        // This and closeAndNotifyRequests broadcast after closing whether or not anything changed.
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalSentFriendRequestsListDidUpdateNotification);
    }

    public static void closeAndNotifyRequests(Realm realm) {
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalSentFriendRequestsListDidUpdateNotification);
    }
}
