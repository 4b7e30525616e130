/*
 * A platform SearchView whose close button, instead of its default handling, empties the query
 * without submitting it, hides the soft keyboard and drops focus. Every constructor wires that
 * button right after the base class has built its children.
 */
package me.velvilio.velvilio.ui.general.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SearchView;

import app.realm.migration.ViewUtils;

public class KCSearchView extends SearchView {
    public ImageView closeButton;

    public KCSearchView(Context context) {
        super(context);

        setupCloseButton();
    }

    public KCSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupCloseButton();
    }

    @TargetApi(21)
    public KCSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupCloseButton();
    }

    public final void setupCloseButton() {
        // Layout previews skip the lookup, which leaves closeButton null.
        if (isInEditMode()) {
            return;
        }

        if (closeButton == null) {
            // The platform's close button id is resolved by name at run time, then searched for
            // among this view's children.
            closeButton = findViewById(getResources().getIdentifier("android:id/search_close_btn", null, null));
        }

        closeButton.setOnClickListener(v -> {
            // false means the cleared query is not submitted.
            setQuery("", false);

            clearSearch();
        });
    }

    public void hideKeyboard() {
        ViewUtils.hideKeyboard(this);
    }

    public void clearSearch() {
        ViewUtils.hideKeyboard(this);

        clearFocus();
    }
}
