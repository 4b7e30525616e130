/*
 * Declares getters for five strings, two dates and a boolean; LocalLinkRealmProxy implements them
 * over a stored row.
 */
package app.model;

import java.util.Date;

public interface LocalLinkInterface {

    String getTitle2();

    String getThumbnailURLString();

    String getURLString();

    Date getCreatedAt();

    String getObjectId();

    Date getUpdatedAt();

    boolean getDataAvailable();

    String getPostId();
}
