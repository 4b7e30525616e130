/*
 * Local Realm record of one chat message, stored as LocalChatMessage and keyed by objectId, plus
 * the code that fills it from the server and renders it as text. fromParseObject copies a remote
 * message object into a found or newly created managed record, or into an unmanaged one when no
 * realm is given. The Map constructor builds an unmanaged record from raw field values. Both
 * derive the chat partner by the same rule as getPartnerId and turn awards into Gift records.
 * previewText and buildHighlightedText render the stored text as a chat-list preview or a search
 * result line, while markPendingAsFailed rewrites send status in its own transaction.
 */
package app.data.realm;

import androidx.core.content.res.ResourcesCompat;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.chat.invite.AppUser;
import app.chat.invite.ContentAwardObject;
import app.chat.message.ContactContent;
import app.chat.message.EmojiAttachment;
import app.chat.message.GroupAttachment;
import app.chat.message.ImageAttachment;
import app.chat.message.LinkAttachment;
import app.chat.message.PostAttachment;
import app.chat.message.VideoAttachment;
import app.helpers.AppUtils;
import app.realm.migration.DateFormatter;

import com.parse.ParseCloud;


import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmResults;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

@RealmClass(name = "LocalChatMessage")
public class ChatMessage extends RealmObject {

    /**
     * Server object id and primary key; fromParseObject uses it to find an existing record before
     * creating one.
     */
    @PrimaryKey

    public String objectId;

    /**
     * Records built by fromParseObject are always MESSAGE_SENT. markPendingAsFailed moves the
     * current user's pending records to MESSAGE_FAILED, and hasFailedMessage queries for failed
     * ones.
     */
    public int sendStatus;

    /**
     * Holds Chat.TYPE_PRIVATE or Chat.TYPE_GROUP; getPartnerId and the award conversion branch on
     * it.
     */
    public int type;
    public String senderId;
    public String senderDisplayName;
    public String receiverId;
    public String message;
    /**
     * Stored as searchableText. applyTitleTag fills it for link messages, and buildHighlightedText
     * prefers it over message when it is non-empty.
     */
    @RealmField(name = "searchableText")
    public String displayText;
    @RealmField(name = "isMediaMessage")
    public boolean mediaMessage;
    @RealmField(name = "isRecalled")
    public boolean recalled;
    /**
     * Mentioned user ids joined with ':' into one string; getMentionedUserList splits it back.
     */
    @RealmField(name = "mentionedUserIdsList")
    public String mentionedUserIds;
    /**
     * Gift records attached to the message; Y1, getAwards and getGifts all return this list.
     */
    public RealmList<Gift> awards;
    public boolean deprecated;

    public Date createdAt;
    public Date updatedAt;

    public ChatMessage() {
    }

    public static ChatMessage findByObjectId(Realm chatRealm, String objectId) {
        return (ChatMessage) chatRealm.where(ChatMessage.class).equalTo("objectId", objectId).findFirst();
    }

    /**
     * True when the sender has at least one other message to the same receiver with status
     * MESSAGE_FAILED. The message with messageId is excluded, so its own status never counts.
     */
    public static boolean hasFailedMessage(Realm realm, String receiverId, String messageId, String senderId) {
        RealmQuery<ChatMessage> query = realm.where(ChatMessage.class);
        query.equalTo("senderId", senderId);
        query.equalTo("receiverId", receiverId);
        query.equalTo("sendStatus", MESSAGE_FAILED);
        query.notEqualTo("objectId", messageId);

        return !query.findAll().isEmpty();
    }

    // Marks the current user's still-pending messages as failed and flags their chats
    public static void markPendingAsFailed() {
        // The id is read before the transaction for use inside the lambda. executeTransaction runs
        // the block synchronously and commits every change as one write.
        String senderId = AppUser.getCurrentUserId();
        VelvilioApp.instance.getRealm().executeTransaction(realm -> {
            RealmQuery<ChatMessage> query = realm.where(ChatMessage.class);
            query.equalTo("sendStatus", MESSAGE_PENDING);
            query.equalTo("senderId", senderId);

            RealmResults<ChatMessage> messageList = query.findAll();
            List<String> affectedChatIds = new ArrayList<>();
            // Each pending message becomes failed. Its chat is looked up once per partner id and
            // flagged archived only when ParseCloud.isManagedValid accepts it and it is not
            // archived yet. Example: three pending messages to "u7" cause a single chat lookup.
            for (ChatMessage message : messageList) {
                message.setSendStatus(MESSAGE_FAILED);

                String partnerId = message.getPartnerId();
                if (!affectedChatIds.contains(partnerId)) {
                    Chat associatedChat = Chat.findByChatId(realm, partnerId);
                    if (ParseCloud.isManagedValid(associatedChat) && !associatedChat.s1()) {
                        associatedChat.setArchived(true);
                    }

                    affectedChatIds.add(partnerId);
                }
            }
        });
    }

