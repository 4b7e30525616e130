/*
 * Pairs any object with a fixed position; only the item is reassignable.
 */
package app.language;

public class TypedValue2 {
    public Object item;
    public final int position;

    public TypedValue2(Object item, int position) {
        this.item = item;
        this.position = position;
    }
}
