/*
 * A Realm object stores one draft post per poster id, and @RealmField maps several fields to
 * stored column names that differ from the Java names. findCurrentDraft fetches the signed-in
 * user's row, and the accessors then read and write the fields one by one. The caller joins and
 * splits the list-valued text itself, except for circle ids, which setCircleIds joins from a list.
 * On a managed draft, every setter must run inside a Realm write transaction.
 */
package app.core.main.model.realm;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.util.List;

import app.chat.invite.AppUser;

/**
 * The current user's unsent post, one per poster, kept while the create-post screen is left and
 * deleted once the post is saved. Lists are kept as joined strings: circle, included and invited
 * ids with ":", pictures and poll options with a newline, hashtags with a tab.
 */
@RealmClass(name = "LocalPostDraft")
public class PostDraft extends RealmObject {
    /**
     * As primary key it allows one row per poster and is the field findCurrentDraft filters on; it
     * has no setter, so it is set when the row is created.
     */
    @PrimaryKey
    public String posterId;
    /**
     * Stored as ':'-joined ids, written only through setCircleIds and read back as raw text by
     * getCircleIdsText.
     */
    @RealmField(name = "circleIdsList")
    public String circleIds;
    public String words;
    @RealmField(name = "videoURLString")
    public String videoUrl;
    /**
     * Field and column names differ here: videoStorageUrl is stored as videoPath and videoUploadId
     * as videoThumbnailURLString, so a schema change must go by the column names.
     */
    @RealmField(name = "videoPath")
    public String videoStorageUrl;
    @RealmField(name = "videoThumbnailURLString")
    public String videoUploadId;
    @RealmField(name = "imagePathsList")
    public String pictureUrls;
    /**
     * The first link's columns carry a link1 prefix; links 2 and 3 follow the same URL, title and
     * thumbnail pattern.
     */
    @RealmField(name = "link1URLString")
    public String linkSourceUrl;
    @RealmField(name = "link1Title")
    public String linkTitle;
    @RealmField(name = "link1ThumbnailPath")
    public String linkThumbnailUrl;
    @RealmField(name = "link2URLString")
    public String link2Url;
    public String link2Title;
    @RealmField(name = "link2ThumbnailPath")
    public String link2Thumbnail;
    @RealmField(name = "link3URLString")
    public String link3Url;
    public String link3Title;
    @RealmField(name = "link3ThumbnailPath")
    public String link3Thumbnail;
    public String pollQuestion;
    @RealmField(name = "pollOptionTextsList")
    public String pollOptions;
    /**
     * Primitive booleans default to false, so a fresh draft has both poll flags off and
     * shareToWeChat and postToFriends false until they are set.
     */
    @RealmField(name = "pollAllowMultipleSelection")
    public boolean pollAllowsMultipleSelection;
    public boolean pollAnonymous;
    @RealmField(name = "hashtagsList")
    public String hashtags;
    @RealmField(name = "languageFilterCode")
    public String languageCode;
    @RealmField(name = "includedUserIdsList")
    public String includedUserIds;
    @RealmField(name = "invitedUserIdsList")
    public String invitedUserIds;
    public String newsId;
    public boolean shareToWeChat;
    @RealmField(name = "selectedWhereToPost")
    public boolean postToFriends;

    /**
     * Realm needs this public no-argument constructor to create and load instances.
     */
    public PostDraft() {
    }

    /** The signed-in user's draft, or null when there is none. */
    public static PostDraft findCurrentDraft(Realm realm) {
        // Returns the first row whose posterId equals the signed-in user's id; because posterId is
        // the primary key there is at most one.
        return realm.where(PostDraft.class).equalTo("posterId", AppUser.getCurrentUserId()).findFirst();
    }

    public void setCircleIds(List<String> circleIds) {
        // A null or empty list is stored as null rather than an empty string, so an empty
        // selection and a missing one read back the same; for example ["a", "b"] becomes "a:b".
        this.circleIds = circleIds == null || circleIds.isEmpty() ? null : TextUtils.join(":", circleIds);
    }

