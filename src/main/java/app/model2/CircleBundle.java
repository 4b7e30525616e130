/*
 * Read-only bundle view: name, pin, edit and active flags, size, and its Member list.
 */
package app.model2;

import java.util.List;

public interface CircleBundle {
    public boolean isPinned();

    public List<? extends Member> getUsers();

    public boolean isEditable();

    int getSize();

    boolean isActive();

    String getObjectId();

    boolean isDataAvailable();

    String getBundleName();

}