    /**
     * With a realm, this reuses the record with the remote object id or creates it, so a write
     * transaction must be open. With null, it returns an unmanaged copy that is never stored.
     * Every call sets MESSAGE_SENT.
     */
    public static ChatMessage fromParseObject(Realm messageRealm, app.chat.invite.ChatMessage message) {
        ChatMessage chatMessage;
        if (messageRealm != null) {
            chatMessage = findByObjectId(messageRealm, message.getObjectId());
            if (!ParseCloud.isManagedValid(chatMessage)) {
                chatMessage = messageRealm.createObject(ChatMessage.class, message.getObjectId());
            }
        } else {
            chatMessage = new ChatMessage();
            chatMessage.setObjectId(message.getObjectId());
        }

        chatMessage.setType(message.getType());
        chatMessage.setSendStatus(MESSAGE_SENT);
        chatMessage.setSenderId(message.getSenderId());
        chatMessage.setSenderDisplayName(message.getSenderDisplayName());
        chatMessage.setReceiverId(message.getReceiverId());
        chatMessage.setMessage(message.getMessage());

        // applyTitleTag reads the media flag and the message, so it must run after both are set.
        chatMessage.setMediaMessage(message.getBoolean("isMediaMessage"));
        chatMessage.applyTitleTag();

        chatMessage.setRecalled(message.isRecalled());

        // Mentions and awards are written only when the remote lists are non-empty, so a reused
        // record keeps its earlier values when they are empty.
        if (!message.getMentionedUserIds().isEmpty()) {
            chatMessage.setMentionedUserIds(TextUtils.join(":", message.getMentionedUserIds()));
        }

        List<Gift> validGifts;
        List<Object> rawGifts = message.getList("awards");
        if (rawGifts == null) rawGifts = new ArrayList<>();
        if (!rawGifts.isEmpty()) {

            // Same rule as getPartnerId: a group message, or one the current user sent, belongs to
            // the receiver's chat, and any other message belongs to the sender's. Example: a
            // private message from "u7" to the current user gives "u7".
            String chatPartnerId = (message.getType() == Chat.TYPE_GROUP
                    || message.getSenderId().equals(AppUser.getCurrentUserId())) ?
                    message.getReceiverId() : message.getSenderId();

            validGifts = new RealmList<>();
            List<Object> rawGifts2 = message.getList("awards");
            if (rawGifts2 == null) rawGifts2 = new ArrayList<>();
            // Only ContentAwardObject entries whose data is available become Gift records; all
            // other entries are skipped.
            for (Object object : rawGifts2) {
                if (object instanceof ContentAwardObject) {
                    ContentAwardObject parseObject = (ContentAwardObject) object;
                    if (parseObject.isDataAvailable()) {
                        Gift gift = Gift.fromRemoteGift(messageRealm, parseObject, chatPartnerId);
                        validGifts.add(gift);
                    }
                }
            }
            chatMessage.setAwards((RealmList<Gift>) validGifts);
        }

        chatMessage.setCreatedAt(message.getCreatedAt());
        chatMessage.setUpdatedAt(message.getUpdatedAt());

        return chatMessage;
    }

    /**
     * Send status values stored in sendStatus; the Map constructor falls back to 1, MESSAGE_SENT,
     * when no status is given.
     */
    public static final int MESSAGE_SENT = 1;
    public static final int MESSAGE_PENDING = 2;
    public static final int MESSAGE_FAILED = 3;

