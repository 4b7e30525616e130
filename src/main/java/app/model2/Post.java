package app.model2;

import java.util.Date;
import java.util.List;

/**
 * A post that exposes its author both as a User object and as an id string. It also links to
 * circles, a bundle and Titled sections.
 */
public interface Post {
    String getTopic();

    String getBody();

    List<String> getAttachments();

    boolean isReported();

    String getThumbnail();

    boolean isPublished();

    User getAuthor();

    List<String> getImages();

    List<? extends Circle> getCircles();

    String getSummary();

    String getLink();

    List<String> getReactions();

    List<String> getMentions();

    boolean isPinnedPost();

    List<Titled> getSections();

    boolean isHidden();

    /**
     * Checks a like by user id string.
     */
    boolean hasLikedBy(String userId);

    int getLikeCount();

    boolean isActive();

    int getCommentCount();

    Date getCreatedAt();

    boolean isEdited();

    List<String> getFiles();

    boolean isArchived();

    List<String> getLinks();

    CircleBundle getBundle();

    String getAuthorId();

    List<String> getPostTags();

    Date getPublishedAt();

    String getObjectId();

    List<String> getVideos();

    boolean isDataAvailable();

    /** The stored "isPrivate" flag, as isPublished reads it. */
    default boolean isPrivate() {
        return isPublished();
    }

    /** A shared (two-way) post is one whose "isDeleted" flag is set, as isPinnedPost reads it. */
    default boolean isShared() {
        return isPinnedPost();
    }

    /** The members of the post's chat: the joined user ids. */
    default List<String> getMemberIds() {
        return getReactions();
    }

    /** A closed post is locked: no one new can follow it. */
    default boolean isClosed() {
        return isArchived();
    }

    /** The sender of the newest stored chat invite for this post, or null when none is stored. */
    default User getInviter() {
        return app.data.realm.Notification2.findInviter(getObjectId());
    }
}
