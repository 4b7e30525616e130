/*
 * Declares getters for a poll record's fields, implemented by LocalPollProxy, with the options
 * exposed as a RealmList of PostItem.
 */
package app.model;

import app.data.realm.PostItem;

import java.util.Date;

public interface LocalPollAccessors {
  Date getCreatedAt();

  boolean getIsAnonymous();

  int getOverallVotersCount();

  String getQuestion();

  boolean getDataAvailable();

  String getObjectId();

  String getVotedPollOptionIdsList();

  boolean getAllowMultipleSelection();

  String getPostId();

  Date getUpdatedAt();

  RealmList<PostItem> getOptions();
}
