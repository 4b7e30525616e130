/*
 * Declares getters only, so an implementer decides how the flags, texts, dates, counts, priority
 * and Gift list are stored and derived.
 */
package app.model;

import app.data.realm.Gift;
import io.realm.RealmList;

import java.util.Date;

public interface PollDetails {
  boolean isActive();

  String getAuthorName();

  String getTitle();

  String getSubtitle();

  RealmList<Gift> getItems();

  boolean isPinned();

  int getCount();

  Date getCreatedAt();

  String getLabel();

  String getId();

  boolean isEnabled();

  Date getUpdatedAt();

  String getUrl();

  String getDescription();

  int getPriority();
}
