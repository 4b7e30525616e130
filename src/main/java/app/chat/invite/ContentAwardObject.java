/*
 * Tracks the current user's content-award allowance in static fields and spends it on chat
 * messages through Parse cloud functions. giveAward lowers availableCount at once and calls
 * giveAwardToChatMessage. onGiveAwardResult then either records the returned award on the local
 * Realm chat message and resolves the task, or restores the count and fails the task. ensureLoaded
 * answers from the static state while it is loaded and refreshDate lies ahead; otherwise it calls
 * getContentAwardData, and onAwardDataResult copies that reply into the fields. Every award result
 * ends by forcing such a refetch.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import bolts.Task;
import bolts.TaskCompletionSource;
import app.outline.ToStringHelper;
import io.realm.Realm;

import app.data.realm.Chat;
import app.data.realm.ChatMessage;
import app.data.realm.Gift;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.common.ParseError;

@ParseClassName("ContentAward")
public class ContentAwardObject extends ParseObject {
    /**
     * Shared by all callers. Only a successful onAwardDataResult sets it, and onGiveAwardResult
     * toggles it around its refetch.
     */
    public static boolean loaded = false;
    public static int availableCount = 0;
    public static int maxCount = 0;
    public static Date refreshDate;
    public static long refreshInterval = 0;

    public static Task<ContentAwardObject> giveAward(String chatMessageId, String chatId) {
        TaskCompletionSource chatCallback = new TaskCompletionSource<>();
        String currentUserId = AppUser.getCurrentUserId();
        // Spent before the server answers so the count drops at once; the error branch of
        // onGiveAwardResult adds it back, so 3 becomes 2 and returns to 3 on failure.
        availableCount--;
        ParseCloud.callFunctionInBackground("giveAwardToChatMessage", ToStringHelper.mapOf("chatMessageId", chatMessageId), new MapResultCallback(currentUserId, chatId, chatMessageId, chatCallback));
        return chatCallback.getTask();
    }

    public static void onGiveAwardResult(String userId, String chatId, String chatMessageId, TaskCompletionSource chatCallback, Map result, ParseException e) {
        if (e == null) {
            ContentAwardObject contentAward = (ContentAwardObject) result.get("contentAward");
            Realm realm = ParseCloud.getRealm(userId);
            // Attach the award to the local copy of the chat message
            Realm.Transaction transaction = transactionRealm -> {
                Chat chat = Chat.findByChatId(transactionRealm, chatId);
                ChatMessage chatMessage = ChatMessage.findByObjectId(transactionRealm, chatMessageId);
                if (ParseCloud.isManagedValid(chat) && ParseCloud.isManagedValid(chatMessage)) {
                    Gift gift = Gift.fromRemoteGift(transactionRealm, contentAward, chatId);
                    chatMessage.getGifts().add(gift);
                }
            };
            // The task resolves below without waiting for this write, and the Realm is closed on
            // both the success and the error callback.
            realm.executeTransactionAsync(transaction, () -> realm.close(), error -> realm.close());
            chatCallback.setResult(contentAward);
        } else {
            availableCount++;
            chatCallback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
        // Force a refetch of the award data, then restore the previous loaded flag
        boolean wasLoaded = loaded;
        // Clearing the flag makes ensureLoaded skip its cached path and start a fetch. The old
        // value is put back straight away, before that fetch answers.
        loaded = false;
        ensureLoaded();
        loaded = wasLoaded;
    }

    public static Task<Void> ensureLoaded() {
        TaskCompletionSource chatCallback = new TaskCompletionSource<>();
        // Example: when loaded with refreshDate an hour ahead, this returns a finished task. A
        // null or past refreshDate always fetches.
        if (loaded && refreshDate != null && refreshDate.after(new Date())) {
            chatCallback.setResult((Object) null);
            return chatCallback.getTask();
        }
        String currentUserId = AppUser.getCurrentUserId();
        ParseCloud.callFunctionInBackground("getContentAwardData", new HashMap(), (FunctionCallback<Map>) (result, e) -> onAwardDataResult(chatCallback, currentUserId, result, e));
        return chatCallback.getTask();
    }

    public static void onAwardDataResult(TaskCompletionSource chatCallback, String userId, Map result, ParseException e) {
        if (e == null) {
            loaded = true;
            Object value = result.get("availableNumberOfContentAwards");
            availableCount = value != null ? ((Integer) value).intValue() : 0;
            value = result.get("maxNumberOfContentAwards");
            maxCount = value != null ? ((Integer) value).intValue() : 0;
            refreshDate = (Date) result.get("refreshAt");
            value = result.get("refreshInterval");
            refreshInterval = value != null ? (long) ((Integer) value).intValue() : 0L;
            chatCallback.setResult((Object) null);
            return;
        }
        chatCallback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
    }

    public ContentAwardObject() {
        super("_Automatic");
    }
}
