/*
 * Wraps the support ViewPager so that an IllegalArgumentException from its touch handling is
 * printed and turned into a "not handled" result instead of propagating. Interception, touch
 * handling and click all use the same catch pattern.
 */
package me.velvilio.velvilio.ui.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores IllegalArgumentException thrown while handling touch events.
 */
public class KCViewPager extends ViewPager {

    public KCViewPager(Context context) {
        super(context);
    }

    public KCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Each finger lift is reported through performClick before the pager itself handles
            // the event.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean performClick() {
        try {
            return super.performClick();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

}
