package app.ui.base.popups;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;

/**
 * A one-time tip shown beside a view: a rounded message bubble in a popup window that a tap on it
 * or outside it dismisses.
 */
public class PromptPopup {

    /** Where the tip sits relative to its anchor; AUTO picks above or below by the room there is. */
    public enum Direction {
        AUTO,
        UP,
        DOWN,
        LEFT,
        RIGHT,
        NONE,
    }

    public String tipId;
    public final TextView messageText;
    public final PopupWindow tooltip;

    public PromptPopup(Context context) {
        messageText = new TextView(context);
        int padding = AppUtils.dpToPx(12);
        messageText.setPadding(padding, padding, padding, padding);
        messageText.setTextColor(ContextCompat.getColor(context, R.color.WHITE_COLOR_FFFFFF));
        messageText.setMaxWidth(AppUtils.dpToPx(260));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.BLACK_COLOR_000000));
        background.setCornerRadius(AppUtils.dpToPx(8));
        messageText.setBackground(background);

        tooltip = new PopupWindow(messageText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tooltip.setOutsideTouchable(true);
        tooltip.setFocusable(true);
        messageText.setOnClickListener(view -> dismiss());
    }

    /** Shows the tip on the given side of the anchor; NONE centres it on the anchor's window. */
    public void show(View anchor, Direction direction) {
        messageText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = messageText.getMeasuredWidth();
        int height = messageText.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        if (direction == Direction.AUTO) {
            direction = location[1] > height ? Direction.UP : Direction.DOWN;
        }
        int x = location[0] + (anchor.getWidth() - width) / 2;
        int y = location[1] + (anchor.getHeight() - height) / 2;
        switch (direction) {
            case UP:
                y = location[1] - height;
                break;
            case DOWN:
                y = location[1] + anchor.getHeight();
                break;
            case LEFT:
                x = location[0] - width;
                break;
            case RIGHT:
                x = location[0] + anchor.getWidth();
                break;
            case NONE:
                tooltip.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                return;
            default:
                break;
        }
        tooltip.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    /** Dismisses the tip; UserTipsManager keeps tracking it until its clearTips runs. */
    public void dismiss() {
        if (tooltip.isShowing()) {
            tooltip.dismiss();
        }
    }
}
