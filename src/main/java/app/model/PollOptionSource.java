/*
 * Getter-only contract: id, title, active flag, two timestamps, CachedUser owner, LocalPost and a
 * data-available flag.
 */
package app.model;

import app.data.realm.CachedUser;
import app.data.realm.LocalPost;

import java.util.Date;

public interface PollOptionSource {

	String getObjectId2();
	String getTitle();

	boolean isActive();
	Date getCreatedAt();
	Date getUpdatedAt();

	CachedUser getOwner();
	LocalPost getMeta();

	boolean getDataAvailable(); }
