/*
 * Link movement method that passes the URL of a tapped link to onUrlClick rather than opening it;
 * every touch action other than a release gets the default handling.
 */
package app.ui.base;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class UrlClickMovement extends LinkMovementMethod {

    public abstract void onUrlClick(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (!(event.getAction() == MotionEvent.ACTION_UP)) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts the touch point to text layout coordinates. Example: x 50 with left padding 10
        // and scroll 0 becomes 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
        if (links.length != 0) {
            onUrlClick(links[0].getURL());
        }
        // Returns true even when no link was hit, so the release is always consumed.
        return true;
    }
}
