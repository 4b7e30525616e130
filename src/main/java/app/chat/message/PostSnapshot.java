/*
 * Plain holder for a few post fields. The Gift constructor copies seven Gift getters into fields
 * with different names, such as the recipient id into url; the String constructor sets only name.
 */
package app.chat.message;

import app.data.realm.Gift;

import java.util.Date;

public class PostSnapshot {
    public Date createdDate;

    public String content;
    public String id;
    public String name;
    public String summary;
    public String url;
    public Date updatedDate;

    public PostSnapshot(Gift gift) {
        this.id = gift.getObjectId();
        this.content = gift.getUserId();
        this.name = gift.getGiverId();
        this.url = gift.getRecipientId();
        this.summary = gift.getChatMessageId();
        this.createdDate = gift.getCreatedAt();
        this.updatedDate = gift.getUpdatedAt();
    }

    public PostSnapshot(String str) {
        this.name = str;
    }
}
