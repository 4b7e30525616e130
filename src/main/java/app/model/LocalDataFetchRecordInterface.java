/*
 * Read-only view of one user's stored fetch record: a user id, a string of joined circle ids and
 * five nullable dates.
 */
package app.model;

import java.util.Date;

public interface LocalDataFetchRecordInterface {
    String getJoinedCircleIdsList();
    Date getLatestRegularChatMessageUpdatedAt();
    String getUserId();
    Date getLatestJoinedCircleUpdatedAt();
    Date getLatestPostCreatedAt();
    Date getLatestFriendUpdatedAt();
    Date getLatestPostChatMessageUpdatedAt();
}
