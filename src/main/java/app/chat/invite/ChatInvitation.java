/*
 * Sends chat invitations for a post and fetches the current user's pending invites through Parse
 * cloud functions, returning Bolts tasks that are completed later from callback methods. Sending
 * starts an update of the post's invitedUserIds property before the cloud call. The failure branch
 * ends that update itself; the success branch hands it to a continuation after the returned post
 * is synced locally. Fetching drops invites whose post is missing or unloaded, flags the remaining
 * posts in FetchTimeCache, syncs the invites locally, then reads back the stored Notification2
 * rows. While the captured user is still current, it also starts background loads of online
 * related users and unloaded circles, which broadcast local notifications when they finish.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Task;
import bolts.TaskCompletionSource;
import org.apache.commons.collections4.CollectionUtils;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.realm.Realm;

import app.model2.ObjectRef;
import app.model2.User;

import app.data.realm.CloseRealmOnError3;
import app.data.realm.Notification2;

import app.helpers.AppUtils;
import j.b.a.h.cache.FetchTimeCache;
import j.b.a.h.cache.ServerModelUpdateJob;
import app.push.handlers.RealtimeManager;

import app.chat.message.PostChatState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

/**
 * Parse model for a chat invitation attached to a post
 */
@ParseClassName("KCChatInvitation")
public class ChatInvitation extends ParseObject implements ObjectRef {
  // Public constructor required by Parse SDK
  public ChatInvitation() {
    super("_Automatic");
  }

  /**
   * Returns null when the invite has no post, and throws ClassCastException if the stored object
   * is not a Post; its fields may still be unloaded, which onChatInvitesFetched checks with
   * isDataAvailable.
   */
  public Post getPost() {
    return (Post) getParseObject("post");
  }

  @Override
  public boolean isSynced() {
    // Synced state comes from the read flag; Parse's getBoolean gives false when the key is
    // absent.
    return getBoolean("read");
  }

  @Override
  public boolean isLocked() {
    // Always true, whatever the object's state.
    return true;
  }

  /**
   * Starts the "invitedUserIds" property update before the cloud call. It is finished in
   * onPostSynced, after the returned post has been synced locally, or when the cloud call fails.
   */
  public static Task<Void> sendChatInvites(final String postId, final List<String> recipients) {
    final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

    // Captured before the async call so the callbacks judge errors against the user who made the
    // request, even if the session changes before they run.
    final String currentUserId = AppUser.getCurrentUserId();

    // Started before the request is sent.
    final ServerModelUpdateJob invitedUserIdsUpdate = ServerModelUpdateJob.startPropertyUpdate(postId, "invitedUserIds");

    Map<String, Object> params = new HashMap<>();
    params.put("postId", postId);
    params.put("recipientIds", recipients);
    // The cloud function's result is taken as the updated Post and passed, with the captured
    // state, to onPostFetched.
    ParseCloud.callFunctionInBackground("sendChatInvitesForPost", params, (Post postWithInvites, ParseException fetchError) -> onPostFetched(currentUserId, invitedUserIdsUpdate, tcs, postWithInvites, fetchError));

    return tcs.getTask();
  }

  public static void onPostFetched(String currentUserId, ServerModelUpdateJob invitedUserIdsUpdate, TaskCompletionSource tcs0, Post postWithInvites, ParseException fetchError) {
    if (fetchError == null) {
      // The sync continuation runs on the UI thread and receives the update job and completion
      // source, so finishing both is left to it.
      Post.syncPostWithNotifications(postWithInvites, currentUserId).continueWith(new ResultRelay(invitedUserIdsUpdate, tcs0), Task.UI_THREAD_EXECUTOR);
    }
    else {
      // The property update is ended before the task fails, so anything waiting on the task sees
      // the update already finished.
      invitedUserIdsUpdate.finishPropertyUpdate();
      // The error is wrapped with the application context and whether the captured user is still
      // the current one.
      tcs0.setError((new ParseError(VelvilioApp.instance.getApplicationContext(), fetchError, AppUser.isCurrentUser(currentUserId))));
    }
  }

