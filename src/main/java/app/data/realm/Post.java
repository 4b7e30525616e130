package app.data.realm;

import bolts.TaskCompletionSource;
import android.text.TextUtils;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.RealmList;
import app.model.f2;
import io.realm.RealmObject;
import g.b.r0.n_2;
import io.realm.Realm;

import app.model2.CircleBundle;

import app.chat.invite.KCPollOption;
import app.chat.invite.Poll;

import io.realm.RealmQuery;

import java.util.Date;
import java.util.List;

/**
 * Local copy of a Poll: content, options stored as comments, a counter and flags, all filled by
 * updateFromServer.
 */
public class Post extends RealmObject implements CircleBundle, f2 {

    public String objectId;

    public String authorId;

    public String content;

    public boolean dataAvailable;

    public int likeCount;

    public Date createdAt;

    public Date updatedAt;

    public boolean flagged;

    public boolean deleted;

    // colon-separated list
    public String extra;

    public RealmList<PostItem> comments;

    public Post() {
        if (this instanceof n_2) {
            ((n_2) this).f1();
        }
    }

    public static Post findByObjectId(Realm realm, String objectId) {
        realm.k();
        RealmQuery query = new RealmQuery<>(realm, Post.class);
        query.a("objectId", objectId);
        return (Post) query.f();
    }

    // Async

    public static Task<Void> saveAsync(Poll source, String activityId) {
        // For a null or data-less source, tcs.a((Void) null) is called at once and no realm is
        // opened. Otherwise tcs is resolved only in the success or error callback, each after
        // realm.close(). Errors arrive wrapped in a new Exception.
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        if (source == null || !source.isDataAvailable()) {
            tcs.a((Void) null);
        } else {
            Realm realm = ParseCloud.a(activityId);
            realm.a(given->{
                Post post = findByObjectId(given, source.getObjectId());
                // Only a stored post is updated. When ParseCloud.a(post) is false, the source is
                // dropped, not inserted.
                if (ParseCloud.a(post)) {
                    post.updateFromServer(given, source);
                }
            }, ()->{
                realm.close();
                tcs.a((Void) null);
            }, error->{
                realm.close();
                tcs.a(new Exception(error));
            });
        }
        return tcs.a;
    }

    // Writing

    public final void updateFromServer(Realm realm, Poll source) {
        // Field mapping: getBundleName to content, getUsers to comments, isEditable to flagged,
        // isPinned to deleted, getSize to likeCount.
        setContent(source.getBundleName());
        // Options
        RealmList<PostItem> commentList = new RealmList<>();
        for (KCPollOption sourceOption : source.getUsers()) {
            // Options without available data are skipped and never reach the new comment list.
            if (sourceOption.isDataAvailable()) {
                String postObjectId = source.getObjectId();
                PostItem option = null;
                // With a realm, the option is looked up by objectId, and realm.a supplies one when
                // ParseCloud.a rejects the result. Without a realm, a fresh PostItem is built.
                if (realm != null) {
                    String optionObjectId = sourceOption.getObjectId();
                    realm.k();
                    RealmQuery query = new RealmQuery<>(realm, PostItem.class);
                    query.a("objectId", optionObjectId);
                    option = (PostItem) query.f();
                    if (!ParseCloud.a(option)) {
                        option = realm.a(PostItem.class, sourceOption.getObjectId());
                    }
                }
                else {
                    option = new PostItem();
                    option.setObjectId(sourceOption.getObjectId());
                }
                // authorId on an option holds the owning post's objectId, not a user id.
                option.setAuthorId(postObjectId);
                option.setText(sourceOption.getRole());
                option.setSortOrder(sourceOption.getJoinOrder());
                option.setCreatedAt(sourceOption.getCreatedAt());
                option.setUpdatedAt(sourceOption.getUpdatedAt());
                option.setDataAvailable(true);
                commentList.add(option);
            }
        }
        // The list is replaced, not merged, so options absent from source drop out of comments.
        setComments(commentList);
        setFlagged(source.isEditable());
        setDeleted(source.isPinned());
        setLikeCount(source.getSize());
        setCreatedAt(source.getCreatedAt());
        setUpdatedAt(source.getUpdatedAt());
        // dataAvailable goes true only after every other field is written.
        setDataAvailable(true);
    }

    @Override
    public int R3() {
        return likeCount;
    }

    @Override
    public boolean isEditable() {
        return g3();
    }

    @Override
    public boolean isPinned() {
        return z3();
    }

    /**
     * getUsers returns the PostItem list held in comments, and getSize returns likeCount.
     */
    @Override
    public List getUsers() {
        return k2();
    }

    @Override
    public int getSize() {
        return R3();
    }

    @Override
    public String getObjectId() {
        return c();
    }

    @Override
    public boolean isDataAvailable() {
        return f();
    }

    @Override
    public String getBundleName() {
        return e2();
    }

    public void setTagList(List<String> tagList) {
        // A tag containing ':' cannot be told apart from two tags in the joined string.
        setExtra(TextUtils.join(":", tagList));
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setComments(RealmList<PostItem> comments) {
        this.comments = comments;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public Date b() {
        return createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String c() {
        return objectId;
    }

    @Override
    public Date d() {
        return updatedAt;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public String e2() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean f() {
        return dataAvailable;
    }

    @Override
    public String f2() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public boolean g3() {
        return flagged;
    }

    @Override
    public String h() {
        return authorId;
    }

    @Override
    public RealmList k2() {
        return comments;
    }

    @Override
    public boolean z3() {
        return deleted;
    }

    public void setDataAvailable(boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }
}
