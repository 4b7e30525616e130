/*
 * Read-only view of a user id and its string of circle ids.
 */
package app.model;

public interface LocalSentJoinCircleRequestsListInterface {
    String getUserId();
    String getCircleIdsListWithSentJoinCircleRequests();
}
