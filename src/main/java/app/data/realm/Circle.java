/*
 * Maps a circle onto a Realm row and back. fromRemote and copyFrom fill a row from any
 * app.model2.Circle, the interface getters read the fields back, and the static helpers query,
 * save, join and leave circles. List fields are kept as single strings joined with ':' or a tab,
 * and each list getter splits them into a fresh list. Leaving runs inside a write transaction:
 * leaveCircle deletes the row or drops the user from its members, clears ProfileCache and
 * UnreadCountCache, and collects left ids that leaveCircles and finishLeaveCircles hand to
 * SyncHandler.onCirclesLeft. The async helpers open a realm per user through ParseCloud.getRealm
 * and close it in both callbacks.
 */
package app.data.realm;

import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.parse.cache.ProfileCache;
import app.parse.cache.UnreadCountCache;
import app.model2.User;
import app.helpers.AppUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import io.realm.Case;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import io.realm.RealmQuery;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RealmClass(name = "LocalCircle")
public class Circle extends RealmObject implements app.model2.Circle {
    /**
     * Primary key, set from the remote circle's getObjectId in fromRemote; findCircleById and
     * queryCirclesByIds match on it.
     */
    @PrimaryKey
    public String objectId;
    @RealmField(name = "name")
    public String title;     // name
    @RealmField(name = "logoURLString")
    public String description;   // avatar url
    @RealmField(name = "intro")
    public String imageUrl;
    public String ownerId;     // locale
    /**
     * Tab-joined text written by copyFrom from getRules and split back by getRules.
     */
    @RealmField(name = "postHashtagsList")
    public String tagIds;     // rules
    /**
     * Tab-joined text written from getFollowers and read back by getFollowers and
     * getFollowerCount.
     */
    @RealmField(name = "systemTagsList")
    public String mutedUserIds; // follower user ids
    /**
     * Colon-joined ids; getKeywords and isCurrentUserAdmin split it, while hasTag and isPrivate
     * search the raw text.
     */
    @RealmField(name = "adminIdsList")
    public String adminIds;   // keywords
    /**
     * Colon-joined ids read by getTags, getMembers, getAdmins and getPriority, and matched by
     * hasMember and by the contains filters on memberIdsList; removeUserFromCircle rewrites it.
     */
    @RealmField(name = "memberIdsList")
    public String memberIds; // tags
    @RealmField(name = "connectivenessScore")
    public double rank;  // score
    /**
     * Queried as scope: getJoinedCircles and leaveCircle treat 0 differently from every other
     * value, and isPublic is true for any non-zero value.
     */
    @RealmField(name = "scope")
    public int status;
    @RealmField(name = "capacity")
    public int newPostCount;
    @RealmField(name = "leftUserIdsList")
    public String invitedIds;   // blocked user ids
    @RealmField(name = "joinAutoApprovedLevel")
    public int postCount; // view count
    @RealmField(name = "searchId")
    public String latestPostPreview;

    @RealmField(name = "joinCircleRequestQuestion")
    public String lastPosterName;
    /**
     * getVisibleCircles skips rows where this column is null.
     */
    @RealmField(name = "languageFilterCode")
    public String thumbnailUrl;

    /**
     * Compared with 0, 1 and 2 by getVisibleCircles under the permittedPosterType column.
     */
    @RealmField(name = "permittedPosterType")
    public int pendingPostCount;

    @RealmField(name = "latestPostDate")
    public Date lastPostDate;
    public Date createdAt;
    public Date updatedAt;

    @RealmField(name = "multiCirclePostRule")
    public int unreadCount;
    /**
     * Set true only by copyFrom, so a row created by fromRemote from data that was not available
     * keeps the default false and isDataAvailable reports false.
     */
    @RealmField(name = "dataAvailable")
    public boolean synced;
    /**
     * Zero makes getPriority fall back to the size of getTags; removeUserFromCircle lowers it by
     * one.
     */
    @RealmField(name = "numberOfMembers")
    public int memberCount;

    public Circle() {
    }

