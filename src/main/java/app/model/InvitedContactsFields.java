/*
 * Getters for the five string columns that LocalInvitedContactsProxy reads.
 */
package app.model;

public interface InvitedContactsFields {
  public String getUserId();
  String getPhoneNumbersMessaged();
  String getPhoneNumbersInvited();
  String getEmailsMessaged();
  String getEmailsInvited();
}
