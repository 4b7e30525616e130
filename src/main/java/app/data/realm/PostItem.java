/*
 * Stores one poll option as a Realm object, table "LocalPollOption", whose fields
 * Post.updateFromServer sets from a remote option. It implements Member by delegation: getObjectId
 * returns objectId, getRole and getText return text, getJoinOrder returns sortOrder, and
 * isDataAvailable returns dataAvailable.
 */
package app.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;

import app.model2.Member;

import java.util.Date;

@RealmClass(name = "LocalPollOption")
public class PostItem extends RealmObject implements Member {

    @PrimaryKey

    public String objectId;

    /// Reference to a Post object
    @RealmField(name = "pollId")
    public String authorId;

    /**
     * Holds the option's join order from the remote source, stored under the column name
     * "overallVotesCount".
     */
    @RealmField(name = "overallVotesCount")

    public int sortOrder;

    public Date createdAt;

    public Date updatedAt;

    public String text;

    /**
     * Set true by Post.updateFromServer on every option it copies; false until then, as a boolean
     * field defaults to false.
     */
    public boolean dataAvailable;

    public PostItem() {
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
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

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int Z3() {
        return sortOrder;
    }

    @Override
    public String getObjectId() {
        return c();
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String K3() {
        return authorId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isDataAvailable() {
        return f();
    }

    @Override
    public String getRole() {
        return H3();
    }

    @Override
    public int getJoinOrder() {
        return Z3();
    }

    public String H3() {
        return text;
    }

    public boolean f() {
        return dataAvailable;
    }

    /** The option's text. */
    public String getText() {
        return text;
    }
}
