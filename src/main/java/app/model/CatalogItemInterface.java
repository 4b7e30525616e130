/*
 * Declares getters only: label, subtitle, kind and identifier strings, a count, four boolean
 * flags, two dates and a CachedUser.
 */
package app.model;

import app.data.realm.CachedUser;

import java.util.Date;

public interface CatalogItemInterface {

    String getLabel();

    int getCount();

    boolean isEnabled();

    boolean isVisible();

    Date getExpiresAt();

    String getIdentifier();

    Date getUpdatedAt();

    String getSubtitle();

    String getKind();

    boolean isHidden();

    boolean isPinned();

    CachedUser getSettings();
}
