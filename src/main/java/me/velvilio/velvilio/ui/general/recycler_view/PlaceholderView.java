/*
 * Shows a placeholder panel for a list with no data. It inflates a layout holding a wrapper, a
 * progress bar, a message and a button, then fills its four view fields through ButterKnife.
 * Callers style the parts with color and string resource ids. They then switch between the loading
 * state (showProgress) and the message state (showContent), or hide the whole panel with
 * setHidden. Click listeners set on the panel go to the wrapper, and every method that touches a
 * field needs the binding in setupView to have run first.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;

public class PlaceholderView extends RelativeLayout {

    /**
     * Filled by view binding from the inflated layout; these stay null until setupView has bound
     * them.
     */
    public RelativeLayout mNoDataViewWrapper;
    public ProgressBar    mNoDataViewProgressBar;
    public TextView       mNoDataViewTextView;
    public Button         mNoDataViewButton;


    public PlaceholderView(Context context) {
        super(context);
        setupView(context);
    }

    public PlaceholderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public PlaceholderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    @TargetApi(21)
    public PlaceholderView(Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    /**
     * Each constructor calls this, so the fields are bound before any setter can run. The layout
     * is inflated with no parent, so its root's layout attributes are not applied and addView
     * gives it this RelativeLayout's default params. ButterKnife.bind(this, this) builds
     * PlaceholderView_ViewBinding, which looks the four views up by id under this view.
     */
    public final void setupView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.recycler_view_no_data_view, null);
        addView(contentView);
        ButterKnife.bind(this, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it with no theme; only the
     * wrapper is painted, not this outer layout.
     */
    public void setupBackgroundColor(@ColorRes int backgroundColorRes) {
        Resources resources = getResources();
        int backgroundColor = ResourcesCompat.getColor(resources, backgroundColorRes, null);
        mNoDataViewWrapper.setBackgroundColor(backgroundColor);
    }

    public void setDisplayText(String displayText) {
        mNoDataViewTextView.setText(displayText);
    }

    public void setDisplayText(@StringRes int resId) {
        setDisplayText(getContext().getString(resId));
    }

    public void setDisplayTextColor(@ColorRes int colorResId) {
        int color = ResourcesCompat.getColor(getResources(), colorResId, null);
        mNoDataViewTextView.setTextColor(color);
    }

    /**
     * A null or empty string hides the button instead of setting text. A non-empty string sets the
     * text but leaves visibility as it is, so a button hidden here stays hidden until showContent
     * runs.
     */
    public void setButtonText(String buttonText) {
        if (!TextUtils.isEmpty(buttonText))
            mNoDataViewButton.setText(buttonText);
        else
            mNoDataViewButton.setVisibility(GONE);
    }

    public void setButtonText(@StringRes int resId) {
        setButtonText(getContext().getString(resId));
    }

    public void setButtonColor(@ColorRes int colorResId) {
        ViewUtils.setRoundedBackground(mNoDataViewButton, colorResId, 10f);
    }

    public void setButtonTextColor(@ColorRes int colorResId) {
        int color = ResourcesCompat.getColor(getResources(), colorResId, null);
        mNoDataViewButton.setTextColor(color);
    }

    public void setProgressBarColor(@ColorRes int colorResId) {
        ViewUtils.tintProgressBar(mNoDataViewProgressBar, colorResId);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Proxy to the wrapper view
        mNoDataViewWrapper.setOnClickListener(onClickListener);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }

    public void showProgress() {
        mNoDataViewProgressBar.setVisibility(VISIBLE);
        mNoDataViewTextView.setVisibility(GONE);
        mNoDataViewButton.setVisibility(GONE);
    }

    public void showContent() {
        mNoDataViewProgressBar.setVisibility(GONE);
        mNoDataViewTextView.setVisibility(VISIBLE);
        mNoDataViewButton.setVisibility(VISIBLE);
    }

}
