package app.chat.invite;

import app.core.main.data.parse.Post;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import app.push.handlers.RealtimeManager;
import app.chat.message.EmojiAttachment;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import app.data.realm.SyncCursor;
import app.data.realm.UserCircles;

import bolts.Task;
import bolts.TaskCompletionSource;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import io.realm.RealmQuery;

import app.model2.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

@ParseClassName("KCChatMessage")
public class ChatMessage extends ParseObject {
    public ChatMessage() {
        super("_Automatic");
    }

    public String getSenderId() {
        return getString("senderId");
    }

    public String getReceiverId() {
        return getString("receiverId");
    }

    public String getSenderDisplayName() {
        return getString("senderDisplayName");
    }

    public String getMessage() {
        return getString("message");
    }

    public List<String> getMentionedUserIds() {
        List<String> ids = getList("mentionedUserIds");
        return (ids == null) ? new ArrayList<>() : ids;
    }

    public int getType() {
        return (getInt("type") == 0) ? 0 : 1;
    }

    public boolean isRecalled() {
        return getBoolean("isRecalled");
    }

    public static void fetchMissingChatMessages() {
        String currentUserId = AppUser.getCurrentUserId();
        Realm realm = VelvilioApp.instance.getRealm();
        UserCircles circles = UserCircles.findByUserId(realm, currentUserId);

        if (!FetchTimeCache.getInstance().syncInProgress) {
            fetchChatMessagesSinceDate(circles, 1);
        }

        if (!FetchTimeCache.getInstance().loading) {
            fetchChatMessagesSinceDate(circles, 0);
        }

                RealmQuery query = realm.where(SyncCursor.class);
        query.equalTo("chatType", Integer.valueOf(1));
        query.sort("fetchToDate", Sort.DESCENDING);
        RealmResults tasks = query.findAll();

        if (!FetchTimeCache.getInstance().updateInProgress && !tasks.isEmpty()) {
            fetchChatMessagesForTask((SyncCursor) tasks.first(), 1);
        }

                query = realm.where(SyncCursor.class);
        query.equalTo("chatType", Integer.valueOf(0));
        query.sort("fetchToDate", Sort.DESCENDING);
        tasks = query.findAll();
        if (!FetchTimeCache.getInstance().dirty && !tasks.isEmpty()) {
            fetchChatMessagesForTask((SyncCursor) tasks.first(), 0);
        }
    }

    public static void fetchMyMessagesWithAwards() {
        final String currentUserId = AppUser.getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        ParseCloud.callFunctionInBackground("fetchMyChatMessagesWithAwards", params, new ListResultCallback5(currentUserId));
    }

