/*
 * A banner row inflated into a container with a subtitle and a green rounded button. It slides
 * down into view, stays for a while, then slides back up and removes itself. Both create methods
 * inflate without attaching and hand off to setupButton, which fills the subtitle, styles the
 * button, attaches the caller's click handler and adds the view to the container. slideIn and
 * slideOut then run in that order on timers from a Handler bound to the calling thread's looper.
 * The listener is called once the view is gone.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;

public class ShareScreenshotView extends LinearLayout {

    public ShareScreenshotView(Context context) {
        super(context);
    }

    public ShareScreenshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareScreenshotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called once the view has been removed from its container after sliding out.
     */
    public interface AnimationEndListener {
        void onEnd();
    }

    public static ShareScreenshotView create(AppCompatActivity host, ViewGroup container, int subtitleId, View.OnClickListener onClickListener) {
        // attachToRoot is false, so setupButton is the one place that adds the view to the
        // container.
        ShareScreenshotView view = (ShareScreenshotView) host.getLayoutInflater().inflate(R.layout.share_screenshot_view, container, false);

        setupButton(view, host, container, subtitleId, onClickListener);

        return view;
    }

    public static ShareScreenshotView create(Fragment fragment, ViewGroup container, int subtitleId, View.OnClickListener onClickListener) {
        ShareScreenshotView view = (ShareScreenshotView) fragment.getLayoutInflater().inflate(R.layout.share_screenshot_view, container, false);

        // The fragment's context is used to look up the subtitle string.
        setupButton(view, fragment.getContext(), container, subtitleId, onClickListener);

        return view;
    }

    public static void setupButton(ShareScreenshotView view, Context context, ViewGroup container, int subtitleId, View.OnClickListener onClickListener) {
        TextView subtitle = view.findViewById(R.id.shareScreenshotViewSubtitle);
        subtitle.setText(context.getString(subtitleId));

        Button button = view.findViewById(R.id.shareScreenshotViewButton);
        ViewUtils.setRoundedBackground(button, R.color.PURE_GREEN_COLOR_389C42, 5);
        button.setOnClickListener(onClickListener);

        // After this the view is a child of container. slideIn and slideOut should get the same
        // container so that the later removal applies to it.
        container.addView(view);
    }

    public void slideIn(ViewGroup container, AnimationEndListener animationEndListener) {
        setVisibility(View.VISIBLE);

        // Starts 66 dp above its place and moves down into it over 500 ms; fillAfter keeps the
        // final position once the animation ends.
        TranslateAnimation animate = new TranslateAnimation(0, 0, -AppUtils.dpToPx(66), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        startAnimation(animate);

        // The exit starts 3500 ms after slideIn is called, counted from the start of the 500 ms
        // entry animation.
        new Handler().postDelayed(() -> slideOut(container, animationEndListener), 3500);
    }

    public void slideOut(ViewGroup container, AnimationEndListener animationEndListener) {
        // The button is disabled first, so taps during the exit are ignored.
        findViewById(R.id.shareScreenshotViewButton).setEnabled(false);

        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -AppUtils.dpToPx(66));
        animate.setDuration(350);
        animate.setFillAfter(true);
        startAnimation(animate);

        // The delay equals the 350 ms exit animation, so removal happens as it finishes, about
        // 3850 ms after slideIn. animationEndListener must not be null, since it is called
        // directly.
        new Handler().postDelayed(() -> {
            container.removeView(ShareScreenshotView.this);

            animationEndListener.onEnd();
        }, 350);
    }
}
