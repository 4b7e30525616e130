/*
 * Realm record for a content award, keyed by objectId, that ties a user id to a giver, a recipient
 * and a chat message id, with created and updated dates. It can be filled in three ways.
 * fromRemoteGift copies a ContentAwardObject into an existing or new managed row, or into an
 * unmanaged object when no realm is given. The map constructor reads the same keys from a
 * dictionary, and the PostSnapshot constructor maps snapshot fields onto these fields.
 */
package app.data.realm;

import com.parse.ParseCloud;

import app.chat.invite.ContentAwardObject;
import app.chat.message.PostSnapshot;
import app.realm.migration.DateFormatter;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

@RealmClass(name = "LocalContentAward")
public class Gift extends RealmObject {
    @PrimaryKey
    public String objectId;
    /**
     * Stored under the column chatId; fromRemoteGift and the map constructor fill it from uid.
     */
    @RealmField(name = "chatId")
    public String userId;
    public String giverId;
    public String recipientId;
    public String chatMessageId;

    public Date createdAt;
    public Date updatedAt;

    public Gift() {
    }

    //-------------------- Model Methods Start --------------------

    public static Gift fromRemoteGift(final Realm realm, ContentAwardObject userGift, final String uid) {
        Gift gift = null;

        // A realm means a managed upsert by objectId, and createObject is only allowed inside a
        // write transaction.
        if (realm != null) { // realm saving
            RealmQuery<Gift> query = realm.where(Gift.class);
            query.equalTo("objectId", userGift.getObjectId());
            gift = query.findFirst();
            if (!ParseCloud.isManagedValid(gift)) {
                gift = realm.createObject(Gift.class, userGift.getObjectId());
            }
        } else { // unmanaged copy
            gift = new Gift();
            gift.setObjectId(userGift.getObjectId());
        }

        // Every field is set on each call, including on an existing row, to the values getString
        // returns.
        gift.setUserId(uid);
        gift.setGiverId(userGift.getString("giverId"));
        gift.setRecipientId(userGift.getString("recipientId"));
        gift.setChatMessageId(userGift.getString("chatMessageId"));

        gift.setCreatedAt(userGift.getCreatedAt());
        gift.setUpdatedAt(userGift.getUpdatedAt());
        return gift;
    }

    /**
     * Builds an unmanaged object. uid is always set, while keys that are absent or map to null
     * leave their field unset, so objectId can stay null. Values are cast to String, and date
     * strings are parsed with DateFormatter.getIsoFormat; a ParseException is swallowed and leaves
     * that date null.
     */
    public Gift(Map<String, Object> dictionary, String uid) {
        if (dictionary.containsKey("objectId") && dictionary.get("objectId") != null) {
            setObjectId((String) dictionary.get("objectId"));
        }
        setUserId(uid);

        if (dictionary.containsKey("giverId") && dictionary.get("giverId") != null) {
            setGiverId((String) dictionary.get("giverId"));
        }

        if (dictionary.containsKey("recipientId") && dictionary.get("recipientId") != null) {
            setRecipientId((String) dictionary.get("recipientId"));
        }

        if (dictionary.containsKey("chatMessageId") && dictionary.get("chatMessageId") != null) {
            setChatMessageId((String) dictionary.get("chatMessageId"));
        }

        if (dictionary.containsKey("createdAt") && dictionary.get("createdAt") != null) {
            try {
                setCreatedAt(DateFormatter.getIsoFormat().parse((String) dictionary.get("createdAt")));
            } catch (ParseException ignore) {
            }
        }

        if (dictionary.containsKey("updatedAt") && dictionary.get("updatedAt") != null) {
            try {
                setUpdatedAt(DateFormatter.getIsoFormat().parse((String) dictionary.get("updatedAt")));
            } catch (ParseException ignore) {
            }
        }
    }

    /**
     * Unmanaged object whose fields come from the snapshot: id to objectId, content to userId,
     * name to giverId, url to recipientId and summary to chatMessageId.
     */
    public Gift(PostSnapshot giftSnapshot) {
        setObjectId(giftSnapshot.id);
        setUserId(giftSnapshot.content);
        setGiverId(giftSnapshot.name);
        setRecipientId(giftSnapshot.url);
        setChatMessageId(giftSnapshot.summary);

        setCreatedAt(giftSnapshot.createdDate);
        setUpdatedAt(giftSnapshot.updatedDate);
    }

    //-------------------- Model Methods End --------------------

    // getters and setters

    public String getChatMessageId() {
        return chatMessageId;
    }

    public void setChatMessageId(String chatMessageId) {
        this.chatMessageId = chatMessageId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getGiverId() {
        return giverId;
    }

    public void setGiverId(String giverId) {
        this.giverId = giverId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