    public static void storeChatMessages(List<ChatMessage> messages, int type, String taskId, Date fromDate, final String currentUserId, int limit) {
        List<String> installationChatMessageIds = new ArrayList<>();
        final String currentInstallationId = RealtimeManager.getInstance().activeChatId;

        Realm realm = ParseCloud.getRealm(currentUserId);
        realm.executeTransactionAsync(backgroundRealm -> {

            SyncCursor task = null;
            if (taskId != null) {
                
                RealmQuery query = backgroundRealm.where(SyncCursor.class);
                query.equalTo("taskId", taskId);
                task = (SyncCursor) query.findFirst();
            }
            if (!messages.isEmpty()) {
                int lastIndex = messages.size() - 1;

                Date firstMessageDate = messages.get(0).getUpdatedAt();
                Date lastMessageDate = messages.get(lastIndex).getUpdatedAt();
                String lastObjectId = messages.get(lastIndex).getObjectId();
                if (taskId == null) {
                    Collections.sort(messages, (message1, message2) -> message1.getCreatedAt().compareTo(message2.getCreatedAt()));
                }

                Map<String, Chat> chats = new HashMap<>();
                CachedUser account = CachedUser.findByObjectId(backgroundRealm, currentUserId);

                for (ChatMessage chatMessageOnline : messages) {
                    boolean isNew = !ParseCloud.isManagedValid(app.data.realm.ChatMessage.findByObjectId(backgroundRealm, chatMessageOnline.getObjectId()));

                    app.data.realm.ChatMessage message = app.data.realm.ChatMessage.fromParseObject(backgroundRealm, chatMessageOnline);
                    String chatId = message.getChatId();
                    if (chatId.equals(currentInstallationId)) {
                        installationChatMessageIds.add(chatMessageOnline.getObjectId());
                    }

                    Chat chat;
                    if (chats.containsKey(chatId)) {
                        chat = chats.get(chatId);
                    } else {
                        chat = Chat.findOrCreateByChatId(backgroundRealm, chatId, chatMessageOnline.getType());
                        if (chat.getLastActivityAt() == null) {
                            chat.setLastActivityAt(chatMessageOnline.getCreatedAt());
                        }

                        if (chatMessageOnline.getType() == 1 && !AppUtils.isPostLoaded(chat.getPost())) {
                            app.model2.Post post = AppUtils.findPostById(chatId, backgroundRealm);
                            if (post.isDataAvailable()) {
                                if (post instanceof Post) {
                                    chat.setContent(LocalPost.createOrUpdate(backgroundRealm, (Post) post));
                                } else if (post instanceof LocalPost) {
                                    chat.setContent((LocalPost) post);
                                }
                                chat.setMuted(post.getAttachments().contains(currentUserId));
                            }
                        } else if (chatMessageOnline.getType() == 0 && !AppUtils.isUserLoadedAndAvailable((User) chat.getPartner())) {
                            User user = AppUtils.findUserById(chatId, backgroundRealm);
                            if (user.isDataAvailable()) {
                                if (user instanceof AppUser) {
                                    chat.setPartner(CachedUser.fromAccount(backgroundRealm, (AppUser) user, false));
                                } else if (user instanceof CachedUser) {
                                    chat.setPartner((CachedUser) user);
                                }
                            }
                        }
                        chats.put(chatId, chat);
                    }

                    if (chat.getLastActivityAt() == null || !chat.getLastActivityAt().after(chatMessageOnline.getCreatedAt())) {
                        chat.setLastActivityAt(chatMessageOnline.getCreatedAt());
                        chat.setLastSenderId(chatMessageOnline.getSenderId());
                        chat.setLastSenderDisplayName(chatMessageOnline.getSenderDisplayName());
                        chat.setLastMessageId(chatMessageOnline.getObjectId());
                        chat.setLastMessageText(message.getPreviewText(
                                AppUtils.isPostLoaded(chat.getPost()) ? chat.getPost().getTitle() : null,
                                backgroundRealm,
                                currentUserId));
                    }
                    if (taskId == null && isNew) {
                        if (chatMessageOnline.getSenderId().equals(currentUserId)) {
                            chat.setUnreadCount(0);
                            chat.setMentioned(false);
                        } else {
                            boolean isGif = chatMessageOnline.getBoolean("isMediaMessage") && !TextUtils.isEmpty(chatMessageOnline.getMessage()) && EmojiAttachment.isEmojiMarkup(chatMessageOnline.getMessage());
                            boolean isRed = account.getChatIdText().contains(chatMessageOnline.getSenderId());
                            if (chat.getUnreadCount() > 0 ||
                                (isGif && AppUtils.isPostLoaded(chat.getPost()) && EmojiAttachment.isTaggedEmoji(chatMessageOnline.getMessage()) && chat.getPost().getAuthor().getObjectId().equals(currentUserId)) ||
                                (!isGif && !chatMessageOnline.isRecalled() && !isRed)) {
                                chat.setUnreadCount(chat.getUnreadCount() + 1);
                            }

                            if (!chat.isPinned() && !isGif && !chatMessageOnline.isRecalled() && !isRed && !account.getMemberIdText().contains(chatMessageOnline.getSenderId())) {
                                chat.setMentioned(chatMessageOnline.getMentionedUserIds().contains(currentUserId));
                            }
                        }
                    }
                }

                if (taskId == null) {
                    UserCircles feeds = UserCircles.findOrCreate(backgroundRealm, currentUserId);
                    if (type == 1) {
                        feeds.setLastUpdateDate(firstMessageDate);
                    } else {
                        feeds.setLastCircleSyncDate(firstMessageDate);
                    }
                }
                if (messages.size() >= limit) {
                    if (task == null) {
                        
                        RealmQuery query = backgroundRealm.where(SyncCursor.class);
                        query.equalTo("taskId", lastObjectId);
                        task = (SyncCursor) query.findFirst();
                        if (!ParseCloud.isManagedValid(task)) {
                            task = backgroundRealm.createObject(SyncCursor.class, lastObjectId);
                        }

                        task.setChatType(type);
                    }
                    task.setFromDate(fromDate);
                    task.setToDate(lastMessageDate);
                } else if (task != null) {
                    task.deleteFromRealm();
                }
            } else if (task != null) {
                task.deleteFromRealm();
            }
        }, () -> {
            realm.close();

            if (taskId == null && AppUser.isCurrentUser(currentUserId)) {
                VelvilioApp.instance.refreshChatUnread();

                Intent intent = new Intent(VelvilioApp.instance.getString(R.string.KCChatMessagesSinceLastRecordDidFetchNotification));
                intent.putExtra("activeChatRoomChatId", currentInstallationId == null ? "" : currentInstallationId);
                intent.putStringArrayListExtra("chatMessageIds", (ArrayList<String>) installationChatMessageIds);
                LocalBroadcastManager.getInstance(VelvilioApp.instance.getApplicationContext()).sendBroadcast(intent);
            }
        }, e -> realm.close());
    }

