/*
 * Parse object for sign-up invites, plus the cloud calls that fetch and accept them.
 * retrieveInvites asks a cloud function for the current user's invites by phone number, and
 * handleInviteList turns the reply into a list and refills PostListCache, UserCache and
 * FetchTimeCache. acceptInvite wraps acceptSignUpInvite_v2 in an update job. handleAcceptResult
 * ends that job and adds the inviter to the user's contacts before completing with the invite.
 * Each call records the user id up front, so the reply is applied to the account that made the
 * request.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import app.outline.ToStringHelper;
import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.data.realm.CachedUser;

import app.parse.cache.PostListCache;
import app.parse.cache.UserCache;

import j.b.a.h.cache.FetchTimeCache;
import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.Task;
import bolts.TaskCompletionSource;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.common.ParseError;

@ParseClassName("KCSignUpInvite")
public class KCSignUpInvite extends ParseObject {
    public KCSignUpInvite() {
        super("_Automatic");
    }

    public AppUser getInviter() {
        return (AppUser)this.getParseObject("inviter");
    }

    public boolean isAccepted() {
        return this.getBoolean("accepted");
    }
    public boolean isExpired() {
        return this.getBoolean("expired");
    }

    /**
     * The returned task fails with a ParseError on a cloud error and otherwise yields the accepted
     * invite.
     */
    public static Task<KCSignUpInvite> acceptInvite(String inviteId) {
        final TaskCompletionSource completion = new TaskCompletionSource();
        // The id is read before the call and checked with isCurrentUser in the callback, so a
        // reply arriving after the signed-in user changes is not treated as the current user's.
        final String userId = AppUser.getCurrentUserId();

        Map params = ToStringHelper.mapOf("inviteId", inviteId);
        params.put("installationId", AppUser.getOrCreateInstanceId());

        // The job is started here and finished at the top of handleAcceptResult, on the error path
        // as well as on success.
        final ServerModelUpdateJob job = ServerModelUpdateJob.startTaskUpdate(inviteId, "accept");

        ParseCloud.callFunctionInBackground("acceptSignUpInvite_v2", params, (FunctionCallback<HashMap>) (result, e) -> handleAcceptResult(job, userId, completion, result, e));

        return completion.getTask();
    }

    /**
     * before is sent only when non-null, and limit is always sent. If the user has no phone
     * number, no request is made and the task yields an empty list.
     */
    public static Task<List<KCSignUpInvite>> retrieveInvites(Date before, int limit) {
        TaskCompletionSource completion = new TaskCompletionSource();

        AppUser user = AppUser.getCurrentUser();
        if (!TextUtils.isEmpty(user.getPhoneNumber())) {
            final String userId = AppUser.getCurrentUserId();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("phoneNumber", user.getPhoneNumber());
            if (before != null) {
                params.put("before", before);
            }
            params.put("limit", limit);

            ParseCloud.callFunctionInBackground("retrieveSignUpInviteForPhoneNumber", params, (FunctionCallback<HashMap>) (result, e) -> handleInviteList(userId, completion, result, e));
        } else {
            // Invites are looked up by phone number
            PostListCache.getInstance().clear();
            completion.setResult(Collections.emptyList());
        }

        return completion.getTask();
    }

    /**
     * Settles the completion from the retrieveSignUpInviteForPhoneNumber reply. An error becomes a
     * ParseError, and a reply missing either "result" or "relatedUsers" yields an empty list and
     * leaves every cache untouched.
     */
    public static void handleInviteList(String userId, TaskCompletionSource completion, HashMap map, ParseException parseError) {
        if (parseError != null) {
            completion.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), parseError, AppUser.isCurrentUser(userId)));
            return;
        }

        if (map.get("result") == null || map.get("relatedUsers") == null) {
            completion.setResult(Collections.emptyList());
            return;
        }

        List<KCSignUpInvite> invites = (ArrayList<KCSignUpInvite>)map.get("result");
        List<AppUser> relatedUsers = (ArrayList<AppUser>)map.get("relatedUsers");

        // Accounts are saved for userId whether or not that user is still current, and only the
        // cache updates below depend on the check.
        CachedUser.saveAccounts(relatedUsers, userId);

        // Only the current user's results are cached
        if (AppUser.isCurrentUser(userId)) {
            // Clearing before addAll replaces the cached invites rather than appending, so
            // repeated fetches do not duplicate entries.
            PostListCache.getInstance().clear();
            PostListCache.getInstance().addAll(invites);

            for (AppUser user : relatedUsers) {
                UserCache.getInstance().put(user.getObjectId(), user);
            }
            FetchTimeCache.getInstance().ready = true;
        }

        completion.setResult(invites);
    }

    public static void handleAcceptResult(ServerModelUpdateJob job, final String userId, final TaskCompletionSource completion, HashMap map, ParseException parseError) {
        job.finishTaskUpdate();

        if (parseError != null) {
            completion.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), parseError, AppUser.isCurrentUser(userId)));
            return;
        }

        final KCSignUpInvite invite = (KCSignUpInvite)map.get("signUpInvite");

        Realm realm = ParseCloud.getRealm(userId);
        // Contact ids are copied into a new ArrayList, so the list can be extended and read after
        // realm.close().
        final List<String> contactIds = new ArrayList<String>(CachedUser.findByObjectId(realm, userId).getContactIds());
        realm.close();

        // Example: with contacts [a, b] and inviter c, the list becomes [a, b, c] and is refreshed
        // before completion. If the inviter is b, the invite is returned at once.
        if (!contactIds.contains(invite.getInviter().getObjectId())) {
            contactIds.add(invite.getInviter().getObjectId());

            CachedUser.refreshUsers(contactIds, true, null, userId).continueWith(new InvitationContinuation(completion, invite));
        } else {
            completion.setResult(invite);
        }
    }

    /**
     * The task argument is ignored, so the completion gets the invite whether or not the preceding
     * task failed.
     */
    public static Void completeWithInvite(TaskCompletionSource completion, final KCSignUpInvite invite, Task task) throws Exception {
        completion.setResult(invite);
        return null;
    }

    /**
     * No callback is passed, so neither the reply nor an error reaches the caller.
     */
    public static void convertToFriendRequests(String phoneNumber) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phoneNumber);

        ParseCloud.callFunctionInBackground("convertSignUpInvitesToFriendRequests", params);
    }
}
