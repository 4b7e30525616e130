/*
 * Read-only member view: role, join order, id and data flag.
 */
package app.model2;

public interface Member {

    public String getRole();

    public int getJoinOrder();

    String getObjectId();

    boolean isDataAvailable();
}
