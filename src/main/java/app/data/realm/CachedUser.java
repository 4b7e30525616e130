package app.data.realm;

import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import app.chat.invite.AppUser;
import app.model2.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.VelvilioApp;

/**
 * Realm-stored copy of a user. List-valued fields are kept as strings joined with ':'. The copy of
 * the logged-in user also holds its friend ids (contacts), blocked ids and blocked-by ids.
 */
@RealmClass(name = "LocalUser")
public class CachedUser extends RealmObject implements User {
    @PrimaryKey
    public String objectId;
    public String username;
    public String email;
    public String phoneNumber;
    public String displayName;
    public String avatarURLString;
    public String wallHeaderImageURLString;
    public String intro;
    public String gender;
    public Date birthday;
    public String searchId;
    public String regionCode;
    public String regionLevel1;
    public String regionLevel2;
    public String regionLevel3;
    public String facebookId;
    public String weChatUnionId;
    public String appleUserId;
    public String defaultLanguageFilterCode;
    public String languageFilterCodesList;
    public boolean useLanguageFilter;
    public boolean hidePostsFromNonFriends;
    public String showCircleIdsList;
    public String systemTagsList;
    public String postHashtagsList;
    public String starredCircleIdsList;
    public String starredUserIdsList;
    public String joinedCircleIdsList;
    public String friendIdsList;
    public String blockedUserIdsList;
    public String blockedByUserIdsList;
    public String mutualFriendIdsList;
    public int chatsInfoBubbleColorIndex;
    public int userType;
    public int friendshipDistance;
    public int footprintsDisplayOption;
    public Date fetchedAt;
    public Date createdAt;
    public Date updatedAt;
    public boolean dataAvailable;

    public CachedUser() {
    }

