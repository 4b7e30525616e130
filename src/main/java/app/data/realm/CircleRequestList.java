/*
 * Stores, per user id, the circle ids that user sent join requests to as one tab-separated string
 * in a Realm row. Static helpers look the row up, creating it when isManagedValid fails, then
 * replace, merge into or filter that string. The helpers that take a Realm expect to run inside a
 * write transaction the caller opened, and a close helper should follow to close the Realm and
 * broadcast the list-updated notification. removeSentRequests runs its own asynchronous
 * transaction instead.
 */
package app.data.realm;

import android.text.TextUtils;

import com.parse.ParseCloud;


import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.R;

@RealmClass(name = "LocalSentJoinCircleRequestsList")
public class CircleRequestList extends RealmObject {

    /**
     * Primary key, so there is at most one row per user id.
     */
    @PrimaryKey

    public String userId;

    // Circle ids joined with tabs
    @RealmField(name = "circleIdsListWithSentJoinCircleRequests")
    public String sentRequests;

    /**
     * Overwrites the whole list with cIdList in the given order; no empty-string filtering or
     * de-duplication happens here.
     */
    public static void replaceSentRequests(String uId, List<String> cIdList, Realm realm) {
        CircleRequestList requestList = findByUserId(realm, uId);
        if (!ParseCloud.isManagedValid(requestList)) {
            requestList = realm.createObject(CircleRequestList.class,
                    uId);
        }
        requestList.setSentRequests(TextUtils.join("\t", cIdList));
    }

    /**
     * notify must have at least one slot. It is set to true only when cId is actually appended,
     * and left untouched when cId is already present.
     */
    public static void addSentRequest(String userId, String cId, boolean[] notify, Realm realm) {
        CircleRequestList requestList = findByUserId(realm, userId);
        if (!ParseCloud.isManagedValid(requestList)) {
            requestList = realm.createObject(CircleRequestList.class,
                    userId);
        } else {
            if (requestList.getSentRequests() != null) {
                if (Arrays.asList(requestList.getSentRequests().split("\t")).contains(cId)) {
                    return;
                }
            }
        }
        // Empty segments from splitting are dropped, so a stored "a\t\tb" plus cId c is rewritten
        // as "a\tb\tc".
        final List<String> circleIdList = new ArrayList<>();
        if (requestList.getSentRequests() != null) {
            for (String circleId : requestList.getSentRequests().split("\t")) {
                if (TextUtils.isEmpty(circleId) == false) {
                    circleIdList.add(circleId);
                }
            }
        }
        circleIdList.add(cId);

        requestList.setSentRequests(TextUtils.join("\t", circleIdList));

        notify[0] = true;
    }

    public static void closeAndNotifyUpdated(Realm realm) {
        realm.close();

        ParseCloud.broadcastLocalById(R.string.KCLocalSentJoinCircleRequestsListDidUpdateNotification);
    }

    /**
     * Broadcasts only when changed[0] was set by an earlier step such as addSentRequest.
     */
    public static void closeAndNotifyIfChanged(Realm realm, boolean[] changed) {
        realm.close();

        if (changed[0]) {
            ParseCloud.broadcastLocalById(R.string.KCLocalSentJoinCircleRequestsListDidUpdateNotification);
        }
    }

    public static void addSentRequests(String uId, List<String> cIdList, Realm realm) {
        CircleRequestList requestList = findByUserId(realm, uId);
        if (!ParseCloud.isManagedValid(requestList)) {
            requestList = realm.createObject(CircleRequestList.class,
                    uId);
        }

        // A HashSet merges old and new ids without duplicates, so the stored order after this call
        // need not match the previous order.
        final Set<String> circleIdSet = new HashSet<>();
        if (requestList.getSentRequests() != null) {
            for (String circleId : requestList.getSentRequests().split("\t")) {
                if (!TextUtils.isEmpty(circleId)) {
                    circleIdSet.add(circleId);
                }
            }
        }
        circleIdSet.addAll(cIdList);

        requestList.setSentRequests(TextUtils.join("\t", new ArrayList<>(circleIdSet)));
    }

    public static void closeAndNotifySent(Realm realm) {
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalSentJoinCircleRequestsListDidUpdateNotification);
    }

    public static void removeSentRequests(List<String> removedCircleIds, String myId) {
        // One-element array so the transaction lambda can flag a change that the success callback
        // reads.
        final boolean[] changed = new boolean[]{false};

        final Realm realm = ParseCloud.getRealm(myId);
        realm.executeTransactionAsync(r -> {
            final CircleRequestList requestList = findByUserId(r, myId);
            // changed is set whenever a non-empty list exists, even if none of removedCircleIds
            // was in it. Example: "a\tb\tc" minus [b] becomes "a\tc".
            if (ParseCloud.isManagedValid(requestList) && !TextUtils.isEmpty(requestList.getSentRequests())) {
                final List<String> circleIdList = new ArrayList<>();
                for (final String circleId : requestList.getSentRequests().split("\t")) {
                    if (!TextUtils.isEmpty(circleId) && !removedCircleIds.contains(circleId)) {
                        circleIdList.add(circleId);
                    }
                }
                requestList.setSentRequests(TextUtils.join("\t", circleIdList));

                changed[0] = true;
            }
        }, () -> {
            // The realm opened above is closed here on success and by the error callback on
            // failure.
            realm.close();

            if (changed[0]) {
                ParseCloud.broadcastLocalById(R.string.KCLocalSentJoinCircleRequestsListDidUpdateNotification);
            }
        }, new CloseRealmOnError2(realm));
    }

    // Realm boilerplate code

    public CircleRequestList() {
    }

    public void setSentRequests(String ids) {
        this.sentRequests = ids;
    }

    public static CircleRequestList findByUserId(Realm realm, String uid) {
        return (CircleRequestList) realm.where(CircleRequestList.class).equalTo("userId", uid).findFirst();
    }

    public String e() {
        return userId;
    }

    public String getSentRequests() {
        return sentRequests;
    }

    /** The ids of the circles the user sent join requests to, as one string. */
    public String getCircleIdsListWithSentJoinCircleRequests() {
        return sentRequests;
    }
}
