package app.ui.base.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup with an optional title over a column of buttons, one per addItem call, in the order added.
 * While it shows, the given window is dimmed; dismissing it, also by a touch outside, restores it.
 */
public class ActionSheet {
    /** Holds the title and the items; subclasses add their own views to it. */
    public final LinearLayout container;
    public final Window window;
    public final PopupWindow popupWindow;

    public ActionSheet(Context context, CharSequence title, Window window) {
        this.window = window;

        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setBackgroundColor(Color.WHITE);

        this.popupWindow = new PopupWindow(this.container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setOnDismissListener(() -> setWindowAlpha(1.0F));

        // A null title leaves the sheet with items only.
        if (title != null) {
            TextView titleTextView = new TextView(context);
            titleTextView.setText(title);
            titleTextView.setGravity(Gravity.CENTER);
            this.container.addView(titleTextView);
        }
    }

    public void addItem(String text, View.OnClickListener listener) {
        Button button = new Button(this.container.getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        this.container.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWindowAlpha(0.5F);
        this.popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        attributes.alpha = alpha;
        this.window.setAttributes(attributes);
    }
}