    /**
     * The local copy of the logged-in user, read from the app's realm; null while logged out or
     * before the user was saved.
     */
    public static CachedUser getCurrentUser() {
        return findByObjectId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());
    }

    public static CachedUser findByObjectId(Realm realm, String objectId) {
        return realm.where(CachedUser.class).equalTo("objectId", objectId).findFirst();
    }

    /**
     * Stored users of the given ids whose data is available. Type 1 keeps only the current user's
     * friends; type 0 takes every stored user.
     */
    public static List<CachedUser> findByIdsAndType(List<String> userIds, int type) {
        List<CachedUser> users = new ArrayList<>();
        if (userIds.isEmpty()) {
            return users;
        }
        RealmQuery<CachedUser> query = VelvilioApp.instance.getRealm().where(CachedUser.class);
        query.in("objectId", userIds.toArray(new String[0]));
        query.equalTo("dataAvailable", Boolean.TRUE);
        CachedUser currentUser = type == 1 ? getCurrentUser() : null;
        if (type == 1 && currentUser == null) {
            return users;
        }
        List<String> contactIds = type == 1 ? currentUser.getContactIds() : null;
        for (CachedUser user : query.findAll()) {
            if (contactIds == null || contactIds.contains(user.objectId)) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Stored users of the given ids, in the order of the ids; ids with no stored user are skipped.
     */
    public static List<CachedUser> toUsers(List<String> userIds) {
        Realm realm = VelvilioApp.instance.getRealm();
        List<CachedUser> users = new ArrayList<>();
        for (String userId : userIds) {
            CachedUser user = findByObjectId(realm, userId);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The current user's friends (contacts) that are stored locally.
     */
    public static List<CachedUser> loadContacts() {
        CachedUser currentUser = getCurrentUser();
        if (currentUser == null) {
            return new ArrayList<>();
        }
        return toUsers(currentUser.getContactIds());
    }

    /**
     * The current user's friends whose data is available.
     */
    public static List<CachedUser> loadContactsWithData() {
        CachedUser currentUser = getCurrentUser();
        if (currentUser == null) {
            return new ArrayList<>();
        }
        return findByIdsAndType(currentUser.getContactIds(), 0);
    }

    /**
     * True when userId is a friend of the current user.
     */
    public static boolean isContact(String userId) {
        CachedUser currentUser = getCurrentUser();
        return currentUser != null && currentUser.getContactIds().contains(userId);
    }

    /**
     * Copies a Parse user into the realm, inside the caller's transaction. With keepLoaded set, a
     * stored copy whose data is available is returned unchanged.
     */
    public static CachedUser fromAccount(Realm realm, AppUser user, boolean keepLoaded) {
        if (user == null) {
            return null;
        }
        CachedUser cachedUser = findByObjectId(realm, user.getObjectId());
        if (cachedUser == null) {
            cachedUser = realm.createObject(CachedUser.class, user.getObjectId());
        } else if (keepLoaded && cachedUser.dataAvailable) {
            return cachedUser;
        }
        if (user.isDataAvailable()) {
            cachedUser.update(user);
        }
        return cachedUser;
    }

    /**
     * Saves a Parse user into the realm of userId (the logged-in user's store).
     */
    public static Task<Void> saveAccount(AppUser user, String userId) {
        List<AppUser> users = new ArrayList<>();
        users.add(user);
        return saveAccounts(users, userId);
    }

    public static Task<Void> saveAccounts(List<AppUser> users, String userId) {
        TaskCompletionSource<Void> c = new TaskCompletionSource<>();
        Realm realm = com.parse.ParseCloud.getRealm(userId);
        realm.executeTransactionAsync(transactionRealm -> {
            for (AppUser user : users) {
                fromAccount(transactionRealm, user, false);
            }
        }, () -> {
            realm.close();
            c.setResult(null);
        }, error -> {
            realm.close();
            c.setError(new Exception(error));
        });
        return c.getTask();
    }

    /**
     * Saves the current user's copy, keeping the locally held friend lists.
     */
    public static void updateFromUser(AppUser user, String userId) {
        Realm realm = com.parse.ParseCloud.getRealm(userId);
        realm.executeTransaction(transactionRealm -> fromAccount(transactionRealm, user, false));
        realm.close();
    }

    /**
     * Stores the ids of the friends the user userId shares with the current user.
     */
    public static void updateContactRole(String userId, List<String> mutualFriendIds, String currentUserId) {
        Realm realm = com.parse.ParseCloud.getRealm(currentUserId);
        realm.executeTransaction(transactionRealm -> {
            CachedUser user = findByObjectId(transactionRealm, userId);
            if (user != null) {
                user.mutualFriendIdsList = TextUtils.join(":", mutualFriendIds);
            }
        });
        realm.close();
    }

    /**
     * Writes the current user's friend ids. When friendsChanged is set, users who are no longer
     * friends lose their friendship distance; afterDate, when given, is the fetch time stored on
     * the friends.
     */
    public static Task<Void> refreshUsers(List<String> contactIds, boolean friendsChanged, Date afterDate,
                                          String currentUserId) {
        TaskCompletionSource<Void> c = new TaskCompletionSource<>();
        Realm realm = com.parse.ParseCloud.getRealm(currentUserId);
        realm.executeTransactionAsync(transactionRealm -> {
            CachedUser currentUser = findByObjectId(transactionRealm, currentUserId);
            if (currentUser == null) {
                return;
            }
            if (friendsChanged) {
                for (String oldId : currentUser.getContactIds()) {
                    CachedUser oldFriend = findByObjectId(transactionRealm, oldId);
                    if (oldFriend != null && !contactIds.contains(oldId)) {
                        oldFriend.friendshipDistance = 0;
                    }
                }
            }
            currentUser.friendIdsList = TextUtils.join(":", contactIds);
            for (String contactId : contactIds) {
                CachedUser friend = findByObjectId(transactionRealm, contactId);
                if (friend != null) {
                    friend.friendshipDistance = 1;
                    if (afterDate != null) {
                        friend.fetchedAt = afterDate;
                    }
                }
            }
        }, () -> {
            realm.close();
            if (friendsChanged && AppUser.isCurrentUser(currentUserId)) {
                com.parse.ParseCloud.broadcastLocalById(R.string.KCCurrentUserFriendsDidUpdateNotification);
            }
            c.setResult(null);
        }, error -> {
            realm.close();
            c.setError(new Exception(error));
        });
        return c.getTask();
    }

    private static String join(List<String> values) {
        return values == null ? null : TextUtils.join(":", values);
    }

    private static List<String> split(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(":")));
    }

    /**
     * Copies the Parse user's fields. The friend ids stay as stored: they come from the friends
     * fetch (refreshUsers).
     */
    public void update(AppUser user) {
        username = user.getUsername();
        email = user.getEmail();
        phoneNumber = user.getPhoneNumber();
        displayName = user.getDisplayName();
        avatarURLString = user.getAvatarUrl();
        wallHeaderImageURLString = user.getWallHeaderImageUrl();
        intro = user.getIntro();
        gender = user.getGender();
        birthday = user.getBirthday();
        searchId = user.getSearchId();
        regionCode = user.getRegionCode();
        regionLevel1 = user.getRegionLevel1();
        regionLevel2 = user.getRegionLevel2();
        regionLevel3 = user.getRegionLevel3();
        facebookId = user.getFacebookId();
        weChatUnionId = user.getString("weChatUnionId");
        appleUserId = user.getString("appleUserId");
        defaultLanguageFilterCode = user.getDefaultLanguageFilterCode();
        languageFilterCodesList = join(user.getLanguageFilterCodes());
        useLanguageFilter = user.isUseLanguageFilter();
        hidePostsFromNonFriends = user.isHidePostsFromNonFriends();
        showCircleIdsList = join(user.getShowCircleIds());
        systemTagsList = join(user.getSystemTags());
        postHashtagsList = join(user.getPostHashtags());
        starredCircleIdsList = join(user.getStarredCircleIds());
        starredUserIdsList = join(user.getStarredUserIds());
        joinedCircleIdsList = join(user.getCachedJoinedCircleIds());
        blockedUserIdsList = join(user.getBlockedUserIds());
        blockedByUserIdsList = join(user.getBlockedByUserIds());
        chatsInfoBubbleColorIndex = user.getChatsInfoBubbleColorIndex();
        userType = user.getUserType();
        friendshipDistance = user.getFriendshipDistance();
        footprintsDisplayOption = user.getFootprintsDisplayOption();
        createdAt = user.getCreatedAt();
        updatedAt = user.getUpdatedAt();
        fetchedAt = new Date();
        dataAvailable = true;
    }

    public String realmGet$objectId() {
        return objectId;
    }

    public String getObjectId5() {
        return objectId;
    }

    /** The username (Velvilio ID). */
    public String getChatIds() {
        return username;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmailAddress() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWallHeaderImageUrl() {
        return wallHeaderImageURLString;
    }

    public String getIntro() {
        return intro;
    }

    public String getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getSearchId() {
        return searchId;
    }

    public String getDefaultLanguageFilterCode() {
        return defaultLanguageFilterCode;
    }

    public List<String> getLanguageFilterCodes() {
        return split(languageFilterCodesList);
    }

    /** The language filter codes. */
    public List<String> getLanguageCodes() {
        return split(languageFilterCodesList);
    }

    /** Whether the language filter is on. */
    public boolean isBlockedFlag() {
        return useLanguageFilter;
    }

    public boolean isHidePostsFromNonFriends() {
        return hidePostsFromNonFriends;
    }

    public List<String> getShowCircleIds() {
        return split(showCircleIdsList);
    }

    public List<String> getSystemTags() {
        return split(systemTagsList);
    }

    public List<String> getPostHashtags() {
        return split(postHashtagsList);
    }

    public List<String> getStarredCircleIds() {
        return split(starredCircleIdsList);
    }

    public List<String> getCachedJoinedCircleIds() {
        return split(joinedCircleIdsList);
    }

    public void setCachedJoinedCircleIds(List<String> joinedCircleIds) {
        joinedCircleIdsList = join(joinedCircleIds);
    }

    /** The friend ids. */
    public List<String> getContactIds() {
        return split(friendIdsList);
    }

    public List<String> getBlockedUserIds() {
        return split(blockedUserIdsList);
    }

    public String getBlockedUserIdsText() {
        return blockedUserIdsList;
    }

    /** The blocked user ids, joined. */
    public String getChatIdText() {
        return blockedUserIdsList;
    }

    /** The blocked user ids. */
    public List<String> getChatIdList() {
        return split(blockedUserIdsList);
    }

    public List<String> getBlockedByUserIds() {
        return split(blockedByUserIdsList);
    }

    public String getBlockedByUserIdsText() {
        return blockedByUserIdsList;
    }

    /** The ids of the users who blocked this user, joined. */
    public String getMemberIdText() {
        return blockedByUserIdsList;
    }

    /** The ids of the users who blocked this user. */
    public List<String> getFriendIdList() {
        return split(blockedByUserIdsList);
    }

    /** The mutual friend ids, joined. */
    public String getPendingIds() {
        return mutualFriendIdsList;
    }

    /** The mutual friend ids. */
    public List<String> getPendingIdList() {
        return split(mutualFriendIdsList);
    }

    public int getChatsInfoBubbleColorIndex() {
        return chatsInfoBubbleColorIndex;
    }

    /** The avatar placeholder colour index. */
    public int getAvatarColor() {
        return chatsInfoBubbleColorIndex;
    }

    public int getUserType() {
        return userType;
    }

    public int getFriendshipDistance() {
        return friendshipDistance;
    }

    public int getFootprintsDisplayOption() {
        return footprintsDisplayOption;
    }

    //region User

    /** Text of the ids of users who blocked this user, whose posts stay hidden. */
    public String getHiddenUsers() {
        return getBlockedByUserIdsText();
    }

    public List<String> getHiddenUserIds() {
        return getBlockedByUserIds();
    }

    public String getUserId() {
        return getObjectId();
    }

    public String getId() {
        return objectId;
    }

    /** The avatar URL, as loadAvatar takes it. */
    public String getEmailUsername() {
        return avatarURLString;
    }

    /** The avatar placeholder colour index. */
    public int getAvatarPlaceholder() {
        return chatsInfoBubbleColorIndex;
    }

    /** The ids of the users who blocked this user, as getFriendIdList reads them. */
    public List<String> getFriendIds() {
        return split(blockedByUserIdsList);
    }

    public List<String> getLanguageIds() {
        return split(languageFilterCodesList);
    }

    /** The ids of the circles the user joined. */
    public List<String> getIncludedUserIds() {
        return split(joinedCircleIdsList);
    }

    /** Every user stored in the app's realm. */
    public static List<CachedUser> getAllUsers() {
        return VelvilioApp.instance.getRealm().where(CachedUser.class).findAll();
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /** The first region level (country). */
    @Override
    public String getEmail() {
        return regionLevel1;
    }

    @Override
    public String getAvatarUrl() {
        return avatarURLString;
    }

    /** The avatar URL, as loadAvatar takes it. */
    @Override
    public String getFirstName() {
        return avatarURLString;
    }

    /** The avatar placeholder colour index. */
    @Override
    public int getFollowerCount() {
        return chatsInfoBubbleColorIndex;
    }

    @Override
    public String getLastName() {
        return displayName;
    }

    @Override
    public boolean isVerifiedUser() {
        return hidePostsFromNonFriends;
    }

    @Override
    public List<String> getLanguages() {
        return split(languageFilterCodesList);
    }

    @Override
    public Date getLastSeenAt() {
        return fetchedAt;
    }

    /** The wall header image URL. */
    @Override
    public String getBio() {
        return wallHeaderImageURLString;
    }

    @Override
    public int getAge() {
        return footprintsDisplayOption;
    }

    /** The second region level (state). */
    @Override
    public String getPhone() {
        return regionLevel2;
    }

    /** The friendship distance to the current user. */
    @Override
    public int getLoginCount() {
        return friendshipDistance;
    }

    /** Blocked by the current user, or blocking the current user. */
    @Override
    public boolean isBlocked() {
        CachedUser currentUser = getCurrentUser();
        return currentUser != null && (currentUser.getBlockedUserIds().contains(objectId)
                || currentUser.getBlockedByUserIds().contains(objectId));
    }

    @Override
    public String getLocation() {
        return gender;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public List<String> getFriends() {
        return split(friendIdsList);
    }

    @Override
    public String getLocale() {
        return defaultLanguageFilterCode;
    }

    @Override
    public boolean isDataAvailable() {
        return dataAvailable;
    }

    @Override
    public List<String> getFollowing() {
        return split(starredUserIdsList);
    }

    /** The intro. */
    @Override
    public String getCountry() {
        return intro;
    }

    /** The region code of the user's phone number (e.g. "US"). */
    public String getRegionCode() {
        return regionCode;
    }

    /** The circles shown on the profile. */
    @Override
    public List<String> getGroups() {
        return split(showCircleIdsList);
    }

    @Override
    public int getPostCount() {
        return userType;
    }

    @Override
    public List<String> getBlockedUsers() {
        return split(blockedUserIdsList);
    }

    /** True while the stored copy has no data yet and must be fetched. */
    @Override
    public boolean isOnline() {
        return !dataAvailable;
    }

    /** The third region level (city). */
    @Override
    public String getTimezone() {
        return regionLevel3;
    }

    //endregion

    public String getRegionLevel1() {
        return regionLevel1;
    }

    public String getRegionLevel2() {
        return regionLevel2;
    }

    public String getRegionLevel3() {
        return regionLevel3;
    }

    /**
     * This is the local copy, not the Parse user itself.
     */
    @Override
    public boolean isParseUser() {
        return false;
    }

    @Override
    public boolean isDataMissing() {
        return !dataAvailable;
    }
}
