/*
 * Fetches a user's footprints through the getUserFootprints cloud function and mirrors them into
 * local CircleMember rows. fetchFootprints starts the call and returns the task of a completion
 * source. handleFootprintsResult takes a reply map and error, deletes and re-syncs rows in Realm,
 * then chains filterValidFootprints on the UI thread. That filter reads the synced rows back and
 * completes the source. The account id captured at call time is rechecked at each step, so a reply
 * for one signed-in account yields an empty list once another is signed in.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Task;
import bolts.TaskCompletionSource;
import io.realm.RealmObject;
import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.data.realm.CachedUser;
import app.data.realm.CircleMember;
import app.helpers.AppUtils;
import j.b.a.h.cache.FetchTimeCache;
import io.realm.Realm;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.common.ParseError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ParseClassName("Footprint")
public class Footprint extends ParseObject {
    public Footprint() {
        // With "_Automatic", the Parse SDK takes the class name from the @ParseClassName
        // annotation.
        super("_Automatic");
    }

    public String getPostId() {
        return getString("postId");
    }

    public static Task<List<CircleMember>> fetchFootprints(String userId, Date before, int limit) {
        TaskCompletionSource callback = new TaskCompletionSource();

        // When userId appears in the current user's chat-id or member-id text, no server call is
        // made and the task resolves at once with an empty list.
        if (!CachedUser.getCurrentUser().getChatIdText().contains(userId)
                && !CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {
            // Captured before the call so that later steps can compare it with the account signed
            // in when the reply arrives.
            String currentUserId = AppUser.getCurrentUserId();
            Map params = new HashMap();
            params.put("userId", userId);
            params.put("limit", limit);
            // before is optional; when it is null the key is left out of the params.
            if (before != null) {
                params.put("before", before);
            }

            ParseCloud.callFunctionInBackground("getUserFootprints", params, new KeyPhoneCallback(currentUserId, userId, callback));
            return callback.getTask();
        }

        callback.setResult(new ArrayList());
        return callback.getTask();
    }

    public static void handleFootprintsResult(String currentUserId, String userId, TaskCompletionSource callback,
                                              Map result, ParseException e) {
        if (e == null) {
            boolean isCurrentUser = AppUser.isCurrentUser(currentUserId);

            // The fetch time for userId is recorded only while the same account is still signed
            // in.
            if (isCurrentUser) {
                FetchTimeCache.getTokenFetchTimes().put(userId, new Date());
            }

            // A reply with no footprints entry falls to the empty-list branch below.
            List footprints = (List) result.get("footprints");
            if (footprints != null) {
                ArrayList footprintIds = new ArrayList();
                Iterator iterator = footprints.iterator();

                Footprint footprint;
                while (iterator.hasNext()) {
                    footprint = (Footprint) iterator.next();
                    footprintIds.add(footprint.getObjectId());
                }

                // Runs synchronously on the app realm with the collected ids, even when the list
                // is empty, and finishes before the sync below starts.
                VelvilioApp.instance.getRealm().executeTransaction(transactionRealm -> CircleMember.deleteForUser(userId, footprintIds, transactionRealm));

                if (!footprints.isEmpty()) {
                    TaskCompletionSource syncCallback = new TaskCompletionSource();
                    Realm syncRealm = ParseCloud.getRealm(currentUserId);
                    // The sync writes through a separate realm obtained for the account, off the
                    // calling thread. syncRealm and syncCallback go to both the success handler
                    // and the error handler.
                    syncRealm.executeTransactionAsync(transactionRealm -> CircleMember.syncFromParse(footprints, transactionRealm), () -> CircleMember.closeAndSucceed(syncRealm, syncCallback),
                            error -> CircleMember.closeAndFail(syncRealm, syncCallback, error));
                    // The filter runs on the UI thread only after syncCallback completes, and it
                    // receives the same footprints list as the sync.
                    syncCallback.getTask().continueWith(task -> filterValidFootprints(currentUserId, footprints, callback, task), Task.UI_THREAD_EXECUTOR);
                } else {
                    callback.setResult(new ArrayList());
                }
            } else {
                callback.setResult(new ArrayList());
            }
        } else {
            // The ParseError is also told whether the same account is still signed in.
            callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }

    }

    /**
     * Maps footprints back to local CircleMember rows by object id. It drops ids with no row and
     * rows for which RealmObject.a returns false.
     */
    public static Void filterValidFootprints(String currentUserId, List footprints, TaskCompletionSource callback, Task task)
            throws Exception {
        // A failed sync goes to the caller as its error, and no rows are read.
        if (task.isFaulted()) {
            callback.setError(task.getError());
            return null;
        }

        // If the account changed during the sync, the caller gets an empty list instead of rows.
        if (AppUser.isCurrentUser(currentUserId)) {
            ArrayList members = new ArrayList();
            Realm realm = VelvilioApp.instance.getRealm();
            Iterator iterator = footprints.iterator();

            CircleMember member;
            while (iterator.hasNext()) {
                Footprint footprint = (Footprint) iterator.next();
                member = CircleMember.findByObjectId(realm, footprint.getObjectId());
                if (member != null && RealmObject.isValid(member)) {
                    members.add(member);
                }
            }

            // Because this is a set, members sharing a post id cause one fetch only; members with
            // post ids p1, p1 and p2 yield the ids {p1, p2}.
            HashSet postIds = new HashSet();

            CircleMember candidate;
            for (Iterator memberIterator = members.iterator(); memberIterator.hasNext(); ) {
                candidate = (CircleMember) memberIterator.next();
                // Only members that have a post id and whose content URL yields no YouTube id are
                // queued for a post fetch.
                if (!TextUtils.isEmpty(candidate.getPostId()) && TextUtils.isEmpty(AppUtils.extractYoutubeId(candidate
                        .getContentUrl()))) {
                    postIds.add(candidate.getPostId());
                }
            }

            if (!postIds.isEmpty()) {
                // Nothing waits on this fetch; the members are delivered below straight away.
                Post.fetchPostsByIds(new ArrayList(postIds), false);
            }

            callback.setResult(members);
        } else {
            callback.setResult(new ArrayList());
        }

        return null;
    }
}
