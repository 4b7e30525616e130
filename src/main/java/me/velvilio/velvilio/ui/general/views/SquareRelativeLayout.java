/*
 * A RelativeLayout measured with the width constraint in place of the height constraint, so it is
 * as tall as it is wide under the same limits.
 */
package me.velvilio.velvilio.ui.general.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    @SuppressWarnings("unused")
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument base constructor exists only from API 21, which the annotation marks.
     */
    @TargetApi(21)
    @SuppressWarnings("unused")
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is discarded: an exact 400-pixel width yields an exact 400-pixel height,
        // and children are measured against that square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
