/*
 * Callback that reports a selected position as a plain int index.
 */
package app.news.list;

public interface PositionCallback {
    void onPositionSelected(int position);
}
