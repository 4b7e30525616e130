/*
 * Stand-in for BubbleView's BubbleTextView (com.cpiz.android.bubbleview), a library not served on
 * Maven Central. Only the members the app calls. A TextView that draws itself as a speech bubble:
 * a filled rounded box with an arrow under it pointing down (centred, or at a target view given to
 * setArrowTo), and an optional border. The library's other arrow directions are not rebuilt.
 */
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class BubbleTextView extends TextView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();

    private float arrowWidth;
    private float arrowHeight;
    private float borderWidth;
    private final float[] cornerRadii = new float[8];
    // The padding asked for; the arrow's height is added below it.
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    // The view the arrow points at; null centres the arrow.
    private View arrowTarget;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xCC000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF000000);
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
    }

    /** Points the arrow at the horizontal centre of target (as the library's setArrowTo). */
    public void setArrowTo(View target) {
        this.arrowTarget = target;
        invalidate();
    }

    private float arrowCenterX() {
        float centerX = getWidth() / 2f;
        if (arrowTarget != null && arrowTarget.getWidth() > 0) {
            int[] own = new int[2];
            int[] target = new int[2];
            getLocationOnScreen(own);
            arrowTarget.getLocationOnScreen(target);
            centerX = target[0] + arrowTarget.getWidth() / 2f - own[0];
            float min = arrowWidth / 2 + cornerRadii[6];
            float max = getWidth() - arrowWidth / 2 - cornerRadii[4];
            centerX = Math.max(min, Math.min(max, centerX));
        }
        return centerX;
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        applyPadding();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornerRadii[0] = cornerRadii[1] = topLeft;
        cornerRadii[2] = cornerRadii[3] = topRight;
        cornerRadii[4] = cornerRadii[5] = bottomRight;
        cornerRadii[6] = cornerRadii[7] = bottomLeft;
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        applyPadding();
    }

    private void applyPadding() {
        super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + Math.round(arrowHeight));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = borderWidth / 2;
        float bottom = getHeight() - arrowHeight - inset;
        box.set(inset, inset, getWidth() - inset, bottom);

        path.reset();
        path.addRoundRect(box, cornerRadii, Path.Direction.CW);
        if (arrowHeight > 0 && arrowWidth > 0) {
            float centerX = arrowCenterX();
            Path arrow = new Path();
            arrow.moveTo(centerX - arrowWidth / 2, bottom);
            arrow.lineTo(centerX, bottom + arrowHeight);
            arrow.lineTo(centerX + arrowWidth / 2, bottom);
            arrow.close();
            path.op(arrow, Path.Op.UNION);
        }
        canvas.drawPath(path, fillPaint);
        if (borderWidth > 0) {
            canvas.drawPath(path, borderPaint);
        }
        super.onDraw(canvas);
    }
}
