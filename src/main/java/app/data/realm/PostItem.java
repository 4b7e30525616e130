package app.data.realm;

import app.model.d2;
import io.realm.RealmObject;
import g.b.r0.n_2;

import app.model2.Member;

import java.util.Date;

/**
 * One poll option. authorId holds the objectId of its Post, set in Post.updateFromServer.
 */
public class PostItem extends RealmObject implements Member, d2 {

    public String objectId;

    /// Reference to a Post object
    public String authorId;

    public int sortOrder;

    public Date createdAt;

    public Date updatedAt;

    public String text;

    public boolean dataAvailable;

    public PostItem() {
        if (this instanceof n_2) {
            ((n_2) this).f1();
        }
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

    @Override
    public Date b() {
        return createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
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

    @Override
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

    @Override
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
        // The Member view calls text the role and sortOrder the join order; no separate fields
        // back them.
        return H3();
    }

    @Override
    public int getJoinOrder() {
        return Z3();
    }

    @Override
    public String H3() {
        return text;
    }

    @Override
    public boolean f() {
        return dataAvailable;
    }
}
