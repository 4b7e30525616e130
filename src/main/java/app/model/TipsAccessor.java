/*
 * Declares getters only: identifiers, title, description, timestamps, version, the synced, deleted
 * and dirty flags, and a CachedUser.
 */
package app.model;

import app.data.realm.CachedUser;

import java.util.Date;

public interface TipsAccessor {

  public String getUserId();

  String getObjectId();

  String getTitle();

  String getDescription();

  Date getCreatedAt();

  Date getUpdatedAt();

  int getVersion();

  boolean isSynced();

  boolean isDeleted();

  boolean isDirty();

  CachedUser getSyncState();

}
