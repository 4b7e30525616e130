/*
 * Getters for an int key and two strings; LocalAlertRealmProxy implements them.
 */
package app.model;

public interface LocalAlertInterface {

    int getKey();

    String getAvailableSinceBuild();

    String getTab();
}
