/*
 * Caches a remote Link as a Realm row of the LocalLink table and exposes it through Titled, where
 * the subtitle is the stored URL and the description is the thumbnail URL. syncFromLink refreshes
 * a row that already exists with the link's objectId and otherwise writes nothing. applyLink does
 * the copy and sets dataAvailable. closeAndSucceed and closeAndFail end an async write by closing
 * the Realm and completing a Bolts task.
 */
package app.data.realm;

import android.text.TextUtils;

import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import app.outline.ToStringHelper;


import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import app.helpers.AppUtils;
import app.model2.Titled;
import app.chat.invite.Link;

import java.util.Date;

@RealmClass(name = "LocalLink")
public class Story extends RealmObject implements Titled {
    @PrimaryKey
    public String objectId;

    /**
     * Written only through setPostId; applyLink leaves it untouched.
     */
    public String postId;

    public String title;
    @RealmField(name = "thumbnailURLString")
    public String thumbnailUrl;
    @RealmField(name = "URLString")
    public String url;

    public Date createdAt;
    public Date updatedAt;

    /**
     * Set true by applyLink; f returns it.
     */
    public boolean dataAvailable;

    public Story() {
    }

    public static Story findByObjectId(Realm realm, String objectId) {
        return (Story) ToStringHelper.findFirst(realm, realm, Story.class, "objectId", objectId);
    }

    @Override
    public String getTitle() {
        return F2();
    }

    public String getThumbnailURLString() {
        return K2();
    }

    public String getURLString() {
        return L2();
    }

    /**
     * The page URL, as the remote Link's subtitle.
     */
    @Override
    public String getSubtitle() {
        return L2();
    }

    /**
     * The thumbnail URL, as the remote Link's description.
     */
    @Override
    public String getDescription() {
        return K2();
    }

    /**
     * Needs an open write transaction, since applyLink sets fields on the managed row.
     */
    public static void syncFromLink(Link link, Realm realm) {
        Story linkInfo = Story.findByObjectId(realm, link.getObjectId());
        if (ParseCloud.isManagedValid(linkInfo)) {
            linkInfo.applyLink(link);
        }
    }

    /**
     * The title is trimmed, and null is read as empty. An app link sets the title to null. An
     * empty title, or one equal to the URL's host, is replaced by AppUtils.getUrlTitle only when
     * the URL is a document file; otherwise the trimmed value is kept.
     */
    public final void applyLink(Link link) {
        String title = (link.getTitle() != null) ? link.getTitle().trim() : "";
        if (AppUtils.isAppLink(link.getSubtitle())) {
            title = null;
        } else if (TextUtils.isEmpty(title) || AppUtils.getUrlHost(link.getSubtitle()).equals(title)) {
            if (AppUtils.isDocumentFile(link.getSubtitle())) {
                title = AppUtils.getUrlTitle(link.getSubtitle());
            }
        }
        setTitle(title);
        // The thumbnail comes from the link's description and the URL from its subtitle, matching
        // what getDescription and getSubtitle read back.
        setThumbnailUrl(link.getDescription());

        setUrl(link.getSubtitle());
        setCreatedAt(link.getCreatedAt());
        setUpdatedAt(link.getUpdatedAt());
        setDataAvailable(true);
    }

    public static void closeAndSucceed(Realm realm, TaskCompletionSource<Void> taskCompletionSource) {
        realm.close();
        taskCompletionSource.setResult(null);
    }

    public static void closeAndFail(Realm realm, TaskCompletionSource<Void> taskCompletionSource, Throwable error) {
        realm.close();
        taskCompletionSource.setError(new Exception(error));
    }

    /**
     * Short-named getters: F2 title, K2 thumbnailUrl, L2 url, b createdAt, c objectId, d
     * updatedAt, f dataAvailable, h postId.
     */
    public String F2() {
        return title;
    }

    public String K2() {
        return thumbnailUrl;
    }

    public String L2() {
        return url;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataAvailable(boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }

    public Date b() {
        return createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String c() {
        return objectId;
    }

    public Date d() {
        return updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public boolean f() {
        return dataAvailable;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String h() {
        return postId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
