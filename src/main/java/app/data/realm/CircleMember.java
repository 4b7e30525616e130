/*
 * Keeps a remote Footprint as a Realm row of the LocalFootprint table. Each row is keyed by the
 * footprint's objectId and linked to a stored LocalPost when one exists. syncFromParse upserts a
 * batch of footprints inside the caller's write transaction, and deleteForUser removes a user's
 * rows that are not in a list of ids to keep. closeAndSucceed and closeAndFail end an async write
 * by closing the Realm and then completing a Bolts task. The rest are field accessors, several of
 * which read one field under two names.
 */
package app.data.realm;

import android.text.TextUtils;

import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import app.outline.ToStringHelper;


import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmQuery;

import app.helpers.AppUtils;
import app.chat.invite.Footprint;

import java.util.Date;
import java.util.List;

@RealmClass(name = "LocalFootprint")
public class CircleMember extends RealmObject {
    /**
     * Primary key taken from the footprint's objectId; createObject in syncFromParse sets it once.
     */
    @PrimaryKey
    public String objectId;

    public String userId;

    /**
     * Stored in the postId column; getPostId and h both read it.
     */
    @RealmField(name = "postId")

    public String chatId;
    /**
     * Column post; stays null until syncFromParse finds a LocalPost with the footprint's post id.
     */
    @RealmField(name = "post")
    public LocalPost chat;

    public Date refreshedAt;
    public Date joinedAt;
    public boolean followed;
    public boolean voted;
    public int numberOfChatMessages;

    public boolean hidden;

    public Date createdAt;
    public Date updatedAt;

    public CircleMember() {
    }

    public static CircleMember findByObjectId(Realm realm, String objectId) {
        return (CircleMember) ToStringHelper.findFirst(realm, realm, CircleMember.class, "objectId", objectId);
    }

    /**
     * Deletes the rows of userId whose objectId is not in excludedIds; an empty list deletes all
     * of that user's rows. Example: the user has A, B and C and excludedIds is [B], so A and C are
     * deleted. Needs an open write transaction on realm.
     */
    public static void deleteForUser(String userId, List<String> excludedIds, Realm realm) {
        RealmQuery<CircleMember> query = realm.where(CircleMember.class);
        query.equalTo("userId", userId);
        if (!excludedIds.isEmpty()) {
            query.not();
            query.in("objectId", excludedIds.toArray(new String[0]));
        }
        query.findAll().deleteAllFromRealm();
    }

    /**
     * For each footprint with a non-empty post id, finds its row or creates one keyed by the
     * footprint's objectId. Fields are copied only if the footprint's data is fetched; otherwise a
     * new row keeps just its key.
     */
    public static void syncFromParse(List<Footprint> footprints, Realm realm) {
        for (Footprint footprint : footprints) {
            if (TextUtils.isEmpty(footprint.getPostId())) {
                continue;
            }

            CircleMember circleMember = CircleMember.findByObjectId(realm, footprint.getObjectId());
            if (!ParseCloud.isManagedValid(circleMember)) {
                circleMember = realm.createObject(CircleMember.class, footprint.getObjectId());
            }

            if (footprint.isDataAvailable()) {
                circleMember.setUserId(footprint.getString("userId"));
                circleMember.setRefreshedAt(footprint.getDate("refreshedAt"));

                if (!TextUtils.isEmpty(footprint.getPostId())) {
                    // The post link is looked up only while the current one is not valid, so a row
                    // that is already linked keeps its post. chatId is still updated when the
                    // LocalPost lookup finds nothing.
                    if (!AppUtils.isValidObject(circleMember.t())) {
                        circleMember.setChatId(footprint.getPostId());

                        LocalPost chat = LocalPost.findById(realm, footprint.getPostId());
                        if (AppUtils.isValidObject(chat)) {
                            circleMember.setChat(chat);
                        }
                    }

                    circleMember.setJoinedAt(footprint.getDate("joinedAt"));
                    circleMember.setFollowed(footprint.getBoolean("followed"));
                    circleMember.setVoted(footprint.getBoolean("voted"));
                    circleMember.setNumberOfChatMessages(footprint.getInt("numberOfChatMessages"));
                    circleMember.setHidden(footprint.getBoolean("hidden"));
                }

                circleMember.setCreatedAt(footprint.getCreatedAt());
                circleMember.setUpdatedAt(footprint.getUpdatedAt());
            }
        }
    }

    /**
     * Closes realm first, then completes the task with a null result. closeAndFail does the same
     * but fails the task with error wrapped in an Exception.
     */
    public static void closeAndSucceed(Realm realm, TaskCompletionSource<Void> taskCompletionSource) {
        realm.close();
        taskCompletionSource.setResult(null);
    }

    public static void closeAndFail(Realm realm, TaskCompletionSource<Void> taskCompletionSource, Throwable error) {
        realm.close();
        taskCompletionSource.setError(new Exception(error));
    }

    /**
     * Short-named getters: Y2 message count, Z2 followed, a2 hidden, b createdAt, c objectId, d
     * updatedAt, e userId, h chatId, m3 joinedAt, t the linked post, v3 voted, x1 refreshedAt.
     */
    public int Y2() {
        return numberOfChatMessages;
    }

    public boolean Z2() {
        return followed;
    }

    /**
     * Setters write the field directly; on a managed row they need an open write transaction.
     */
    public void setNumberOfChatMessages(int numberOfChatMessages) {
        this.numberOfChatMessages = numberOfChatMessages;
    }

    public void setChat(LocalPost chat) {
        this.chat = chat;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean a2() {
        return hidden;
    }

    public Date b() {
        return createdAt;
    }

    public void setJoinedAt(Date joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String c() {
        return objectId;
    }

    public void setRefreshedAt(Date refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public Date d() {
        return updatedAt;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String e() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String h() {
        return chatId;
    }

    public Date m3() {
        return joinedAt;
    }

    public LocalPost t() {
        return chat;
    }

    public boolean v3() {
        return voted;
    }

    public Date x1() {
        return refreshedAt;
    }

    // Plain accessors of the stored fields. postId and post are the footprint's post id and post.

    public String getObjectId() {
        return objectId;
    }

    public String getPostId() {
        return chatId;
    }

    public LocalPost getPost() {
        return chat;
    }

    /** The video URL of the footprint's post, or null while the post isn't stored. */
    public String getContentUrl() {
        return chat != null ? chat.getVideoUrl() : null;
    }

    public LocalPost getChat() {
        return chat;
    }

    /** How many chat messages the user sent in the post's chat ("numberOfChatMessages"). */
    public int getParticipantCount() {
        return numberOfChatMessages;
    }

    /** The footprint is dated by its latest refresh ("refreshedAt"). */
    public Date getSortDate() {
        return refreshedAt;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isVoted() {
        return voted;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
