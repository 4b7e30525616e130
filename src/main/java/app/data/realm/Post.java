/*
 * Stores a poll locally as a Realm object, table "LocalPoll", copied from a remote Poll. saveAsync
 * opens a realm for activityId, finds or creates the row by the source's objectId in an async
 * transaction, and calls updateFromServer, which copies the question, flags, counts and dates and
 * rebuilds the option list as PostItem rows linked back by the poll's objectId. The CircleBundle
 * getters read the same fields through short-named accessors, so a stored poll can stand where a
 * remote poll bundle is expected.
 */
package app.data.realm;

import bolts.TaskCompletionSource;
import android.text.TextUtils;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;

import app.model2.CircleBundle;

import app.chat.invite.KCPollOption;
import app.chat.invite.Poll;

import io.realm.RealmQuery;

import java.util.Date;
import java.util.List;

@RealmClass(name = "LocalPoll")
public class Post extends RealmObject implements CircleBundle {

    @PrimaryKey

    public String objectId;

    @RealmField(name = "postId")

    public String authorId;

    @RealmField(name = "question")

    public String content;

    public boolean dataAvailable;

    /**
     * Filled from source.getSize() and read back by R3 and getSize.
     */
    @RealmField(name = "overallVotersCount")

    public int likeCount;

    public Date createdAt;

    public Date updatedAt;

    /**
     * Filled from source.isEditable() and read back by isEditable through g3.
     */
    @RealmField(name = "allowMultipleSelection")

    public boolean flagged;

    /**
     * Filled from source.isPinned() and read back by isPinned through z3.
     */
    @RealmField(name = "isAnonymous")

    public boolean deleted;

    // colon-separated list
    @RealmField(name = "votedPollOptionIdsList")
    public String extra;

    @RealmField(name = "options")

    public RealmList<PostItem> comments;

    public Post() {
    }

    /**
     * Same lookup as findByObjectId; returns null when no poll has that objectId.
     */
    public static Post findById(Realm realm, String objectId) {
        return findByObjectId(realm, objectId);
    }

    public String getQuestion() {
        return content;
    }

    public RealmList<PostItem> getOptions() {
        return comments;
    }

    public boolean getAllowMultipleSelection() {
        return flagged;
    }

    public boolean getIsAnonymous() {
        return deleted;
    }

    public static Post findByObjectId(Realm realm, String objectId) {
        RealmQuery query = realm.where(Post.class);
        query.equalTo("objectId", objectId);
        return (Post) query.findFirst();
    }

    // Async

    public static Task<Void> saveAsync(Poll source, String activityId) {
        // For a null or data-less source, tcs.setResult(null) is called at once and no realm is
        // opened. Otherwise tcs is resolved only in the success or error callback, each after
        // realm.close(). Errors arrive wrapped in a new Exception.
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        if (source == null || !source.isDataAvailable()) {
            tcs.setResult(null);
        } else {
            Realm realm = ParseCloud.getRealm(activityId);
            // Realm runs this body on a background thread with its own realm, given, so every read
            // and write here uses it; the outer realm is closed in the success or error callback.
            realm.executeTransactionAsync(given ->{
                Post post = findByObjectId(given, source.getObjectId());
                // A stored post is updated. When ParseCloud.isManagedValid(post) is false, a new post is
                // inserted and filled from the source.
                if (!ParseCloud.isManagedValid(post)) {
                    post = given.createObject(Post.class, source.getObjectId());
                }
                post.updateFromServer(given, source);
            }, ()->{
                realm.close();
                tcs.setResult(null);
            }, error->{
                realm.close();
                tcs.setError(new Exception(error));
            });
        }
        return tcs.getTask();
    }

    // Writing

    public final void updateFromServer(Realm realm, Poll source) {
        // The option list is rebuilt on every call: options whose data is not available are
        // skipped, so a source with three options, one not loaded, leaves two. Stored PostItem
        // rows are reused by objectId. The poll's own fields are copied after the list, and
        // dataAvailable is set true last.
        setContent(source.getBundleName());
        // Options
        RealmList<PostItem> commentList = new RealmList<>();
        for (KCPollOption sourceOption : source.getUsers()) {
            if (sourceOption.isDataAvailable()) {
                String postObjectId = source.getObjectId();
                PostItem option = null;
                // With a realm, each option is looked up and created if missing as a managed row;
                // with null, plain unmanaged PostItem objects are built instead.
                if (realm != null) {
                    String optionObjectId = sourceOption.getObjectId();
                    RealmQuery query = realm.where(PostItem.class);
                    query.equalTo("objectId", optionObjectId);
                    option = (PostItem) query.findFirst();
                    if (!ParseCloud.isManagedValid(option)) {
                        option = realm.createObject(PostItem.class, sourceOption.getObjectId());
                    }
                }
                else {
                    option = new PostItem();
                    option.setObjectId(sourceOption.getObjectId());
                }
                // Each option records the poll's objectId as its authorId, which PostItem stores
                // under "pollId".
                option.setAuthorId(postObjectId);
                option.setText(sourceOption.getRole());
                // sortOrder takes the option's join order and is stored under "overallVotesCount".
                option.setSortOrder(sourceOption.getJoinOrder());
                option.setCreatedAt(sourceOption.getCreatedAt());
                option.setUpdatedAt(sourceOption.getUpdatedAt());
                option.setDataAvailable(true);
                commentList.add(option);
            }
        }
        setComments(commentList);
        setFlagged(source.isEditable());
        setDeleted(source.isPinned());
        setLikeCount(source.getSize());
        setCreatedAt(source.getCreatedAt());
        setUpdatedAt(source.getUpdatedAt());
        setDataAvailable(true);
    }

    public int R3() {
        return likeCount;
    }

    /**
     * The CircleBundle getters delegate to the short accessors: isEditable to flagged, isPinned to
     * deleted, getUsers to comments, getSize to likeCount, getObjectId to objectId,
     * isDataAvailable to dataAvailable and getBundleName to content.
     */
    @Override
    public boolean isEditable() {
        return g3();
    }

    @Override
    public boolean isPinned() {
        return z3();
    }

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

    /**
     * A poll always reports itself as active, as the remote Poll does.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getBundleName() {
        return e2();
    }

    /**
     * Joins tags with ':' into extra, stored as "votedPollOptionIdsList", e.g. ["o1", "o2"] gives
     * "o1:o2"; an empty list gives "".
     */
    public void setTagList(List<String> tagList) {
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

    public Date b() {
        return createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String c() {
        return objectId;
    }

    public Date d() {
        return updatedAt;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String e2() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean f() {
        return dataAvailable;
    }

    public String getVotedPollOptionIdsList() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean g3() {
        return flagged;
    }

    public String h() {
        return authorId;
    }

    /** The id of the post the poll belongs to. */
    public String getPostId() {
        return authorId;
    }

    public RealmList k2() {
        return comments;
    }

    public boolean z3() {
        return deleted;
    }

    public void setDataAvailable(boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }
}
