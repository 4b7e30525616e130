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
 * While it shows, the given window is dimmed; dismiss restores it.
 */
public class ActionSheet extends PopupWindow {
    /** Holds the title and the items; subclasses add their own views to it. */
    public final LinearLayout container;
    public final Window window;

    public ActionSheet(Context context, CharSequence title, Window window) {
        super(context);
        this.window = window;

        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setBackgroundColor(Color.WHITE);
        setContentView(this.container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);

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

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWindowAlpha(0.5F);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        setWindowAlpha(1.0F);
        super.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        attributes.alpha = alpha;
        this.window.setAttributes(attributes);
    }
}
