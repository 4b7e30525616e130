package app.core.main.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Local record of a post whose chat invites are still unread, one per post id. It is deleted once
 * the post's invites are marked read.
 */
public class PostInviteRecord extends RealmObject {
    @PrimaryKey
    public String postId;

    public PostInviteRecord() {
    }
}
