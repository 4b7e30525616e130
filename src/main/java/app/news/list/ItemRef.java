/*
 * Holds an item together with its position; both fields are final.
 */
package app.news.list;

public class ItemRef {
    public final Object item;
    public final int position;

    public ItemRef(Object item, int position) {
        this.item = item;
        this.position = position;
    }
}
