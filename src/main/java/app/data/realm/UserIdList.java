/*
 * Keeps, per owner id in the "userId" column, a colon-joined string of user ids used for alerts.
 * Most helpers read the string through getUserIdList, edit the list and write it back joined with
 * ':' only when it changed, inside a caller-supplied realm that must be in a write transaction.
 * The async methods open a realm with ParseCloud.getRealm, run one such edit or delete in
 * executeTransactionAsync, and on success close the realm and broadcast the alerts-updated
 * notification; the closeAndNotify variants all do that same close-then-broadcast.
 */
package app.data.realm;

import android.text.TextUtils;

import com.parse.ParseCloud;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

import io.realm.RealmQuery;

import app.chat.invite.AppUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;

public class UserIdList extends RealmObject {

    @PrimaryKey
    @RealmField(name = "userId")
    public String ownerId;

    // userId0:userId1:userId2:userId3...
    public String userIds;

    public UserIdList() {
    }

    public static UserIdList queryByUserId(Realm realm, String userId) {
        RealmQuery query = realm.where(UserIdList.class);
        query.equalTo("userId", userId);
        return (UserIdList) query.findFirst();
    }

    // Async

    public static void subscribeAlerts(String userId) {
        // Deletes the owner's whole record, if any, rather than editing the list; afterwards the
        // realm is closed and alerts are notified, or on error the realm is only closed.
        Realm realm = ParseCloud.getRealm(userId);
        realm.executeTransactionAsync(given ->{
            UserIdList subscription = UserIdList.queryByUserId(given, userId);
            if (ParseCloud.isManagedValid(subscription)) {
                subscription.deleteFromRealm();
            }
        }, ()->UserIdList.closeAndNotifyAlerts(realm), new RealmCloseOnError(realm));
    }
    public static void closeAndNotifyAlerts(Realm realm) {
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalAlertsDidUpdateNotification);
    }

    // List

    public final List<String> getUserIdList() {
        // Strings that are null or shorter than 10 characters read as empty, e.g. "u1:u2" gives
        // [], while "user01:user02" gives ["user01", "user02"]. The result is a new mutable
        // ArrayList, so callers can edit it before writing it back.
        return u3() == null || u3().length() < 10 ?
                new ArrayList<>() : new ArrayList<>(Arrays.asList(u3().split(":")));
    }

    public static void addUserId(String userId, Realm realm) {
        // Edits the current user's list, not a passed owner's; a userId already present is not
        // added again.
        UserIdList userIdList = UserIdList.findOrCreateByUserId(realm, AppUser.getCurrentUserId());
        List<String> battleArray = userIdList.getUserIdList();
        if (!battleArray.contains(userId)) {
            battleArray.add(userId);
            userIdList.setUserIds(TextUtils.join(":", battleArray));
        }
    }

    public static void removeUserIdAsync(String userId, String ownerId) {
        Realm realm = ParseCloud.getRealm(ownerId);
        // Removes userId from ownerId's list in a background transaction, creating the record
        // first if it is missing.
        realm.executeTransactionAsync(given ->UserIdList.removeUserId(ownerId, userId, given),
                ()->UserIdList.closeAndNotifyAlertsLater(realm), new CloseRealmOnFailure(realm));
    }
    public static void closeAndNotifyAlertsLater(Realm realm) {
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalAlertsDidUpdateNotification);
    }

    public static void removeUserId(String ownerId, String userId, Realm realm) {
        UserIdList userIdList = UserIdList.findOrCreateByUserId(realm, ownerId);
        List<String> battleArray = userIdList.getUserIdList();
        // ArrayList.remove(Object) drops only the first occurrence, so an id stored twice stays
        // once.
        if (!battleArray.isEmpty() && battleArray.contains(userId)) {
            battleArray.remove(userId);
            userIdList.setUserIds(TextUtils.join(":", battleArray));
        }
    }

    public static void removeUserIds(String ownerId, List<String> userIds, Realm realm) {
        // Unlike removeUserId, a missing record is not created here; each id in userIds removes at
        // most one matching entry, and the string is rewritten only if something was removed.
        UserIdList userIdList = UserIdList.queryByUserId(realm, ownerId);
        if (ParseCloud.isManagedValid(userIdList)) {
            List<String> battleArray = userIdList.getUserIdList();
            if (!battleArray.isEmpty()) {
                boolean modified = false;
                for (String userId : userIds) {
                    if (battleArray.contains(userId)) {
                        battleArray.remove(userId);
                        modified = true;
                    }
                }
                if (modified) {
                    userIdList.setUserIds(TextUtils.join(":", battleArray));
                }
            }
        }
    }

    /**
     * When ParseCloud.isManagedValid(userIdList) is false, the record from realm.createObject(UserIdList.class, userId) is
     * returned instead.
     */
    public static UserIdList findOrCreateByUserId(Realm realm, String userId) {
        UserIdList userIdList = queryByUserId(realm, userId);
        return !ParseCloud.isManagedValid(userIdList) ? realm.createObject(UserIdList.class, userId) : userIdList;
    }

    public static UserIdList currentUserRecord(Realm realm) {
        return queryByUserId(realm, AppUser.getCurrentUserId());
    }

    public static void clearUserIdList(String ownerId, Realm realm) {
        // An empty string reads back as an empty list through getUserIdList.
        findOrCreateByUserId(realm, ownerId).setUserIds("");
    }
    // Local alerts
    public static void closeAndNotifyAlertsAgain(Realm realm) {
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalAlertsDidUpdateNotification);
    }

    public static void removeUserIdsCopy(String ownerId, List<String> userIds, Realm realm) {
        UserIdList userIdList = UserIdList.findOrCreateByUserId(realm, ownerId);
        List<String> battleArray = userIdList.getUserIdList();
        if (!battleArray.isEmpty()) {
            boolean modified = false;
            // Membership is checked against the unchanged original while removals go to copy, and
            // copy is written only if some id matched. Unlike removeUserIds, a missing record is
            // created first.
            List<String> copy = new ArrayList<>(battleArray);
            for (String userId : userIds) {
                if (battleArray.contains(userId)) {
                    copy.remove(userId);
                    modified = true;
                }
            }
            if (modified) {
                userIdList.setUserIds(TextUtils.join(":", copy));
            }
        }
    }

    public static void closeAndNotifyAlertsOnce(Realm realm) {
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalAlertsDidUpdateNotification);
    }

    /** The owner's list is emptied, to be filled again as ids come in. */
    public static void refreshUserIds(String ownerId, Realm realm) {
        clearUserIdList(ownerId, realm);
    }

    public static void closeAndNotify(Realm realm) {
        // Same close-then-broadcast as closeAndNotifyAlerts.
        closeAndNotifyAlerts(realm);
    }

    /** As addUserId, for the list of ownerId. */
    public static void addUserIdForUser(String ownerId, String userId, Realm realm) {
        UserIdList userIdList = UserIdList.findOrCreateByUserId(realm, ownerId);
        List<String> ids = userIdList.getUserIdList();
        if (!ids.contains(userId)) {
            ids.add(userId);
            userIdList.setUserIds(TextUtils.join(":", ids));
        }
    }

    public static void closeRealm(Realm realm) {
        realm.close();
    }

    public String getUserIdsString() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String e() {
        return ownerId;
    }

    public String u3() {
        return userIds;
    }
}
