/*
 * Callback with a single no-argument hook that runs an action.
 */
package app.ui.base;

public interface ActionListener {
    void onAction();
}
