/*
 * A speech-bubble text view for hints, styled during construction and kept hidden until shown.
 * show registers the popup in UserTipsManager.popups under a tip key, sets its text and click
 * handler and raises it above its siblings. hide removes that key from both of UserTipsManager's
 * maps and hides the popup again. shown mirrors the visible state these methods set.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cpiz.android.bubbleview.BubbleTextView;

import androidx.core.content.res.ResourcesCompat;

import app.helpers.AppUtils;
import app.helpers.UserTipsManager;

import me.velvilio.velvilio.R;

public class UserTipsPopup extends BubbleTextView {
    public String tipKey;
    public boolean shown;

    @SuppressWarnings("unused")
    public UserTipsPopup(Context context) {
        super(context);
        applyStyle();
    }

    @SuppressWarnings("unused")
    public UserTipsPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    @SuppressWarnings("unused")
    public UserTipsPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    public void show(String key, String tips, View.OnClickListener onClickListener) {
        // When this popup moves to a new key, its old entry is dropped. This happens only if the
        // old key still maps to this popup, so another popup registered under that key in the
        // meantime is left in place.
        if (tipKey != null && !tipKey.equals(key) && UserTipsManager.popups.get(tipKey) == this) {
            UserTipsManager.popups.remove(tipKey);
        }
        this.tipKey = key;

        // A popup already registered under the same key is replaced by this one.
        UserTipsManager.popups.put(key, this);

        setOnClickListener(onClickListener);
        setText(tips);
        setVisibility(View.VISIBLE);
        shown = true;

        // Make sure it is above all the views.
        bringToFront();
    }

    public boolean isTipShown() {
        return shown;
    }

    public final void applyStyle() {
        // Text color
        setTextColor(ResourcesCompat.getColor(getResources(), R.color.WHITE_COLOR_FFFFFF, null));

        // A bare float size is taken in scaled pixels.
        setTextSize(15);

        // Bubble and arrow
        float padding = AppUtils.dpToPx(7);
        setCornerRadius(padding, padding, padding, padding);

        int arrowWidth = AppUtils.dpToPx(13);
        int arrowHeight = AppUtils.dpToPx(10);
        setArrowHeight(arrowHeight);
        setArrowWidth(arrowWidth);

        // Border
        setBorderWidth(0);

        // Fill color
        setFillColor(ResourcesCompat.getColor(getResources(), R.color.VELVILIO_ORANGE_FF6C00, null));

        // Paddings
        int horizontalPadding = AppUtils.dpToPx(8);
        int verticalPadding = AppUtils.dpToPx(6);
        int endPadding = AppUtils.dpToPx(9);
        int clearanceBottomPadding = AppUtils.dpToPx(7);
        // Padding is 8 dp left, 6 dp top, 9 dp right and 7 dp bottom.
        setPadding(horizontalPadding, verticalPadding, endPadding, clearanceBottomPadding);

        setVisibility(View.GONE);
        shown = false;
    }

    public void hide() {
        // Both maps are keyed by the last key passed to show.
        UserTipsManager.popups.remove(tipKey);
        UserTipsManager.tipViews.remove(tipKey);

        setVisibility(View.GONE);

        shown = false;
    }
}