    public static Task<Integer> fetchChatMessagesSinceDate(UserCircles circles, int type) {
        final TaskCompletionSource<Integer> taskCompletionSource = new TaskCompletionSource<>();

        FetchTimeCache cache = FetchTimeCache.getInstance();
        if (type == 1) {
            cache.syncInProgress = true;
        } else {
            cache.loading = true;
        }

        Date fromDate = null;
        if (circles != null) {
            fromDate = type == 1
                ? circles.getLatestPostChatMessageUpdatedAt()
                : circles.getLatestRegularChatMessageUpdatedAt();
        }
        if (fromDate == null) {
            fromDate = UserCircles.getCutoffDate();
        }

        String currentUserId = AppUser.getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("fromDate", fromDate);

        String functionName = (type == 1) ? "fetchAllJoinedPostChatMessages" : "fetchAllRegularChatMessages";
        ParseCloud.callFunctionInBackground(
                functionName,
                params,
                new DateMapCallback2(type, fromDate, currentUserId, taskCompletionSource));

        return taskCompletionSource.getTask();
    }

    public static void onChatMessagesSinceDateFetched(int type, Date fromDate, String currentUserId, TaskCompletionSource taskCompletionSource, Map result, ParseException e) {
        FetchTimeCache cache = FetchTimeCache.getInstance();
        if (type == 1) {
            cache.syncInProgress = false;
        } else {
            cache.loading = false;
        }

        if (e == null) {
            List messages = (List) result.get("chatMessages");
            storeChatMessages(messages, type, null, fromDate, currentUserId, ((Integer) result.get("limit")).intValue());
            taskCompletionSource.setResult(Integer.valueOf(messages != null ? messages.size() : 0));
        } else {
            taskCompletionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }
    }

    public static void fetchChatMessagesForTask(SyncCursor task, int type) {
        FetchTimeCache cache = FetchTimeCache.getInstance();
        if (type == 1) {
            cache.updateInProgress = true;
        } else {
            cache.dirty = true;
        }

        Date fromDate = task.getFromDate();
        Date toDate = task.getToDate();

        String taskId = task.getTaskId();

        String currentUserId = AppUser.getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);

