package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view measured with one spec whose size is scaled from the width spec's by 0.382.
 */
public class Square382ImageView extends AppCompatImageView {
    @SuppressWarnings("unused")
    public Square382ImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public Square382ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public Square382ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square side scaled from the width spec's size by 0.382, in the width spec's mode.
        int square382Size = MeasureSpec.makeMeasureSpec((int) Math.round(MeasureSpec.getSize(widthMeasureSpec) * 0.382), MeasureSpec.getMode(widthMeasureSpec));

        // The same spec for both dimensions keeps the view square; the height spec is ignored.
        super.onMeasure(square382Size, square382Size);
    }
}