    /**
     * Returns the joined text as stored, or null when no circle was chosen; callers split on ':'
     * themselves.
     */
    public String getCircleIdsText() {
        return circleIds;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * For a managed draft, these setters write straight to the stored row, so the changes persist
     * when the enclosing transaction commits.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoStorageUrl() {
        return videoStorageUrl;
    }

    public void setVideoStorageUrl(String videoStorageUrl) {
        this.videoStorageUrl = videoStorageUrl;
    }

    public String getVideoUploadId() {
        return videoUploadId;
    }

    public void setVideoUploadId(String videoUploadId) {
        this.videoUploadId = videoUploadId;
    }

    /**
     * The picture text is stored as given; joining it with newlines is left to the caller.
     */
    public String getPictureUrlsText() {
        return pictureUrls;
    }

    public void setPictureUrlsText(String pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public String getLinkSourceUrl() {
        return linkSourceUrl;
    }

    public void setLinkSourceUrl(String linkSourceUrl) {
        this.linkSourceUrl = linkSourceUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkThumbnailUrl() {
        return linkThumbnailUrl;
    }

    public void setLinkThumbnailUrl(String linkThumbnailUrl) {
        this.linkThumbnailUrl = linkThumbnailUrl;
    }

    public String getLink2Url() {
        return link2Url;
    }

    public void setLink2Url(String link2Url) {
        this.link2Url = link2Url;
    }

    public String getLink2Title() {
        return link2Title;
    }

    public void setLink2Title(String link2Title) {
        this.link2Title = link2Title;
    }

    public String getLink2Thumbnail() {
        return link2Thumbnail;
    }

    public void setLink2Thumbnail(String link2Thumbnail) {
        this.link2Thumbnail = link2Thumbnail;
    }

    public String getLink3Url() {
        return link3Url;
    }

    public void setLink3Url(String link3Url) {
        this.link3Url = link3Url;
    }

    public String getLink3Title() {
        return link3Title;
    }

    public void setLink3Title(String link3Title) {
        this.link3Title = link3Title;
    }

    public String getLink3Thumbnail() {
        return link3Thumbnail;
    }

    public void setLink3Thumbnail(String link3Thumbnail) {
        this.link3Thumbnail = link3Thumbnail;
    }

    public String getPollQuestion() {
        return pollQuestion;
    }

    public void setPollQuestion(String pollQuestion) {
        this.pollQuestion = pollQuestion;
    }

    public String getPollOptionsText() {
        return pollOptions;
    }

    public void setPollOptionsText(String pollOptions) {
        this.pollOptions = pollOptions;
    }

    public boolean isPollAllowsMultipleSelection() {
        return pollAllowsMultipleSelection;
    }

    public void setPollAllowsMultipleSelection(boolean pollAllowsMultipleSelection) {
        this.pollAllowsMultipleSelection = pollAllowsMultipleSelection;
    }

    public boolean isPollAnonymous() {
        return pollAnonymous;
    }

    public void setPollAnonymous(boolean pollAnonymous) {
        this.pollAnonymous = pollAnonymous;
    }

    public String getHashtagsText() {
        return hashtags;
    }

    public void setHashtagsText(String hashtags) {
        this.hashtags = hashtags;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Included and invited ids are ':'-joined text set by the caller, unlike circle ids, which
     * have a list setter.
     */
    public String getIncludedUserIdsText() {
        return includedUserIds;
    }

    public void setIncludedUserIdsText(String includedUserIds) {
        this.includedUserIds = includedUserIds;
    }

    public String getInvitedUserIdsText() {
        return invitedUserIds;
    }

    public void setInvitedUserIdsText(String invitedUserIds) {
        this.invitedUserIds = invitedUserIds;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public boolean isShareToWeChat() {
        return shareToWeChat;
    }

    public void setShareToWeChat(boolean shareToWeChat) {
        this.shareToWeChat = shareToWeChat;
    }

    public boolean isPostToFriends() {
        return postToFriends;
    }

    public void setPostToFriends(boolean postToFriends) {
        this.postToFriends = postToFriends;
    }
}
