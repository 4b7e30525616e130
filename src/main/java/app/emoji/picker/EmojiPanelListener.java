/*
 * Callbacks a host implements to drive the emoji picker; in the grid fragment only addEmoji is
 * called, with the tapped emoji's text.
 */
package app.emoji.picker;

public interface EmojiPanelListener {
    void addEmoji(String emoji);

    void clearRecent();

    void closePicker();

    void hideEmptyState();

    void openPicker();

    void refreshPicker();

    void removeEmoji(String emoji);

    void resetPicker();

    void scrollToTop();

    void selectEmoji(String path);

    void setPickerEnabled(boolean enabled);

    void setPickerVisible(boolean visible);

    void showEmptyState();
}
