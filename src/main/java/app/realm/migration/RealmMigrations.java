/*
 * Upgrades a stored Realm database from an older schema version by editing its dynamic schema one
 * version step at a time. Each block matches exactly one version, applies that step's class and
 * field changes, then increments oldVersion so the blocks after it also run, and a database at any
 * listed version passes through every later step in order. All steps edit one shared RealmSchema,
 * so each step sees the changes made before it, and some fields added in one step are removed
 * again in a later one. equals and hashCode make instances interchangeable when compared.
 */
package app.realm.migration;

import app.data.realm.CachedUser;
import app.data.realm.LocalPost;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmQuery;
import io.realm.RealmSchema;

import java.util.Date;

public final class RealmMigrations implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Fetched once and reused, so a later step can look up classes such as LocalPost or
        // LocalContentAward that an earlier step created or reshaped.
        RealmSchema schema = realm.getSchema();
        // The steps are plain ifs rather than else-if so that they chain: a database at version 24
        // runs step 24, becomes 25, runs step 25, becomes 26, then runs step 26.
        if (oldVersion == 1) {
            // Posts that link to a circle are deleted before the schema change, because the query
            // path circle.objectId needs the circle field that is removed just below; the old link
            // is not copied into the new list.
            RealmQuery<DynamicRealmObject> postQuery = realm.where("LocalPost");
            postQuery.isNotNull("circle.objectId");
            postQuery.findAll().deleteAllFromRealm();

            RealmObjectSchema postSchema = schema.get("LocalPost");
            postSchema.removeField("circle");
            // The single circle link becomes a list of LocalCircle links plus a list of id
            // strings, and both start empty on the posts that remain.
            postSchema.addRealmListField("circles", schema.get("LocalCircle"));
            postSchema.addRealmListField("circleIdsList", String.class);

            RealmObjectSchema circleSchema = schema.get("LocalCircle");
            // circleRole exists only from this step until step 8 removes it again.
            circleSchema.addField("circleRole", String.class);
            ++oldVersion;
        }
        if (oldVersion == 2) {
            RealmObjectSchema fetchRecordSchema = schema.get("LocalDataFetchRecord");
            // Removing the field drops its stored values, so the two Date fields that replace it
            // start null on every existing record.
            fetchRecordSchema.removeField("lastChatMessagesFetchedAt");
            fetchRecordSchema.addField("latestPostChatMessageUpdatedAt", Date.class);
            fetchRecordSchema.addField("latestRegularChatMessageUpdatedAt", Date.class);

            // taskId is the String primary key of the new class, so each task id can appear only
            // once.
            RealmObjectSchema fetchTaskSchema = schema.create("LocalChatMessagesFetchTask");
            fetchTaskSchema.addField("taskId", String.class, FieldAttribute.PRIMARY_KEY);
            fetchTaskSchema.addField("chatType", int.class);
            fetchTaskSchema.addField("fetchFromDate", Date.class);
            fetchTaskSchema.addField("fetchToDate", Date.class);
            ++oldVersion;
        }
        if (oldVersion == 3) {
            RealmObjectSchema circleSchema = schema.get("LocalCircle");
            // The new int field reads 0 on existing circles and the String field reads null.
            circleSchema.addField("permittedPosterType", int.class);
            circleSchema.addField("languageFilterCode", String.class);
            ++oldVersion;
        }
        if (oldVersion == 4) {
            RealmObjectSchema userSchema = schema.get("LocalUser");
            userSchema.addField("weChatUnionId", String.class);
            ++oldVersion;
        }
        if (oldVersion == 5) {
            RealmObjectSchema circleSchema = schema.get("LocalCircle");
            // multiCirclePostRule reads 0 on existing circles and curatedAt is null on existing
            // posts.
            circleSchema.addField("multiCirclePostRule", int.class);
            RealmObjectSchema postSchema = schema.get("LocalPost");
            postSchema.addField("curatedAt", Date.class);
            ++oldVersion;
        }
        if (oldVersion == 6) {
            RealmObjectSchema postSchema = schema.get("LocalPost");
            // isInPrivateCircleOnly reads false on existing posts and is dropped again at step 22.
            postSchema.addField("isInPrivateCircleOnly", boolean.class);
            RealmObjectSchema fetchRecordSchema = schema.get("LocalDataFetchRecord");
            fetchRecordSchema.addField("latestFriendUpdatedAt", Date.class);
            fetchRecordSchema.addField("latestJoinedOrFollowedCircleUpdatedAt", Date.class);
            // joinedCircleIdsList is a single String field, not a Realm list like circleIdsList
            // from step 1.
            fetchRecordSchema.addField("joinedCircleIdsList", String.class);
            ++oldVersion;
        }
        if (oldVersion == 7) {
            // LocalUserTips is keyed by userId, giving one record per user; objectId is an
            // ordinary field here, and dataAvailable is removed again at step 9.
            RealmObjectSchema userTipsSchema = schema.create("LocalUserTips");
            userTipsSchema.addField("userId", String.class, FieldAttribute.PRIMARY_KEY);
            userTipsSchema.addField("objectId", String.class);
            userTipsSchema.addField("androidTipsList", String.class);
            userTipsSchema.addField("iOSTipsList", String.class);
            userTipsSchema.addField("createdAt", Date.class);
            userTipsSchema.addField("updatedAt", Date.class);
            userTipsSchema.addField("dataAvailable", boolean.class);

            ++oldVersion;
        }
        if (oldVersion == 8) {
            RealmObjectSchema chatMessageSchema = schema.get("LocalChatMessage");
            // isSenderNonMember lives from here until step 22, while circleRole from step 1 is
            // dropped now together with its data.
            chatMessageSchema.addField("isSenderNonMember", boolean.class);
            RealmObjectSchema circleSchema = schema.get("LocalCircle");
            circleSchema.removeField("circleRole");

            ++oldVersion;
        }
        if (oldVersion == 9) {
            RealmObjectSchema userSchema = schema.get("LocalUser");
            userSchema.addField("footprintsDisplayOption", int.class);
            RealmObjectSchema tipsSchema = schema.get("LocalUserTips");
            tipsSchema.removeField("dataAvailable");

            // LocalFootprint keeps both a postId string and a post link to LocalPost, with
            // objectId as its primary key.
            RealmObjectSchema footprintSchema = schema.create("LocalFootprint");
            footprintSchema.addField("objectId", String.class, FieldAttribute.PRIMARY_KEY);
            footprintSchema.addField("userId", String.class);
            footprintSchema.addField("refreshedAt", Date.class);
            footprintSchema.addField("postId", String.class);
            footprintSchema.addRealmObjectField("post", schema.get("LocalPost"));
            footprintSchema.addField("joinedAt", Date.class);
            footprintSchema.addField("followed", boolean.class);
            footprintSchema.addField("voted", boolean.class);
            footprintSchema.addField("numberOfChatMessages", int.class);
            footprintSchema.addField("hidden", boolean.class);
            footprintSchema.addField("createdAt", Date.class);
            footprintSchema.addField("updatedAt", Date.class);

            ++oldVersion;
        }
        if (oldVersion == 10) {
            // renameField keeps each draft's stored value under the new name, whereas removing and
            // re-adding the field would lose it.
            schema.get("LocalPostDraft").renameField("circleId", "circleIdsList");
            ++oldVersion;
        }
        if (oldVersion == 11) {
            schema.get("LocalPostDraft").addField("shareToWeChat", boolean.class);
            ++oldVersion;
        }
        if (oldVersion == 12) {
            schema.get("LocalPost").addField("outboundSharingRecord", int.class);
            ++oldVersion;
        }
        if (oldVersion == 13) {
            // The friend and join-circle request classes share one layout except that the target
            // is recipientId here and circleId in the second; both link the requester to a
            // LocalUser.
            RealmObjectSchema requestSchema = schema.create("LocalFriendRequest");
            requestSchema.addField("objectId", String.class, FieldAttribute.PRIMARY_KEY);
            requestSchema.addRealmObjectField("requester", schema.get("LocalUser"));
            requestSchema.addField("recipientId", String.class);
            requestSchema.addField("message", String.class);
            requestSchema.addField("source", int.class);
            requestSchema.addField("sourceId", String.class);
            requestSchema.addField("accepted", boolean.class);
            requestSchema.addField("expired", boolean.class);
            requestSchema.addField("read", boolean.class);
            requestSchema.addField("createdAt", Date.class);
            requestSchema.addField("updatedAt", Date.class);

            RealmObjectSchema requestSchema2 = schema.create("LocalJoinCircleRequest");
            requestSchema2.addField("objectId", String.class, FieldAttribute.PRIMARY_KEY);
            requestSchema2.addRealmObjectField("requester", schema.get("LocalUser"));
            requestSchema2.addField("circleId", String.class);
            requestSchema2.addField("message", String.class);
            requestSchema2.addField("source", int.class);
            requestSchema2.addField("sourceId", String.class);
            requestSchema2.addField("accepted", boolean.class);
            requestSchema2.addField("expired", boolean.class);
            requestSchema2.addField("read", boolean.class);
            requestSchema2.addField("createdAt", Date.class);
            requestSchema2.addField("updatedAt", Date.class);

            ++oldVersion;
        }
        if (oldVersion == 14) {
            // schema.remove drops the whole class together with all its stored objects.
            schema.remove("LocalUnreadJoinCircleRequestCount");
            ++oldVersion;
        }
        if (oldVersion == 15) {
            schema.get("LocalCircle").addField("systemTagsList", String.class);
            schema.get("LocalUser").addField("systemTagsList", String.class);
            ++oldVersion;
        }
        if (oldVersion == 16) {
            schema.get("LocalUser").addField("blockedByUserIdsList", String.class);
            ++oldVersion;
        }
        if (oldVersion == 17) {
            schema.get("LocalChatMessage").addField("searchableText", String.class);
            ++oldVersion;
        }
        if (oldVersion == 18) {
            // Thirteen String fields are added to LocalPostDraft one call at a time, and each
            // starts null on existing drafts.
            schema.get("LocalPostDraft").addField("videoPath", String.class);
            schema.get("LocalPostDraft").addField("videoURLString", String.class);
            schema.get("LocalPostDraft").addField("videoThumbnailURLString", String.class);
            schema.get("LocalPostDraft").addField("imagePathsList", String.class);
            schema.get("LocalPostDraft").addField("link1ThumbnailPath", String.class);
            schema.get("LocalPostDraft").addField("link1Title", String.class);
            schema.get("LocalPostDraft").addField("link1URLString", String.class);
            schema.get("LocalPostDraft").addField("link2ThumbnailPath", String.class);
            schema.get("LocalPostDraft").addField("link2Title", String.class);
            schema.get("LocalPostDraft").addField("link2URLString", String.class);
            schema.get("LocalPostDraft").addField("link3ThumbnailPath", String.class);
            schema.get("LocalPostDraft").addField("link3Title", String.class);
            schema.get("LocalPostDraft").addField("link3URLString", String.class);
            ++oldVersion;
        }
        if (oldVersion == 19) {
            // Both flags read false on existing chat records.
            schema.get("LocalChatRecord").addField("chatMessageFailedToSend", boolean.class);
            schema.get("LocalChatRecord").addField("sticky", boolean.class);
            ++oldVersion;
        }
        if (oldVersion == 20) {
            schema.get("LocalDataFetchRecord").addField("latestPostCreatedAt", Date.class);
            ++oldVersion;
        }
        if (oldVersion == 21) {
            // Both int fields read 0 on existing circles.
            schema.get("LocalCircle").addField("scope", int.class);
            schema.get("LocalCircle").addField("joinAutoApprovedLevel", int.class);
            ++oldVersion;
        }
        if (oldVersion == 22) {
            // Remove followed circle ids list
            schema.get("LocalUser").removeField("followedCircleIdsList");

            // LocalUser friendship fields
            schema.get("LocalUser").addField("friendshipDistance", int.class);
            schema.get("LocalUser").addField("mutualFriendIdsList", String.class);
            schema.get("LocalUser").addField("fetchedAt", Date.class);

            // Remove LocalCircle fields
            schema.get("LocalCircle").removeField("circleType");
            // These circle fields are removed along with their data; numberOfMembers is new,
            // starts at 0 and is not filled from the removed numberOfFollowers.
            schema.get("LocalCircle").removeField("numberOfFollowers");
            schema.get("LocalCircle").removeField("canNonAdminAddMember");
            schema.get("LocalCircle").removeField("canRequestToJoin");
            schema.get("LocalCircle").addField("numberOfMembers", int.class);

            // Remove LocalPost field
            schema.get("LocalPost").removeField("isInPrivateCircleOnly");

            // Remove LocalChatMessage field
            schema.get("LocalChatMessage").removeField("isSenderNonMember");

            // Add field to LocalJoinCircleRequest
            schema.get("LocalJoinCircleRequest").addField("autoApproved", boolean.class);

            // Change fetch records
            schema.get("LocalDataFetchRecord").removeField("latestJoinedOrFollowedCircleUpdatedAt");
            // The removal above discards the combined timestamp first, so this joined-only
            // timestamp starts null on the existing record.
            schema.get("LocalDataFetchRecord").addField("latestJoinedCircleUpdatedAt", Date.class);

            ++oldVersion;
        }
        if (oldVersion == 23) {
            // LocalUser
            schema.get("LocalUser").addField("appleUserId", String.class);

            // connectivenessScore is a double and reads 0.0 on existing circles.
            schema.get("LocalCircle").addField("connectivenessScore", double.class);

            ++oldVersion;
        }
        if (oldVersion == 24) {
            // LocalPostDraft
            schema.get("LocalPostDraft").addField("invitedUserIdsList", String.class);
            schema.get("LocalPostDraft").addField("newsId", String.class);
            schema.get("LocalPostDraft").addField("selectedWhereToPost", boolean.class);
            // LocalPost
            schema.get("LocalPost").addField("newsId", String.class);

            ++oldVersion;
        }
        if (oldVersion == 25) {
            // LocalPost
            schema.get("LocalPost").addField("newsSourceName", String.class);
            ++oldVersion;
        }
        if (oldVersion == 26) {
            // Content awards, indexed by chat and giver, linked from chat messages
            RealmObjectSchema contentAwardSchema = schema.create("LocalContentAward");
            // objectId is the primary key, while chatId and giverId get the plain indexes added
            // below.
            contentAwardSchema.addField("objectId", String.class, FieldAttribute.PRIMARY_KEY);
            contentAwardSchema.addField("chatId", String.class);
            contentAwardSchema.addField("giverId", String.class);
            contentAwardSchema.addField("recipientId", String.class);
            contentAwardSchema.addField("chatMessageId", String.class);
            contentAwardSchema.addField("createdAt", Date.class);
            contentAwardSchema.addField("updatedAt", Date.class);
            contentAwardSchema.addIndex("chatId");
            contentAwardSchema.addIndex("giverId");

            // The awards list can only be added after LocalContentAward exists, which is why it
            // follows the create call above.
            schema.get("LocalChatMessage").addRealmListField("awards", schema.get("LocalContentAward"));
        }
    }


    @Override
    public boolean equals(Object o) {
        // Any RealmMigration, not only an instance of this class, counts as equal to this one.
        return o == this || o instanceof RealmMigration;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so objects that equals treats as equal also
        // hash alike.
        return RealmMigration.class.hashCode();
    }
}
