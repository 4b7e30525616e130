/*
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview, PhotoView 1.x), a library not
 * served on Maven Central. Only the members the app calls: it reports single taps to an
 * OnPhotoTapListener, on the picture (with the tap's place relative to the picture, 0 to 1) or
 * outside it, and fits a changed picture again on update. The library's pinch and double-tap
 * zoom are not rebuilt.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the picture, each from 0 to 1. */
        void onPhotoTap(View view, float x, float y);

        /** A tap beside the picture. */
        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onSingleTap(e.getX(), e.getY());
            }
        });
        imageView.setOnTouchListener(this);
    }

    /** Called after the picture changed: the view fits the new picture in its centre again. */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.invalidate();
    }

    /** Detaches from the view: it gets no more touches, and no tap is reported. */
    public void cleanup() {
        imageView.setOnTouchListener(null);
        photoTapListener = null;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // A long-clickable view keeps the events itself, so its long-press listener still runs.
        return handled && !imageView.isLongClickable();
    }

    private boolean onSingleTap(float x, float y) {
        if (photoTapListener == null) {
            return false;
        }
        RectF displayRect = getDisplayRect();
        if (displayRect != null && displayRect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - displayRect.left) / displayRect.width(),
                    (y - displayRect.top) / displayRect.height());
        } else {
            photoTapListener.onOutsidePhotoTap();
        }
        return true;
    }

    /** Where the picture is drawn inside the view, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        matrix.postTranslate(imageView.getPaddingLeft(), imageView.getPaddingTop());
        matrix.mapRect(rect);
        return rect;
    }
}
