/*
 * Getter-only contract for the seven column values that LocalPollOptionProxy reads from its row.
 */
package app.model;

import java.util.Date;

public interface PollOptionValues {

	String getText();

	String getPollId();

	int getOverallVotesCount();

	Date getCreatedAt();

	String getObjectId3();

	Date getUpdatedAt();

	boolean getDataAvailable(); }
