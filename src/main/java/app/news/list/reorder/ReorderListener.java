package app.news.list.reorder;

/**
 * An adapter whose rows can be dragged to a new place or swiped away. Positions are adapter
 * positions.
 */
public interface ReorderListener {
    void moveItem(int fromPosition, int toPosition);

    void removeItem(int position);
}