        String functionName = (type == 1) ? "fetchAllJoinedPostChatMessages" : "fetchAllRegularChatMessages";
        ParseCloud.callFunctionInBackground(
                functionName,
                params,
                new DateCallback(type, taskId, fromDate, currentUserId));
    }

    public static void onChatMessagesForTaskFetched(int type, String taskId, Date fromDate, String currentUserId, Map result, ParseException e) {
        FetchTimeCache cache = FetchTimeCache.getInstance();
        if (type == 1) {
            cache.updateInProgress = false;
        } else {
            cache.dirty = false;
        }

        if (e == null) {
            storeChatMessages((List) result.get("chatMessages"), type, taskId, fromDate, currentUserId, ((Integer) result.get("limit")).intValue());
        } else {
            new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId));
        }
    }

    public static Task<Void> fetchChatMessagesBeforeDate(String receiverId, int type, Date beforeDate, String currentUserId, String currentInstallationId) {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        final int limit = 1000;

        HashMap<String, Object> params = new HashMap<>();
        params.put("receiverIds", Collections.singletonList(receiverId));
        params.put("chatType", type);
        params.put("beforeDate", beforeDate);
        params.put("limit", limit);
        ParseCloud.callFunctionInBackground(
                "fetchChatMessagesBeforeDate",
                params,
                new HashMapFiveArgCallback(currentUserId, type, receiverId, currentInstallationId, taskCompletionSource));

        return taskCompletionSource.getTask();
    }

    public static void onChatMessagesBeforeDateFetched(String currentUserId, int type, String receiverId, String currentInstallationId, TaskCompletionSource taskCompletionSource, HashMap result, ParseException e) {
        if (e == null) {
            List messages = (List) result.get("chatMessages");
            String[] fetchedMessageId = new String[1];
            boolean[] chatMissing = new boolean[1];
            Realm realm = ParseCloud.getRealm(currentUserId);
            realm.executeTransactionAsync(backgroundRealm -> {
                List records = new ArrayList<>();
                Chat chat;
                if (type == 1) {
                    chat = Chat.findByChatId(backgroundRealm, receiverId);
                    if (!ParseCloud.isManagedValid(chat) || !ParseCloud.isManagedValid(chat.getPost())) {
                        chatMissing[0] = true;
                        return;
                    }
                } else {
                    chat = Chat.findOrCreateByChatId(backgroundRealm, receiverId, 0);
                }
                if (!messages.isEmpty()) {
                    for (ChatMessage message : (List<ChatMessage>) messages) {
                        records.add(app.data.realm.ChatMessage.fromParseObject(backgroundRealm, message));
                    }
                    app.data.realm.ChatMessage latest = (app.data.realm.ChatMessage) records.get(0);
                    if (chat.getLastActivityAt() == null || !chat.getLastActivityAt().after(latest.getCreatedAt())) {
                        chat.setLastActivityAt(latest.getCreatedAt());
                        chat.setLastSenderId(latest.getSenderId());
                        chat.setLastSenderDisplayName(latest.getSenderDisplayName());
                        chat.setLastMessageId(latest.getObjectId());
                        chat.setLastMessageText(latest.getPreviewText(
                                AppUtils.isPostLoaded(chat.getPost()) ? chat.getPost().getTitle() : null,
                                backgroundRealm,
                                currentUserId));
                    }
                    fetchedMessageId[0] = latest.getObjectId();
                } else {
                    fetchedMessageId[0] = currentInstallationId;
                }
                // Fewer than a full page means the whole history is loaded.
                if (messages.size() < 1000) {
                    chat.setFirstMessageId(fetchedMessageId[0]);
                }
                chat.setNeedsUpdate(false);
            }, () -> {
                realm.close();
                if (chatMissing[0]) {
                    taskCompletionSource.setCancelled();
                } else if (AppUser.isCurrentUser(currentUserId)) {
                    if (messages.size() < 1000) {
                        taskCompletionSource.setResult((Object) null);
                    } else {
                        Date createdAt = ((ChatMessage) messages.get(messages.size() - 1)).getCreatedAt();
                        messages.clear();
                        fetchChatMessagesBeforeDate(receiverId, type, createdAt, currentUserId, fetchedMessageId[0]).continueWith(new ThenUpdateStatus(taskCompletionSource));
                    }
                } else {
                    taskCompletionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), new Exception(), false));
                }
            }, error -> {
                realm.close();
                if (chatMissing[0]) {
                    taskCompletionSource.setCancelled();
                } else {
                    taskCompletionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), new Exception(), AppUser.isCurrentUser(currentUserId)));
                }
            });
        } else {
            taskCompletionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }
    }

    public static Task<Void> fetchChatMessagesForReceivers(List<String> receiverIds, int type, Date beforeDate, String currentUserId, Map<String, ChatMessage> latestMessages) {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        if (latestMessages == null) {
            latestMessages = new HashMap<>();
        }

        final int limit = 1000;

        HashMap<String, Object> params = new HashMap<>();
        params.put("receiverIds", receiverIds);
        params.put("chatType", type);
        params.put("beforeDate", beforeDate);
        params.put("limit", limit);

        ParseCloud.callFunctionInBackground(
                "fetchChatMessagesBeforeDate",
                params,
                new ContactUpdateCallback(currentUserId, receiverIds, type, latestMessages, taskCompletionSource));

        return taskCompletionSource.getTask();
    }

    public static void onChatMessagesForReceiversFetched(String currentUserId, List receiverIds, int type, Map latestMessages, TaskCompletionSource taskCompletionSource, HashMap result, ParseException e) {
        if (e == null) {
            List messages = (List) result.get("chatMessages");
            List records = new ArrayList<>();
            Realm realm = ParseCloud.getRealm(currentUserId);
            realm.executeTransactionAsync(backgroundRealm -> {
                Map chats = new HashMap<>();
                Map messagesByChat = new HashMap<>();
                for (String receiverId : (List<String>) receiverIds) {
                    if (chats.get(receiverId) == null) {
                        Chat chat;
                        if (type == 1) {
                            chat = Chat.findByChatId(backgroundRealm, receiverId);
                            if (!ParseCloud.isManagedValid(chat) || !ParseCloud.isManagedValid(chat.getPost())) {
                                continue;
                            }
                        } else {
                            chat = Chat.findOrCreateByChatId(backgroundRealm, receiverId, 0);
                            if (chat.getPartner() == null) {
                                CachedUser partner = CachedUser.findByObjectId(backgroundRealm, receiverId);
                                if (AppUtils.isUserLoadedAndAvailable((User) partner)) {
                                    chat.setPartner(partner);
                                }
                            }
                        }
                        chats.put(receiverId, chat);
                        messagesByChat.put(receiverId, new ArrayList<>());
                    }
                }

                Date oldestCreatedAt;
                if (!messages.isEmpty()) {
                    oldestCreatedAt = ((ChatMessage) messages.get(messages.size() - 1)).getCreatedAt();
                } else {
                    oldestCreatedAt = null;
                }

                for (ChatMessage message : (List<ChatMessage>) messages) {
                    if (type == 1) {
                        if (chats.get(message.getReceiverId()) == null || messagesByChat.get(message.getReceiverId()) == null) {
                            continue;
                        }
                        ((List) messagesByChat.get(message.getReceiverId())).add(message);
                    } else {
                        ((List) messagesByChat.get(message.getReceiverId().equals(currentUserId) ? message.getSenderId() : message.getReceiverId())).add(message);
                    }
                    records.add(app.data.realm.ChatMessage.fromParseObject(backgroundRealm, message));
                }

                for (String chatId : (Set<String>) messagesByChat.keySet()) {
                    List chatMessages = (List) messagesByChat.get(chatId);
                    Chat chat = (Chat) chats.get(chatId);
                    if (!chatMessages.isEmpty()) {
                        ParseObject oldestMessage = (ChatMessage) chatMessages.get(chatMessages.size() - 1);
                        if (chat.needsUpdate() || chat.getLastActivityAt() == null || !chat.getLastActivityAt().after(oldestMessage.getCreatedAt())) {
                            ChatMessage latestMessage = (ChatMessage) chatMessages.get(0);
                            chat.setLastActivityAt(latestMessage.getCreatedAt());
                            chat.setLastSenderId(latestMessage.getSenderId());
                            chat.setLastSenderDisplayName(latestMessage.getSenderDisplayName());
                            chat.setLastMessageId(latestMessage.getObjectId());
                            String postTitle = null;
                            app.data.realm.ChatMessage record = app.data.realm.ChatMessage.fromParseObject(null, latestMessage);
                            if (AppUtils.isPostLoaded(chat.getPost())) {
                                postTitle = chat.getPost().getTitle();
                            }
                            chat.setLastMessageText(record.getPreviewText(postTitle, backgroundRealm, currentUserId));
                            chat.setNeedsUpdate(false);
                        }
                        latestMessages.put(chatId, oldestMessage);
                    }

                    // Whether the fetched page reaches back to the chat's creation.
                    boolean reachedStart;
                    if (type == 1) {
                        if (oldestCreatedAt == null || chat.getPost().getCreatedAt().before(oldestCreatedAt)) {
                            reachedStart = false;
                        } else {
                            reachedStart = true;
                        }
                    } else {
                        User user = AppUtils.findUserById(chatId, backgroundRealm);
                        if (oldestCreatedAt == null || !user.isDataAvailable() || user.getCreatedAt().before(oldestCreatedAt)) {
                            reachedStart = false;
                        } else {
                            reachedStart = true;
                        }
                    }
                    if (messages.size() >= 1000 && !reachedStart) {
                        continue;
                    }

                    if (AppUser.isCurrentUser(currentUserId)) {
                        if (type == 1) {
                            if (FetchTimeCache.getPendingUserIds().contains(chatId)) {
                                FetchTimeCache.getPendingUserIds().remove(chatId);
                                FetchTimeCache.getInstance().attemptCount = FetchTimeCache.getInstance().attemptCount + 1;
                                ParseCloud.broadcastLocalById(R.string.KCAllChatMessagesForOnePostDidFetchNotification);
                            }
                        } else if (FetchTimeCache.getPendingFriendIds().contains(chatId)) {
                            FetchTimeCache.getPendingFriendIds().remove(chatId);
                            FetchTimeCache.getInstance().totalCount = FetchTimeCache.getInstance().totalCount + 1;
                            ParseCloud.broadcastLocalById(R.string.KCAllChatMessagesForOneUserDidFetchNotification);
                        }
                    }

                    ParseObject firstMessage = (ChatMessage) (!chatMessages.isEmpty() ? chatMessages.get(chatMessages.size() - 1) : latestMessages.get(chatId));
                    if (firstMessage != null) {
                        chat.setFirstMessageId(firstMessage.getObjectId());
                    }
                    chat.setNeedsUpdate(false);
                }
            }, () -> {
                realm.close();
                if (AppUser.isCurrentUser(currentUserId)) {
                    FetchTimeCache cache = FetchTimeCache.getInstance();
                    if (type == 1) {
                        cache.retryCount += records.size();
                    } else {
                        cache.maxCount += records.size();
                    }
                    if (messages.size() < 1000) {
                        taskCompletionSource.setResult((Object) null);
                    } else {
                        Date createdAt = ((ChatMessage) messages.get(messages.size() - 1)).getCreatedAt();
                        messages.clear();
                        records.clear();
                        fetchChatMessagesForReceivers(receiverIds, type, createdAt, currentUserId, latestMessages).continueWith(new ThenRefresh(taskCompletionSource));
                    }
                } else {
                    taskCompletionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), new Exception(), false));
                }
            }, error -> {
                realm.close();
                taskCompletionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), new Exception(), AppUser.isCurrentUser(currentUserId)));
            });
        } else {
            boolean isCurrentUser = AppUser.isCurrentUser(currentUserId);
            if (isCurrentUser) {
                if (type == 1) {
                    FetchTimeCache.getInstance().paused = true;
                } else {
                    FetchTimeCache.getInstance().visible = true;
                }
            }
            taskCompletionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser));
        }
    }

    public static void fetchLatestChatMessages(List<String> contactIds, String currentUserId) {
        ChatMessage.fetchChatMessagesForReceivers(contactIds, 0, new Date(), currentUserId, null).continueWith(VoidContinuation.INSTANCE);
    }

    public static void syncChatMessagesToRealm(String currentUserId, List chatMessagesInfo, ParseException e) {
        if (e != null) {
            fetchMyMessagesWithAwards();
            return;
        }

        Realm realm = ParseCloud.getRealm(currentUserId);
        realm.executeTransactionAsync(backgroundRealm -> {
            for (ChatMessage chatMessageOnline : (List<ChatMessage>) chatMessagesInfo) {
                Chat chat = Chat.findByChatId(backgroundRealm, chatMessageOnline.getType() == 1 || chatMessageOnline.getSenderId().equals(currentUserId)
                        ? chatMessageOnline.getReceiverId()
                        : chatMessageOnline.getSenderId());
                app.data.realm.ChatMessage chatMessageRealm = app.data.realm.ChatMessage.findByObjectId(backgroundRealm, chatMessageOnline.getObjectId());
                if (ParseCloud.isManagedValid(chat) && ParseCloud.isManagedValid(chatMessageRealm)) {
                    app.data.realm.ChatMessage.fromParseObject(backgroundRealm, chatMessageOnline);
                }
            }
        }, realm::close, e2 -> realm.close());
    }

    public static void fetchChatMessagesForPostBatch(List<List<List<String>>> joinPostIdLists, int index, String currentUserId) {
        List<List<String>> joinPostIds = joinPostIdLists.get(index);

        List<Task<Void>> tasks = new ArrayList<>(joinPostIds.size());

        for (List<String> ids : joinPostIds) {
            final Date date = new Date();
            final TaskCompletionSource<Void> taskTuple = new TaskCompletionSource<>();
            fetchChatMessagesForReceivers(ids, 1, date, currentUserId, null).continueWith(new CompletionContinuation6(taskTuple));
            tasks.add(taskTuple.getTask());
        }

        Task.whenAll(tasks).continueWith(task -> onPostBatchFetched(currentUserId, index, joinPostIdLists, task));
    }

    public static Void finishAllUsersFetch(Task task) throws Exception {
        FetchTimeCache cache = FetchTimeCache.getInstance();

        cache.enabled = false;

        ParseCloud.broadcastLocalById(R.string.KCAllChatMessagesForAllUsersDidFetchNotification);
        AnalyticsTracker.trackFinishDownloadRegularChats(cache.maxCount, cache.totalCount);

        return null;
    }

    public static Void forwardResultOrNull(TaskCompletionSource taskCompletionSource, Task task) throws Exception {
        if (task.isFaulted()) {
            taskCompletionSource.setError(task.getError());
        } else {
            taskCompletionSource.setResult((Void) null);
        }
        return null;
    }

    public static Void forwardResult(TaskCompletionSource taskCompletionSource, Task task) throws Exception {
        if (task.isFaulted()) {
            taskCompletionSource.setError(task.getError());
        } else {
            taskCompletionSource.setResult((Void) null);
        }
        return null;
    }

    public static Void forwardSendResult(TaskCompletionSource taskCompletionSource, Task task) throws Exception {
        if (task.isCancelled()) {
            taskCompletionSource.setCancelled();
        } else if (task.isFaulted()) {
            taskCompletionSource.setError(task.getError());
        } else {
            taskCompletionSource.setResult((Void) null);
        }
        return null;
    }

    public static Void onPostBatchFetched(String currentUserId, int index, List joinPostIdLists, Task task) throws Exception {
        if (AppUser.isCurrentUser(currentUserId)) {
            if (index == joinPostIdLists.size() - 1) {
                FetchTimeCache cache = FetchTimeCache.getInstance();
                cache.stale = false;

                ParseCloud.broadcastLocalById(R.string.KCAllChatMessagesForAllPostsDidFetchNotification);
                AnalyticsTracker.trackFinishDownloadPostChats(cache.retryCount, cache.attemptCount);
            } else {
                fetchChatMessagesForPostBatch(joinPostIdLists, index + 1, currentUserId);
            }
        }

        return null;
    }
}