    /**
     * Builds an unmanaged message from raw values. Each key is applied only when it is present and
     * non-null. Values must have the types cast here (String, Integer, Boolean or List), or the
     * cast throws ClassCastException.
     */
    public ChatMessage(Map<String, Object> messageFields) {
        if (messageFields.containsKey("objectId") && messageFields.get("objectId") != null) {
            setObjectId((String) messageFields.get("objectId"));
        }

        if (messageFields.containsKey("type") && messageFields.get("type") != null) {
            // Remote type 0 maps to TYPE_PRIVATE, and any other value maps to TYPE_GROUP.
            int remoteMessageType = (int) messageFields.get("type");

            setType(remoteMessageType == 0 ? Chat.TYPE_PRIVATE : Chat.TYPE_GROUP);
        }

        // A present status passes through AppUtils.getPrivacyLevel; without one, the record counts
        // as sent (1).
        setSendStatus(messageFields.containsKey("messageSendStatus")
                && messageFields.get("messageSendStatus") != null
                ? AppUtils.getPrivacyLevel((int) messageFields.get("messageSendStatus")) : 1);

        // Falls back to an empty string, so the equals call in the awards step below always has a
        // sender to compare.
        if (messageFields.containsKey("senderId") && messageFields.get("senderId") != null) {
            setSenderId((String) messageFields.get("senderId"));
        } else {
            setSenderId("");
        }

        if (messageFields.containsKey("senderDisplayName") && messageFields.get("senderDisplayName") != null) {
            setSenderDisplayName((String) messageFields.get("senderDisplayName"));
        }

        if (messageFields.containsKey("receiverId") && messageFields.get("receiverId") != null) {
            setReceiverId((String) messageFields.get("receiverId"));
        }

        if (messageFields.containsKey("message") && messageFields.get("message") != null) {
            setMessage((String) messageFields.get("message"));
        }

        if (messageFields.containsKey("isMediaMessage") && messageFields.get("isMediaMessage") != null) {
            setMediaMessage((Boolean) messageFields.get("isMediaMessage"));
        }

        if (messageFields.containsKey("isRecalled") && messageFields.get("isRecalled") != null) {
            setRecalled((boolean) messageFields.get("isRecalled"));
        }

        if (messageFields.containsKey("mentionedUserIds") && messageFields.get("mentionedUserIds") != null) {
            // Reset to an empty string first, so a key that is present with an empty list is
            // stored as "" rather than left null.
            setMentionedUserIds("");

            List<String> mentionedUserIds = (List<String>) messageFields.get("mentionedUserIds");
            if (!CollectionUtils.isEmpty(mentionedUserIds)) {
                setMentionedUserIds(TextUtils.join(":", mentionedUserIds));
            }
        }

        if (messageFields.containsKey("awards") && messageFields.get("awards") != null) {
            // Computed only after type, sender and receiver are set, since it reads them through
            // W3, P2 and M1; it uses the same partner rule as getPartnerId.
            String relevantUserId = (W3() == Chat.TYPE_GROUP || P2().equals(AppUser.getCurrentUserId())) ? M1() : P2();

            RealmList<Gift> gifts = new RealmList<>();
            List<Map<String, Object>> remoteGifts = (List<Map<String, Object>>) messageFields.get("awards");
            for (Map<String, Object> remoteGift : remoteGifts) {
                Gift gift = new Gift(remoteGift, relevantUserId);
                gifts.add(gift);
            }
            setAwards(gifts);
        }

        if (messageFields.containsKey("createdAt") && messageFields.get("createdAt") != null) {
            try {
                // Dates arrive as ISO strings; one that fails to parse is skipped, and that field
                // stays null.
                setCreatedAt(DateFormatter.getIsoFormat().parse((String) messageFields.get("createdAt")));
            } catch (ParseException ignored) {
            }
        }

        if (messageFields.containsKey("updatedAt") && messageFields.get("updatedAt") != null) {
            try {
                setUpdatedAt(DateFormatter.getIsoFormat().parse((String) messageFields.get("updatedAt")));
            } catch (ParseException ignored) {
            }
        }

        if (messageFields.containsKey("deprecated") && messageFields.get("deprecated") != null) {
            setDeprecated((boolean) messageFields.get("deprecated"));
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: recalled; then a sender id found in
     * the chat id text of the user looked up by id; then plain text; then each markup kind.
     * chatName is passed to every localized string. id must name a user stored in realm.
     */
    public String previewText(String chatName, Realm realm, String id) {
        Resources resources = VelvilioApp.instance.getResources();
        if (r3()) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_RecalledParsed", chatName);
        }

        CachedUser cachedUser = CachedUser.findByObjectId(realm, id);
        if (cachedUser.getChatIdText().contains(P2())) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_BlockedParsed", chatName);
        }

        // Non-media messages and empty bodies show the raw message, or "" when the message is
        // null.
        if (!o3() || TextUtils.isEmpty(k())) {
            return k() != null ? k() : "";
        }

        if (ImageAttachment.isImageMarkup(k())) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_PictureParsed", chatName);
        } else if (VideoAttachment.isVideoMarkup(k())) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_VideoParsed", chatName);
        } else if (LinkAttachment.isLinkMarkup(k())) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_LinkParsed", chatName);
        } else if (ContactContent.CONTACT_PATTERN.matcher(k()).find()) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_SharedContactParsed", chatName);
        } else if (GroupAttachment.GROUP_MARKUP_PATTERN.matcher(k()).find()) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_SharedCircleParsed", chatName);
        } else if (PostAttachment.POST_PATTERN.matcher(k()).find()) {
            return AppUtils.getLocalizedString(resources, "_ChatMessage_SharedPostParsed", chatName);
        } else if (EmojiAttachment.isEmojiMarkup(k())) {
            // Emoji markup splits in two: tagged emoji use the followed-post text, and all other
            // emoji use the system-message text.
            String resourceKey = EmojiAttachment.isTaggedEmoji(k()) ?
                    "_ChatMessage_FollowedPostParsed" : "_ChatMessage_SystemMessageParsed";
            return AppUtils.getLocalizedString(resources, resourceKey, chatName);
        }

        // Media markup that matches none of the known kinds falls back to the unknown-content
        // text.
        return AppUtils.getLocalizedString(resources, "_ChatMessage_UnknownParsed", chatName);
    }

    /**
     * Example: a private message from the current user to "u7" gives "u7", and so does one from
     * "u7" to the current user; a group message gives the group's receiver id.
     */
    public String getPartnerId() {
        if (W3() == Chat.TYPE_GROUP || P2().equals(AppUser.getCurrentUserId())) {
            return M1();
        }
        return P2();
    }

    /**
     * Rewrites only media messages whose link markup holds both [ti] and [/ti]. The display text
     * becomes null for an internal host; the title when it is non-empty and differs from the URL's
     * host; the URL's title for a document file; and otherwise the title as it is. The link's
     * image URL is then cleared and the message re-serialized from the parsed link, so the stored
     * markup loses its image.
     */
    public void applyTitleTag() {
        if (!o3() || TextUtils.isEmpty(k())) return;
        if (!LinkAttachment.isLinkMarkup(k())) return;

        if (k().contains("[ti]") && k().contains("[/ti]")) {
            LinkAttachment linkAttachment = new LinkAttachment();
            linkAttachment.parseMarkup(k());
            if (linkAttachment.link == null) return;
            if (AppUtils.isInternalHost(linkAttachment.link.url)) {
                setDisplayText(null);
            } else if (!TextUtils.isEmpty(linkAttachment.link.title) && !AppUtils.getUrlHost(linkAttachment.link.url).equals(linkAttachment.link.title)) {
                setDisplayText(linkAttachment.link.title);
            } else if (AppUtils.isDocumentFile(linkAttachment.link.url)) {
                setDisplayText(AppUtils.getUrlTitle(linkAttachment.link.url));
            } else {
                setDisplayText(linkAttachment.link.title);
            }
            linkAttachment.link.setImageUrl((String) null);
            setMessage(linkAttachment.toMarkup());
        }
    }

    /**
     * Builds a line of bold sender name, a colon, and the message with every literal,
     * case-insensitive match of each space-separated query word colored. messageCutOff ends at the
     * earliest match start. When it is above 10, the text is shown from 7 characters before it,
     * after an ellipsis. Example: a first match at index 30 shows "…" followed by the text from
     * index 23.
     */
    public CharSequence buildHighlightedText(Resources resources, String queryText) {
        int boldTextColor;
        boldTextColor = ResourcesCompat.getColor(resources, R.color.DEEP_BLUE_COLOR_2E4C6A, null);

        app.model2.User senderProfile = AppUtils.findUserById(P2(), null);
        String senderTitle = AppUtils.getDisplayName(senderProfile, I2(), R.string._Someone);

        // displayText wins when non-empty, so link messages are matched against their title rather
        // than their markup.
        String rawMessageText = (!TextUtils.isEmpty(s3())) ? s3() : k();
        Spannable highlightedMessage = new SpannableString(rawMessageText);

        int messageCutOff = highlightedMessage.length() - 1;
        // Splitting on single spaces yields empty strings for repeated spaces, and the loop skips
        // those.
        String[] keywords = queryText.split(" ");
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) continue;

            // Pattern.quote makes regex characters in the query match literally.
            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(highlightedMessage);
            while (matcher.find()) {
                int startIndex = matcher.start(), endIndex = matcher.end();
                if (startIndex < messageCutOff) {
                    messageCutOff = startIndex;
                }
                highlightedMessage.setSpan(new ForegroundColorSpan(boldTextColor), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        if (messageCutOff > 10) {
            return TextUtils.concat(AppUtils.boldText(senderTitle), ": ", "…", highlightedMessage.subSequence(messageCutOff - 7, highlightedMessage.length()));
        } else {
            return TextUtils.concat(AppUtils.boldText(senderTitle), ": ", highlightedMessage);
        }
    }

    /**
     * I2, M1, P2 and W3 return senderDisplayName, receiverId, senderId and type; the partner rule,
     * previewText and buildHighlightedText read these fields through them.
     */
    public String I2() {
        return senderDisplayName;
    }

    public String M1() {
        return receiverId;
    }

    public String P2() {
        return senderId;
    }

    public int W3() {
        return type;
    }

    public RealmList Y1() {
        return awards;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setAwards(RealmList<Gift> awards) {
        this.awards = awards;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public Date b() {
        return createdAt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setMediaMessage(boolean mediaMessage) {
        this.mediaMessage = mediaMessage;
    }

    public String c() {
        return objectId;
    }

    public void setRecalled(boolean recalled) {
        this.recalled = recalled;
    }

    public Date d() {
        return updatedAt;
    }

    public void setMentionedUserIds(String mentionedUserIds) {
        this.mentionedUserIds = mentionedUserIds;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public int g4() {
        return sendStatus;
    }

    public boolean i2() {
        return deprecated;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String k() {
        return message;
    }

    public String n2() {
        return mentionedUserIds;
    }

    public boolean o3() {
        return mediaMessage;
    }

    public boolean r3() {
        return recalled;
    }

    public String s3() {
        return displayText;
    }

    public int getType() {
        return type;
    }

    /** Same value as getType(): TYPE_PRIVATE or TYPE_GROUP. */
    public int getChatType() {
        return type;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    /** A post chat's messages are sent to the post, so its id is the receiver id. */
    public String getPostId() {
        return receiverId;
    }

    /** The id of the chat the message belongs to, see getPartnerId(). */
    public String getChatId() {
        return getPartnerId();
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getMessage() {
        return message;
    }

    public String getDisplayText() {
        return displayText;
    }

    public boolean isMediaMessage() {
        return mediaMessage;
    }

    public boolean isRecalled() {
        return recalled;
    }

    /** The ':'-joined ids of the mentioned users, see getMentionedUserList(). */
    public String getMentionedUserIds() {
        return mentionedUserIds;
    }

    /**
     * Splits the ':'-joined ids and drops empty pieces. Example: "a::b" gives [a, b], and null or
     * "" gives an empty list.
     */
    public List<String> getMentionedUserList() {
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(mentionedUserIds)) {
            for (String id : mentionedUserIds.split(":")) {
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public String getPreviewText(String chatName, Realm realm, String id) {
        return previewText(chatName, realm, id);
    }

    /** One of MESSAGE_SENT, MESSAGE_PENDING or MESSAGE_FAILED. */
    public int getSendStatus() {
        return sendStatus;
    }

    public RealmList<Gift> getAwards() {
        return awards;
    }

    /** Same list as getAwards(): the awards given to the message. */
    public RealmList<Gift> getGifts() {
        return awards;
    }
}
