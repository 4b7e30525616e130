/*
 * Tells when the soft keyboard appears or goes away by watching global layout passes of a view's
 * tree, and notifies the registered listeners. Each pass takes the difference between the root
 * view's height and the visible window frame as the keyboard height. mKeyboardShown keeps the last
 * state, so listeners hear once per change rather than on every layout pass. The constructor
 * registers the layout callback, so watching starts as soon as the object exists.
 */
package app.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final List<KeyboardListener> listeners;
    public boolean mKeyboardShown;
    public final View view;

    public interface KeyboardListener {
        void onKeyboardHidden();

        void onKeyboardShown(int i);
    }

    public KeyboardVisibilityListener(View view) {
        this.listeners = new LinkedList<>();
        this.view = view;
        this.mKeyboardShown = false;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        this.view.getWindowVisibleDisplayFrame(rect);
        // A 2000-pixel root with a visible frame from 0 to 1200 gives 800, well over 100, so the
        // keyboard counts as shown and listeners receive 800.
        int height = (this.view.getRootView().getHeight() - (rect.bottom - rect.top));
        if (!this.mKeyboardShown && height > 100) {
            this.mKeyboardShown = true;
            for (KeyboardListener keyboardListener : this.listeners) {
                // Null entries in the list are skipped, not treated as errors.
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardShown(height);
                }
            }
        } else if (this.mKeyboardShown && height < 100) {
            this.mKeyboardShown = false;
            for (KeyboardListener keyboardListener2 : this.listeners) {
                if (keyboardListener2 != null) {
                    keyboardListener2.onKeyboardHidden();
                }
            }
        }
    }
}
