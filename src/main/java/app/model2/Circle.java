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

}
