/*
 * An image view measured with the width constraint for both dimensions, so its height follows its
 * width.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    @SuppressWarnings("unused")
    public SquareImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Using the width spec as the height spec means an exact 300-pixel width also gives an
        // exact 300-pixel height. The original height spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
