/*
 * Callback that hands a selected item back as an untyped Object.
 */
package app.news.list;

public interface ItemCallback {
    void onItemSelected(Object item);
}
