/*
 * Shows a small progress dialog: a white-tinted spinner and an optional message on a translucent,
 * rounded, fixed-size panel that the user cannot cancel. The constructor builds and binds the
 * layout once. onCreate builds it again, applying the stored message and cancelable flag, so the
 * view fields then refer to the second layout.
 */
package me.velvilio.velvilio.ui.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.utils.DialogUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;

public class WaitView extends android.support.v7.app.c {

	private String message;
	private boolean cancelable = false;

	@BindView(R.id.waitViewProgressBar)
	ProgressBar mWaitViewProgressBar;
	@BindView(R.id.waitViewTextView)
	TextView mWaitViewTextView;

	public WaitView(Context context, int messageID) {
		super(context);
		// This runs while message is still null, so the text view keeps its layout text until
		// setMessage or onCreate fills it in.
		initView(context, false);
		message = context.getString(messageID);
		cancelable = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rebuilding here replaces the constructor's layout and re-binds both fields, which is
		// when the stored message is first shown.
		initView(getContext(), cancelable);
	}

	private void initView(Context context, boolean cancelable) {
		View popupView = LayoutInflater.from(context).inflate(R.layout.wait_view, null);
		setContentView(popupView);

		ButterKnife.a(this, popupView);

		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);

		if (message != null) {
			mWaitViewTextView.setText(message);
		}

		// Set the pop up size
		getWindow().setLayout(DialogUtils.dpToPx(150.0F), DialogUtils.dpToPx(100.0F));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ViewUtils.setRoundedBackground(popupView, R.color.DEEP_BLUE_COLOR_022240, 10.0F);
		// Alpha applies to the whole panel, so the text and the spinner are drawn at 60% as well.
		popupView.setAlpha(0.6f);

		// Tint the indeterminate progress bar white
		mWaitViewProgressBar.getIndeterminateDrawable().setColorFilter(android.support.v4.content.a.b_2.a(getContext().getResources(), R.color.WHITE_COLOR_FFFFFF), PorterDuff.Mode.SRC_IN);
	}

	public final void setMessage(Context context, int messageID) {
		message = context.getString(messageID);
		// This works before show() too, because the constructor has already bound
		// mWaitViewTextView.
		mWaitViewTextView.setText(message);
	}
}
