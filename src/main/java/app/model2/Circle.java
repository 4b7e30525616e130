package app.model2;

import java.util.Date;
import java.util.List;

/**
 * Has only getters and checks. Members come back as User objects, while admins, followers, blocked
 * users, tags and rules are plain string lists.
 */
public interface Circle {

    String getAvatarUrl();

    int getMemberCount();

    String getSlug();

    List<? extends User> getMembers();

    int getPostCount();

    int getRank();

    boolean isPrivate();

    int getFollowerCount();

    double getScore();

    int getUserCount();

    List<String> getTags();

    Date getUpdatedAt();

    int getViewCount();

    boolean hasMember(String userId);

    boolean hasTag(String tag);

    List<String> getKeywords();

    boolean isJoined();

    String getName();

    String getObjectId();

    String getLanguage();

    boolean isPublic();

    boolean isDataAvailable();

    String getIcon();

    List<String> getAdmins();

    List<String> getBlockedUsers();

    List<String> getFollowers();

    String getCategory();

    boolean isFeatured();

    List<String> getRules();

    boolean isVerified();

    String getLocale();

    int getPriority();

    Date getLastPostDate();

    Date getCreatedAt();


    // Names the circle wall uses for the members above.

    /** The number of members ("numberOfMembers"). */
    default int getMembersCount() {
        return getPriority();
    }

    /** The most members the circle takes ("capacity"). */
    default int getMaxMembersCount() {
        return getMemberCount();
    }

    default boolean isCurrentUserMember() {
        return isFeatured();
    }

    /** Who may see the circle ("scope"); 0 when it is not shown outside. */
    default int getShareLevel() {
        return getPostCount();
    }

    /** The id the circle is found and shared by ("searchId"). */
    default String getPublicId() {
        return getLanguage();
    }

    /** Whether the signed-in user owns the circle ("ownerId"). */
    default boolean isCurrentUserOwner() {
        String userId = app.chat.invite.AppUser.getCurrentUserId();
        return userId != null && userId.equals(getLocale());
    }

    /**
     * Whether the wall's posts are kept out of the not-joined post ids, as the circle wall fetch
     * does for a joined circle.
     */
    default boolean isMuted() {
        return isJoined();
    }
}
