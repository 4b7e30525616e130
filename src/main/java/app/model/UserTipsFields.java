/*
 * Getters for the six columns that LocalUserTipsProxy reads and copies.
 */
package app.model;

import java.util.Date;

public interface UserTipsFields {
  public String getUserId();
  String getObjectId();
  String getAndroidTipsList();
  String getIOSTipsList();
  Date getCreatedAt();
  Date getUpdatedAt();
}