  /**
   * Finish the property update of the post, then complete the task
   */
  public static Void onPostSynced(ServerModelUpdateJob invitedUserIdsUpdate, TaskCompletionSource tcs, Task task) throws Exception {
    invitedUserIdsUpdate.finishPropertyUpdate();
    // The task argument is never read, so the completion source gets a null result whether the
    // sync succeeded or failed.
    tcs.setResult((Object) null);
    return null;
  }

  /**
   * A null before omits the cursor from the request; limit is sent unchanged as the page size.
   */
  public static Task<List<Notification2>> fetchChatInvites(Date before, int limit) {
    final String currentUserId = AppUser.getCurrentUserId();
    final TaskCompletionSource<List<Notification2>> tcs = new TaskCompletionSource<>();

    final Map<String, Object> params = new HashMap<>();
    params.put("limit", limit);
    // The realtime channel group name built by RealtimeManager is sent along with every request.
    params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());

    if (before != null) {
      params.put("before", before);
    }

    ParseCloud.callFunctionInBackground("getUserChatInvites_v2", params, (Map result, ParseException fetchError) -> onChatInvitesFetched(currentUserId, tcs, result, fetchError));

    return tcs.getTask();
  }

  /**
   * Handle chat invites fetched from the server
   */
  public static void onChatInvitesFetched(final String currentUserId, final TaskCompletionSource<List<Notification2>> tcs, final Map result, final ParseException fetchError) {
    if (fetchError == null) {
      //noinspection unchecked
      List<ChatInvitation> chatInvites = (List<ChatInvitation>) result.get("chatInvites");
      final List<ChatInvitation> realChatInvites = new ArrayList<>();

      if (chatInvites != null) {
        final List<ParseObject> chatInvitesToBeDeleted = new ArrayList<>();

        for (ChatInvitation invite : chatInvites) {
          // An invite is kept only if its post exists and is loaded; for example three invites,
          // one with a null post, give one deletion and two kept.
          if ((invite.getPost() == null) || !invite.getPost().isDataAvailable()) {
            chatInvitesToBeDeleted.add(invite);
          }
          else {
            realChatInvites.add(invite);
          }
        }

        if (!chatInvitesToBeDeleted.isEmpty()) {
          // Remove the invites whose post is not available
          final List<String> chatInviteIdsToBeDeleted = AppUtils.getObjectIds(chatInvitesToBeDeleted);
          final Realm realm = ParseCloud.getRealm(currentUserId);

          // Local rows are deleted in an async transaction; the realm is closed by realm::close on
          // success and by CloseRealmOnError3 on error.
          realm.executeTransactionAsync(tr -> Notification2.deleteByObjectIds(chatInviteIdsToBeDeleted, tr), realm::close, new CloseRealmOnError3(realm));
          // Server deletion runs in the background and its outcome is not awaited, independently
          // of the local delete.
          ParseObject.deleteAllInBackground(chatInvitesToBeDeleted);
        }
      }

      // Mark the posts of the fetched invites in the cache
      for (ChatInvitation invite : realChatInvites) {
        ParseObject post = invite.getPost();

        // Each kept invite's post id is set to true in FetchTimeCache's pending flags before the
        // sync.
        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
      }

      // Runs even when no invites were kept, syncing an empty list; RequestsContinuation then runs
      // on the UI thread with the user id, kept invites and completion source.
      Notification2.syncParseObjects(realChatInvites, currentUserId).continueWith(new RequestsContinuation(currentUserId, realChatInvites, tcs), Task.UI_THREAD_EXECUTOR);
    }
    else {
      tcs.setError((new ParseError(VelvilioApp.instance.getApplicationContext(), fetchError, AppUser.isCurrentUser(currentUserId))));
    }
  }

  /**
   * Continue to load invite details
   */
  public static Void loadInviteDetails(String currentUserId, List<ChatInvitation> chatInvites, TaskCompletionSource<List<Notification2>> tcs,
                                       Task<List<Notification2>> task) throws Exception {
    // Stays empty when the user has changed, so the task then completes with an empty list.
    List<Notification2> drmChatInvites = new ArrayList<>();

    if (AppUser.isCurrentUser(currentUserId)) {
      // Collect online related users and shared circles that still need to be fetched
      Set<String> relatedUserIds = new HashSet<>();

      Set<String> sharedCircleIds = new HashSet<>();

      Realm realm = VelvilioApp.instance.getRealm();
      for (ChatInvitation chatInvite : chatInvites) {
        drmChatInvites.add(Notification2.findByObjectId(realm, chatInvite.getObjectId()));
      }

      for (Notification2 invite : drmChatInvites) {
        // Poster and sender are resolved from the same realm used for the lookups above.
        User postUser = AppUtils.getUser(invite.getPost().getPoster().getObjectId(), realm);
        User recipient = AppUtils.getUser(invite.getSender().getObjectId(), realm);

        // Only online users are collected; the sets remove duplicates across invites.
        if (postUser.isOnline()) {
          relatedUserIds.add(postUser.getObjectId());
        }

        if (!recipient.getObjectId().equals(postUser.getObjectId())) { // Skip the recipient when it is the post user
          if (recipient.isOnline()) {
            relatedUserIds.add(recipient.getObjectId());
          }
        }

        // A post's circles are scanned only when its like count is above zero.
        if (invite.getPost().getLikeCount() > 0) {
          for (app.data.realm.Circle sharedCircle : invite.getPost().realmGet$circles()) {
            // Unloaded circles are queued for fetching by id; loaded circles add their owner if
            // that owner is online.
            if (!sharedCircle.isDataAvailable()) {
              sharedCircleIds.add(sharedCircle.readObjectId());
            }
            else {
              User ownerUser = AppUtils.getUser(sharedCircle.getOwnerId(), null);

              if (ownerUser.isOnline()) {
                relatedUserIds.add(sharedCircle.getOwnerId());
              }
            }
          }
        }
      }

      // Async fetch related user details
      if (!relatedUserIds.isEmpty()) {
        // Neither fetch is awaited; each reports through its own callback.
        AppUser.fetchUserProfiles(new ArrayList<>(relatedUserIds)).continueWith(task2 -> notifyRelatedUsersFetched(currentUserId, task2));
      }

      if (!sharedCircleIds.isEmpty()) {
        Circle.fetchCirclesByIds(new ArrayList<>(sharedCircleIds)).continueWith(task2 -> notifyCirclesFetched(currentUserId, drmChatInvites, task2));
      }
    }

    // The result is set right after the fetches start, so callers receive the invites before
    // related users or circles arrive.
    tcs.setResult(drmChatInvites);

    return null;
  }

  /**
   * Notify that post related users are fetched
   */
  public static Void notifyRelatedUsersFetched(String currentUserId, Task<? extends List<? extends User>> task) throws Exception {
    // isFaulted is checked first so getResult is never read from a failed task; the broadcast
    // needs a non-empty result and an unchanged user.
    if (!task.isFaulted() && !task.getResult().isEmpty() && AppUser.isCurrentUser(currentUserId)) {
      ParseCloud.broadcastLocalById(R.string.KCPostRelatedUsersDidFetchNotification);
    }

    return null;
  }

  /**
   * Notify that circles are fetched
   */
  public static Void notifyCirclesFetched(String currentUserId, List<Notification2> invites, Task<List<? extends app.model2.Circle>> task) throws Exception {
    // CollectionUtils.isEmpty also treats a null result as empty.
    if (!task.isFaulted() && !CollectionUtils.isEmpty(task.getResult()) && AppUser.isCurrentUser(currentUserId)) {
      for (Notification2 drmInvite : invites) {
        // Every invite's post is invalidated, not only those whose circles were fetched.
        PostChatState.invalidatePost(drmInvite.getPost().getObjectId());
      }

      ParseCloud.broadcastLocalById(R.string.KCCirclesDidFetchNotification);
    }

    return null;
  }
}
