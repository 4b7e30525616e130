/*
 * Read-only contract for a user profile: identity, contact, region and language fields, social
 * lists and counters, and display flags. The three default methods only forward to other getters,
 * so an implementation supplies the underlying values and these names follow them.
 */
package app.model2;

import java.util.Date;
import java.util.List;

public interface User {

    int getFollowerCount();

    String getEmail();

    String getFirstName();

    boolean isVerifiedUser();

    List<String> getLanguages();

    Date getLastSeenAt();

    String getAvatarUrl();

    String getLastName();

    String getBio();

    int getAge();

    String getPhone();

    int getLoginCount();

    boolean isBlocked();

    String getLocation();

    Date getCreatedAt();

    String getObjectId();

    String getUsername();

    List<String> getFriends();

    String getLocale();

    boolean isDataAvailable();

    List<String> getFollowing();

    String getCountry();

    List<String> getGroups();

    int getPostCount();

    List<String> getBlockedUsers();

    boolean isOnline();

    String getDisplayName();

    String getTimezone();

    // Members the Parse user (AppUser) and its local copy (CachedUser) share.

    String getIntro();

    String getDefaultLanguageFilterCode();

    String getRegionLevel1();

    String getRegionLevel2();

    String getRegionLevel3();

    Date getBirthday();

    int getFootprintsDisplayOption();

    String getGender();

    String getWallHeaderImageUrl();

    String getSearchId();

    List<String> getShowCircleIds();

    List<String> getSystemTags();

    List<String> getPostHashtags();

    List<String> getCachedJoinedCircleIds();

    boolean isParseUser();

    List<String> getLanguageFilterCodes();

    int getChatsInfoBubbleColorIndex();

    int getUserType();

    int getFriendshipDistance();

    boolean isHidePostsFromNonFriends();

    boolean isDataMissing();

    /** The wall's cover picture. */
    default String getCoverImageId() {
        // Returns the header image URL itself, so the cover id and that URL are one value.
        return getWallHeaderImageUrl();
    }

    /** A private wall shows its posts to friends only. */
    default boolean hasPrivateWall() {
        // True exactly when posts are hidden from non-friends.
        return isHidePostsFromNonFriends();
    }

    default List<String> getHashtags() {
        // The same list as getPostHashtags, under a shorter name.
        return getPostHashtags();
    }
}
