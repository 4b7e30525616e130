/*
 * A small translucent dialog with a white spinner and a message, shown while work is in progress.
 * setUp inflates and binds the layout, then sizes and styles the window. The constructor runs
 * setUp once, and onCreate runs it again with the stored message and cancel flag. The views in use
 * after showing therefore come from the second inflation.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;

public class WaitView extends AlertDialog {
    public String message;
    public boolean cancelable = false;

    public ProgressBar mWaitViewProgressBar;

    public TextView mWaitViewTextView;

    /**
     * A wait view that the back key does not cancel.
     */
    public WaitView(Context context, int messageResId) {
        this(context, messageResId, false);
    }

    public WaitView(Context context, int messageResId, boolean cancelable) {
        super(context, 0);

        // setUp runs before message and cancelable are assigned, so the message first reaches the
        // text view when onCreate calls setUp again.
        setUp(context, cancelable);

        message = context.getString(messageResId);

        this.cancelable = cancelable;
    }

    public final void setUp(Context context, boolean cancelable) {
        View waitView = LayoutInflater.from(context).inflate(R.layout.wait_view, null);
        setContentView(waitView);
        ButterKnife.bind(this, waitView);
        setCancelable(cancelable);
        // Touches outside never dismiss it, even when the back key may cancel it.
        setCanceledOnTouchOutside(false);

        if (message != null) {
            mWaitViewTextView.setText(message);
        }

        // The window is 150 by 100 dp with a transparent background, so only the rounded deep blue
        // content shows.
        getWindow().setLayout(AppUtils.dpToPx(150), AppUtils.dpToPx(100));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ViewUtils.setRoundedBackground(waitView, R.color.DEEP_BLUE_COLOR_022240, 10.f);

        // The whole content, spinner and text included, is drawn at 60% opacity.
        waitView.setAlpha(0.6f);

        ViewUtils.tintProgressBar(mWaitViewProgressBar, R.color.WHITE_COLOR_FFFFFF);
    }

    public void setMessage(Context context, int messageResId) {
        message = context.getString(messageResId);

        // Storing message as well keeps the new text when onCreate rebuilds the views.
        mWaitViewTextView.setText(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUp(getContext(), cancelable);
    }
}