    //-------------------- Model Methods Start --------------------

    @Override
    public String getObjectId() {
        return objectId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getSlug() {
        return lastPosterName;
    }

    @Override
    public String getIcon() {
        return thumbnailUrl;
    }

    @Override
    public String getAvatarUrl() {
        return description;
    }

    @Override
    public String getCategory() {
        return imageUrl;
    }

    @Override
    public String getLocale() {
        return ownerId;
    }

    @Override
    public String getLanguage() {
        return latestPostPreview;
    }

    @Override
    public List<String> getRules() {
        // The split result is wrapped in a new ArrayList so callers may add or remove entries.
        // Null or empty text gives an empty list, and String.split drops trailing empty entries,
        // so two rules followed by a trailing tab give two entries.
        if (!TextUtils.isEmpty(tagIds)) {
            return new ArrayList<>(Arrays.asList(tagIds.split("\t")));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> getFollowers() {
        if (!TextUtils.isEmpty(mutedUserIds)) {
            return new ArrayList<>(Arrays.asList(mutedUserIds.split("\t")));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> getKeywords() {
        if (!TextUtils.isEmpty(adminIds)) {
            // Splits on ':' to match the join in copyFrom; null or empty text gives an empty list.
            return new ArrayList<>(Arrays.asList(adminIds.split(":")));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> getTags() {
        // Wrapped in ArrayList because Arrays.asList is fixed-size, and removeUserFromCircle
        // removes from the list returned here.
        if (!TextUtils.isEmpty(memberIds)) {
            return new ArrayList<>(Arrays.asList(memberIds.split(":")));
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<? extends User> getMembers() {
        // The member ids from getTags are turned into users by CachedUser.toUsers.
        return CachedUser.toUsers(getTags());
    }

    @Override
    public double getScore() {
        return rank;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int getViewCount() {
        return postCount;
    }

    /**
     * The circle's scope, stored as status.
     */
    @Override
    public int getPostCount() {
        return status;
    }

    /**
     * The multi-circle post rule, stored as unreadCount.
     */
    @Override
    public int getUserCount() {
        return unreadCount;
    }

    /**
     * Number of follower ids held in mutedUserIds.
     */
    @Override
    public int getFollowerCount() {
        return getFollowers().size();
    }

    /**
     * Same test as isJoined: the current user's chat id list holds this circle.
     */
    @Override
    public boolean isVerified() {
        return isJoined();
    }

    @Override
    public int getRank() {
        return pendingPostCount;
    }

    @Override
    public boolean isJoined() {
        // Looks the id up in the cached current user's joined circle list, not in this row's
        // memberIds, so the result can differ from isFeatured.
        return CachedUser.getCurrentUser().getCachedJoinedCircleIds().contains(readObjectId());
    }

    //-------------------- Model Methods End --------------------

    public static List<app.model2.Circle> getVisibleCircles(final Realm realm) {
        List<app.model2.Circle> dataSnapshot = new ArrayList<>();

        String currentUserObjectId = AppUser.getCurrentUserId();
        // Keeps rows with a non-null languageFilterCode whose memberIdsList contains the current
        // user id. permittedPosterType 0 passes, 1 also needs the id in adminIdsList, and 2 needs
        // ownerId equal to the id. For example, a type 1 row where the user is a member but not an
        // admin is dropped. Results are sorted by name and copied into a plain list.
        RealmQuery<Circle> query = realm.where(Circle.class);
        query.isNotNull("languageFilterCode");
        query.contains("memberIdsList", currentUserObjectId, Case.SENSITIVE);
        // The outer group holds the three alternatives under one OR, so the earlier non-null and
        // member conditions apply to each of them.
        query.beginGroup();
        query.equalTo("permittedPosterType", Integer.valueOf(0));
        query.or();
        query.beginGroup();
        query.equalTo("permittedPosterType", Integer.valueOf(1));
        query.contains("adminIdsList", currentUserObjectId, Case.SENSITIVE);
        query.endGroup();
        query.or();
        query.beginGroup();
        query.equalTo("permittedPosterType", Integer.valueOf(2));
        query.equalTo("ownerId", currentUserObjectId);
        query.endGroup();
        query.endGroup();
        query.sort("name", Sort.ASCENDING);

        dataSnapshot.addAll(query.findAll());
        return dataSnapshot;
    }

    public static List<app.model2.Circle> getJoinedCircles(final Realm realm) {
        List<app.model2.Circle> dataSnapshot = new ArrayList<>();

        String currentUserObjectId = AppUser.getCurrentUserId();
        // Rows whose memberIdsList contains the user id and whose scope is not 0, sorted by name
        // ascending.
        RealmQuery<Circle> query = realm.where(Circle.class);
        query.beginGroup();
        query.contains("memberIdsList", currentUserObjectId, Case.SENSITIVE);
        query.notEqualTo("scope", Integer.valueOf(0));
        query.endGroup();
        query.sort("name", Sort.ASCENDING);
        dataSnapshot.addAll(query.findAll());
        return dataSnapshot;
    }

    public static List<app.model2.Circle> getMyCircles() {
        // Uses the app's shared realm, which is not closed here, and orders by name.
        final Realm realm = VelvilioApp.instance.getRealm();
        return queryCirclesByIds(realm, CachedUser.getCurrentUser().getCachedJoinedCircleIds(), "name", Sort.ASCENDING);
    }

    public static List<app.model2.Circle> getCirclesByIds(List<String> circleIds) {
        // Newest latestPostDate first.
        final Realm realm = VelvilioApp.instance.getRealm();
        return queryCirclesByIds(realm, circleIds, "latestPostDate", Sort.DESCENDING);
    }

    public static int countOwnedCircles(String cUserId) {
        final Realm realm = VelvilioApp.instance.getRealm();
        // Counts rows whose ownerId equals cUserId, giving 0 when none match.
        RealmQuery<Circle> query = realm.where(Circle.class);
        query.equalTo("ownerId", cUserId);
        return query.findAll().size();
    }

    /**
     * sortByObjectId names the field to sort on, such as "name" or "latestPostDate", not an object
     * id. When CollectionUtils.isEmpty(circleIds) holds, no query runs and an empty list is returned.
     */
    public static List<app.model2.Circle> queryCirclesByIds(final Realm realm, List<String> circleIds, String sortByObjectId, final Sort order) {
        List<app.model2.Circle> dataSnapshot = new ArrayList<>();

        if (CollectionUtils.isEmpty(circleIds)) {
            return dataSnapshot;
        }

        RealmQuery<Circle> query = realm.where(Circle.class);
        // Ids with no stored row are skipped, so the result can be shorter than circleIds, and its
        // order follows the sort rather than circleIds.
        query.in("objectId", circleIds.toArray(new String[0]));
        query.sort(sortByObjectId, order);

        dataSnapshot.addAll(query.findAll());
        return dataSnapshot;
    }

    /**
     * Returns query.findFirst() for this objectId. Callers test the result with ParseCloud.a or
     * AppUtils.isUserLoaded before using it.
     */
    public static Circle findCircleById(final Realm realm, String circleId) {
        RealmQuery<Circle> query = realm.where(Circle.class);
        query.equalTo("objectId", circleId);
        // findFirst gives null when no row has this id.
        return query.findFirst();
    }

    /**
     * Must run inside a write transaction, because it deletes rows and edits this circle. With no
     * posts listing this circle, a status of 0 deletes the row and any other status only drops the
     * user from memberIds. With such posts, the row is deleted only when status is 0 and none of
     * those posts lists the user in joinedUserIdsList. leftCircleIds grows only when
     * removeUserFromCircle really removed the user, and both caches are cleared for circleId on
     * every path.
     */
    public static void leaveCircle(final Realm realm, final Circle circle, final List<String> chatIds, final List<String> leftCircleIds, final String currentUserId) {
        String circleId = circle.readObjectId();

        // posts shared to this circle
        RealmQuery<LocalPost> postQuery = realm.where(LocalPost.class);
        postQuery.isNotNull("circleIdsList");
        postQuery.contains("circleIdsList", circleId, Case.SENSITIVE);
        RealmResults<LocalPost> posts = postQuery.findAll();
        if (!posts.isEmpty()) {
            if (!AppUtils.isMemberOf(circle, CachedUser.findByObjectId(realm, currentUserId))) {
                // the user is no longer a member: clean up the posts they joined here
                postQuery = realm.where(LocalPost.class);
                postQuery.equalTo("circleIdsList", circleId);
                postQuery.not();
                postQuery.contains("joinedUserIdsList", currentUserId, Case.SENSITIVE);
                for (LocalPost post : postQuery.findAll()) {
                    LocalPost.cleanUpRelated(post);
                }

                // collect the circles the user can still see
                Set<String> allIds = new HashSet<>(chatIds);
                // chatIds seeds the set. Every other circle with non-zero scope that
                // AppUtils.isVisibleToUser accepts is then added, and the HashSet drops
                // duplicates.
                RealmQuery<Circle> circlesQuery = realm.where(Circle.class);
                circlesQuery.notEqualTo("scope", Integer.valueOf(0));
                circlesQuery.notEqualTo("objectId", circleId);
                RealmResults<Circle> members = circlesQuery.findAll();
                CachedUser currentUser = CachedUser.findByObjectId(realm, currentUserId);
                for (Circle each : members) {
                    if (AppUtils.isVisibleToUser(each, currentUser)) {
                        allIds.add(each.readObjectId());
                    }
                }

                postQuery = realm.where(LocalPost.class);
                postQuery.isNotNull("circleIdsList");
                postQuery.notEqualTo("circleIdsList", circleId);
                postQuery.contains("circleIdsList", circleId, Case.SENSITIVE);
                postQuery.not();
                postQuery.contains("joinedUserIdsList", currentUserId, Case.SENSITIVE);
                // Each collected id adds a negated contains, so posts naming a circle the user
                // still sees are left alone.
                for (String id : allIds) {
                    postQuery.not();
                    postQuery.contains("circleIdsList", id, Case.SENSITIVE);
                }
                for (LocalPost post : postQuery.findAll()) {
                    LocalPost.cleanUpRelated(post);
                }
            }

            // posts.where() narrows the earlier result to the posts in this circle that list the
            // user in joinedUserIdsList.
            RealmQuery<LocalPost> sameCirclePostQuery = posts.where();
            sameCirclePostQuery.contains("joinedUserIdsList", currentUserId, Case.SENSITIVE);
            RealmResults<LocalPost> joinedPosts = sameCirclePostQuery.findAll();
            if (joinedPosts.isEmpty() && circle.getStatus() == 0) {
                Circle.removeCircle(realm, circleId);
            } else {
                boolean ok = Circle.removeUserFromCircle(circle, currentUserId);
                if (ok) {
                    leftCircleIds.add(circleId);
                }
                ProfileCache.getInstance().remove(circleId);
                UnreadCountCache.getInstance().remove(circleId);
            }
        } else if (circle.getStatus() != 0) {
            boolean ok = Circle.removeUserFromCircle(circle, currentUserId);
            if (ok) {
                leftCircleIds.add(circleId);
            }
            ProfileCache.getInstance().remove(circleId);
            UnreadCountCache.getInstance().remove(circleId);
        } else {
            Circle.removeCircle(realm, circleId);
        }
    }

    /**
     * Leaves each stored circle that is missing from modifiedCircleIds but is either in chatId's
     * saved circle list or has chatId in memberIds. Its id and title (empty when none) go into
     * leftCircles first. For example, with rows A, B and C, modifiedCircleIds [A], saved list A:B
     * and chatId a member of C, both B and C are left and the saved list becomes A. It writes to
     * the realm, so it needs an open write transaction.
     */
    public static void processCircleUpdates(String chatId, List<String> modifiedCircleIds, List<Map> leftCircles, List<String> leftCircleIds, Date lastRegularChatMessageDate, final Realm localRealm) {
        RealmResults<Circle> circles = localRealm.where(Circle.class).findAll();
        UserCircles userCircles = UserCircles.findOrCreate(localRealm, chatId);

        for (Circle circle : circles) {
            if (!modifiedCircleIds.contains(circle.readObjectId()) && (userCircles.listCircleIds().contains(circle.readObjectId()) || circle.hasMember(chatId))) {
                Map<String, String> leftCircle = new HashMap<>();
                leftCircle.put("circleId", circle.readObjectId());
                leftCircle.put("circleName", !TextUtils.isEmpty(circle.getTitle()) ? circle.getTitle() : "");
                leftCircles.add(leftCircle);

                Circle.leaveCircle(localRealm, circle, modifiedCircleIds, leftCircleIds, chatId);
            }
        }

        // Saved after the loop, because the loop compares against the old list through
        // userCircles.listCircleIds.
        userCircles.saveCircleIds(modifiedCircleIds);
        // The date goes into lastPostSeenDate (column latestJoinedCircleUpdatedAt); a null date
        // keeps the old value.
        if (lastRegularChatMessageDate != null) {
            userCircles.setLastPostSeenDate(lastRegularChatMessageDate);
        }
    }

    public static boolean removeUserFromCircle(Circle circle, String userObjectId) {
        // getTags gives a mutable copy, so the id is removed from it and the rest is joined back
        // with ':'. List.remove drops only the first equal entry. memberCount is then set from
        // getPriority minus one, so a count of 5 becomes 4.
        if (circle.hasMember(userObjectId)) {
            List<String> memberIds = circle.getTags();
            memberIds.remove(userObjectId);
            circle.setMemberIds(TextUtils.join(":", memberIds));
            circle.setMemberCount(circle.getPriority() - 1);
            return true;
        }
        // Returns false, with nothing changed, when hasMember rejects the id.
        return false;
    }

    public static void removeCircle(Realm localRealm, String circleObjectId) {
        // Deletes the row only when ParseCloud.isManagedValid accepts it; both caches are cleared
        // for the id even when no row exists.
        RealmObject circle = findCircleById(localRealm, circleObjectId);
        if (ParseCloud.isManagedValid(circle)) {
            circle.deleteFromRealm();
        }

        ProfileCache.getInstance().remove(circleObjectId);
        UnreadCountCache.getInstance().remove(circleObjectId);
    }

    public static void finishLeaveCircles(Realm localRealm, String cUserId, List<String> leftCircleIds, List<Map> leftCircles) {
        // The realm is closed first, so callers must not use it after this call. The broadcasts
        // and the reload happen only when cUserId is the current user: one leave broadcast per
        // entry of leftCircles, then a single post-delete broadcast.
        localRealm.close();
        if (AppUser.isCurrentUser(cUserId)) {
            SyncHandler.onCirclesLeft(leftCircleIds);
            for (Map leftCircle : leftCircles) {
                ParseCloud.broadcastLocalString(R.string.KCCurrentUserDidLeaveCircleNotification, "circleId", (String) leftCircle.get("circleId"));
            }
            ParseCloud.broadcastLocalById(R.string.KCLocalPostDidDeleteNotification);
            VelvilioApp.instance.reloadData();
        }
    }

    /**
     * Runs one transaction on the realm from ParseCloud.getRealm(cUserId). leftCircle always records
     * chatId, with an empty name when the circle is not loaded. So the leave notification is sent
     * even when nothing was left.
     */
    public static void leaveCircles(String chatId, List<String> chatIds, String cUserId) {
        List<String> leftCircleIds = new ArrayList<>();
        Map<String, String> leftCircle = new HashMap<>();
        Realm localRealm = ParseCloud.getRealm(cUserId);
        // executeTransaction runs the lambda synchronously and commits before returning, so
        // leftCircleIds and leftCircle are filled by the time the broadcasts below read them.
        localRealm.executeTransaction((realm) -> {
            Circle circle = findCircleById(realm, chatId);
            if (AppUtils.isUserLoaded(circle)) {
                leftCircle.put("circleId", chatId);
                leftCircle.put("circleName", !TextUtils.isEmpty(circle.getTitle()) ? circle.getTitle() : "");

                leaveCircle(realm, circle, chatIds, leftCircleIds, cUserId);
            } else {
                leftCircle.put("circleId", chatId);
                leftCircle.put("circleName", "");
            }

            UserCircles userCircles = UserCircles.findOrCreate(realm, cUserId);
            // The stored ids are replaced by chatIds unless CollectionUtils.a(stored, chatIds) holds.
            if (!CollectionUtils.isEqualCollection(userCircles.listCircleIds(), chatIds)) {
                userCircles.setCircleIds(TextUtils.join(":", chatIds));
            }
        });
        localRealm.close();

        if (AppUser.isCurrentUser(cUserId)) {
            SyncHandler.onCirclesLeft(leftCircleIds);
            // Only one leave broadcast is sent, for chatId.
            ParseCloud.broadcastLocalString(R.string.KCCurrentUserDidLeaveCircleNotification, "circleId", leftCircle.get("circleId"));
            ParseCloud.broadcastLocalById(R.string.KCLocalPostDidDeleteNotification);
            VelvilioApp.instance.reloadData();
        }
    }

    public static void leaveCirclesAsync(String chatId, List<String> chatIds, String cUserId, final TaskCompletionSource<Void> mTaskCompletion) {

        // Runs leaveCircles on the calling thread and completes the source afterwards; if
        // leaveCircles throws, setResult is not reached.
        leaveCircles(chatId, chatIds, cUserId);
        mTaskCompletion.setResult(null);
    }

    public static Task<Void> joinCircle(app.model2.Circle circle, String cUserId) {
        TaskCompletionSource<Void> mTaskCompletion = new TaskCompletionSource<>();

        final Realm localRealm = ParseCloud.getRealm(cUserId);
        // The writes come from CircleTransaction. executeTransactionAsync needs a Looper on the
        // calling thread to deliver these callbacks. Both callbacks close the realm before
        // completing the task, and an error is wrapped in a new Exception.
        localRealm.executeTransactionAsync(new CircleTransaction(circle), () -> {
            // transaction success callback
            localRealm.close();
            mTaskCompletion.setResult(null);
        }, (throwable -> {
            // transaction error callback
            localRealm.close();
            mTaskCompletion.setError(new Exception(throwable));
        }));

        return mTaskCompletion.getTask();
    }

    /**
     * When CollectionUtils.isEmpty(posts) holds, the task completes at once and no realm is opened. Otherwise all
     * circles are upserted in a single transaction.
     */
    public static Task<Void> saveCircles(List<? extends app.model2.Circle> posts, String cUserId) {
        TaskCompletionSource<Void> mTaskCompletion = new TaskCompletionSource<>();

        if (!CollectionUtils.isEmpty(posts)) {
            final Realm localRealm = ParseCloud.getRealm(cUserId);
            // Each circle goes through fromRemote with the background realm, so existing rows are
            // updated in place and new ones are created by primary key.
            localRealm.executeTransactionAsync((realm) -> {
                for (app.model2.Circle circle : posts) {
                    Circle.fromRemote(realm, circle);
                }
            }, () -> {
                localRealm.close();
                mTaskCompletion.setResult(null);
            }, (throwable) -> {
                localRealm.close();
                mTaskCompletion.setError(new Exception(throwable));
            });
        } else {
            mTaskCompletion.setResult(null);
        }

        return mTaskCompletion.getTask();
    }

    /**
     * With a realm, it reuses the row for the circle's id or creates one, and createObject needs a
     * write transaction. With a null realm, it builds an unmanaged object holding only the id.
     * When circle.isDataAvailable is false the object is returned without copying, so a new row
     * keeps default values and synced stays false.
     */
    public static Circle fromRemote(Realm localRealm, app.model2.Circle circle) {
        Circle empty = null;
        if (localRealm != null) { // realm saving
            Circle cachedChat = findCircleById(localRealm, circle.getObjectId());
            if (ParseCloud.isManagedValid(cachedChat)) {
                empty = cachedChat;
            } else {
                empty = localRealm.createObject(Circle.class, circle.getObjectId());
            }
        } else { // unmanaged copy
            empty = new Circle();
            empty.setObjectId(circle.getObjectId());
        }

        if (!circle.isDataAvailable()) {
            return empty;
        }

        // copyFrom leaves objectId and the dates alone, which is why the dates are set here.
        empty.copyFrom(circle);
        empty.setCreatedAt(circle.getCreatedAt());
        empty.setUpdatedAt(circle.getUpdatedAt());
        return empty;
    }

    /**
     * Most setters take the model getter that the matching local getter reads back; for example,
     * getPostCount returns status and setStatus receives getPostCount. List values are joined with
     * ':' or a tab to match the splits in the list getters.
     */
    public final void copyFrom(app.model2.Circle circle) {
        setStatus(circle.getPostCount());
        setTitle(circle.getName());
        setDescription(circle.getAvatarUrl());
        setImageUrl(circle.getCategory());
        setOwnerId(circle.getLocale());
        setAdminIds(TextUtils.join(":", circle.getKeywords()));
        setMemberIds(TextUtils.join(":", circle.getTags()));
        setInvitedIds(TextUtils.join(":", circle.getBlockedUsers()));
        // getPriority is the member count when positive, otherwise the number of tags.
        setMemberCount(circle.getPriority());

        setRank(circle.getScore());
        setPostCount(circle.getViewCount());
        setLatestPostPreview(circle.getLanguage());
        setUnreadCount(circle.getUserCount());
        setLastPosterName(circle.getSlug());
        setNewPostCount(circle.getMemberCount());

        setTagIds(TextUtils.join("\t", circle.getRules()));
        setMutedUserIds(TextUtils.join("\t", circle.getFollowers()));

        setLastPostDate(circle.getLastPostDate());

        setPendingPostCount(circle.getRank());

        setThumbnailUrl(circle.getIcon());

        // Marks the row as filled, which makes isDataAvailable true while the object stays valid.
        setSynced(true);
    }

    // getters and setters

    @Override
    public boolean isFeatured() {
        // True when hasMember finds the current user id in memberIds.
        return hasMember(AppUser.getCurrentUserId());
    }

    @Override
    public boolean hasMember(String objectId) {
        // Null memberIds counts as empty text, and a null or empty objectId gives false; otherwise
        // String.contains runs on the whole colon-joined text.
        String string = getMemberIds() != null ? getMemberIds() : "";
        return !TextUtils.isEmpty(objectId) && string.contains(objectId);
    }

    @Override
    public boolean isPrivate() {
        // Tests the current user id against adminIds through hasTag.
        return hasTag(AppUser.getCurrentUserId());
    }

    @Override
    public boolean hasTag(String objectId) {
        String string = getAdminIds() != null ? getAdminIds() : "";
        return !TextUtils.isEmpty(objectId) && string.contains(objectId);
    }

    @Override
    public Date getLastPostDate() {
        return lastPostDate;
    }

    public void setLastPostDate(Date lastPostDate) {
        this.lastPostDate = lastPostDate;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public boolean isDataAvailable() {
        // RealmObject.isValid is true for unmanaged objects and for managed ones that are neither
        // deleted nor closed, so a deleted row reports false.
        return RealmObject.isValid(this) && isSynced();
    }

    @Override
    public int getPriority() {
        // For example, memberCount 0 with memberIds a:b:c gives 3, and memberCount 7 gives 7.
        int weight = getMemberCount() > 0 ? getMemberCount() : getTags().size();
        return weight;
    }

    public String getMemberIds() {
        return memberIds;
    }

    /**
     * Member IDs are stored as serialized text.
     */
    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getAdminIds() {
        return adminIds;
    }

    /**
     * Admin IDs are stored as serialized text.
     */
    public void setAdminIds(String adminIds) {
        this.adminIds = adminIds;
    }

    public int getNewPostCount() {
        return newPostCount;
    }

    public int getPendingPostCount() {
        return pendingPostCount;
    }

    public void setPendingPostCount(int pendingPostCount) {
        this.pendingPostCount = pendingPostCount;
    }

    public void setRank(double rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public String getInvitedIds() {
        return invitedIds;
    }

    /**
     * Blocked IDs are stored as serialized text.
     */
    public void setInvitedIds(String invitedIds) {
        this.invitedIds = invitedIds;
    }

    @Override
    public List<String> getBlockedUsers() {
        // Colon-split like getTags and getKeywords; null or empty text gives an empty list.
        if (!TextUtils.isEmpty(invitedIds)) {
            return new ArrayList<>(Arrays.asList(invitedIds.split(":")));
        } else {
            return new ArrayList<>();
        }
    }

    public String getLatestPostPreview() {
        return latestPostPreview;
    }

    public void setLatestPostPreview(String latestPostPreview) {
        this.latestPostPreview = latestPostPreview;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastPosterName() {
        return lastPosterName;
    }

    public void setLastPosterName(String lastPosterName) {
        this.lastPosterName = lastPosterName;
    }

    @Override
    public List<String> getAdmins() {
        List<String> admins = new ArrayList<>();
        // Keeps, in getTags order, the member ids that are also in the current user's contact ids.
        List<String> contactIds = CachedUser.getCurrentUser().getContactIds();

        for (String adminId : getTags()) {
            if (contactIds.contains(adminId)) {
                admins.add(adminId);
            }
        }
        return admins;
    }

    public void setNewPostCount(int newPostCount) {
        this.newPostCount = newPostCount;
    }

    public String getTagIds() {
        return tagIds;
    }

    /**
     * Rule IDs are stored as serialized text.
     */
    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public String getMutedUserIds() {
        return mutedUserIds;
    }

    /**
     * Muted user IDs are stored as serialized text.
     */
    public void setMutedUserIds(String mutedUserIds) {
        this.mutedUserIds = mutedUserIds;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean isPublic() {
        // True for any non-zero status, and for status 0 when the current user is in memberIds.
        return isFeatured() || getStatus() != 0;
    }

    public String readObjectId() {
        return this.objectId;
    }

    /* Getters named after the stored properties (see the @RealmField names above). */

    /** The circle's logo (logoURLString). */
    public String getLogoUrl() {
        return description;
    }

    /** The circle's intro text (intro). */
    public String getIntro() {
        return imageUrl;
    }

    /** The circle's language filter code (languageFilterCode). */
    public String getLanguageFilterCode() {
        return thumbnailUrl;
    }

    /** The predefined post hashtags (postHashtagsList). */
    public List<String> getPostHashtags() {
        return getRules();
    }

    /** The most members the circle may have (capacity). */
    public int getMaxMemberCount() {
        return newPostCount;
    }

    /** Whose join requests are approved at once (joinAutoApprovedLevel): 0 nobody, 1 starred friends, 2 friends, 3 friends of friends. */
    public int getJoinAutoApprovedLevel() {
        return postCount;
    }

    /** The circle's type (scope). */
    public int getCircleType() {
        return status;
    }

    /** Who may post (permittedPosterType): 0 members, 1 admins, 2 the owner. */
    public int getPermittedPosterType() {
        return pendingPostCount;
    }

    /** Whether posts to this and other circles at once are banned (multiCirclePostRule): 0 allowed. */
    public int getMultiCirclePostRule() {
        return unreadCount;
    }

    /** Whether the current user is among the admins (adminIdsList). */
    public boolean isCurrentUserAdmin() {
        // Unlike isPrivate, this compares whole entries of the split adminIds, so the id must
        // equal one entry.
        return getKeywords().contains(AppUser.getCurrentUserId());
    }
}
