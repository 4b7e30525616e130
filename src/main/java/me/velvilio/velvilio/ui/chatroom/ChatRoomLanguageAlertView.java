/*
 * A dismissible banner that fades in to 80% opacity with a language message and hides itself after
 * a delay or when tapped. Its fields are bound in onFinishInflate, so showAlert and hideAlert need
 * that binding to have run. A generation counter keeps an old auto-hide timer from closing a newer
 * alert.
 */
package me.velvilio.velvilio.ui.chatroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import bolts.Task;

import app.language.Language;

import me.velvilio.velvilio.R;

public class ChatRoomLanguageAlertView extends RelativeLayout {

    public ChatRoomLanguageAlertView(Context context) {
        super(context);

        initView(context);
    }

    public ChatRoomLanguageAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ChatRoomLanguageAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public ChatRoomLanguageAlertView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    /**
     * Each constructor calls this, inflating the banner layout without a parent and adding it as
     * this view's child.
     */
    public final void initView(Context context)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.addView(layoutInflater.inflate(R.layout.chat_room_language_alert_view, null));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The view binds to itself, using its own inflated child layout as the source.
        ButterKnife.bind(this, this);
    }

    public RelativeLayout mChatRoomLanguageAlertViewRelativeLayout;
    public TextView mChatRoomLanguageAlertViewTextView;

    // Counts shown alerts, so a timer from an earlier alert leaves a newer one alone.
    private int mAlertGeneration;

    public void showAlert(Language language)
    {
        // only show it if it's currently hidden
        if (mChatRoomLanguageAlertViewRelativeLayout.getVisibility() == GONE)
        {
            // Each shown alert takes a fresh number that its own timer compares against later.
            final int generation = ++mAlertGeneration;

            mChatRoomLanguageAlertViewTextView.setText(
                    mChatRoomLanguageAlertViewTextView.getContext().getString(
                            R.string._ChatRoom_LanguageAlert,
                            language.displayName,
                            language.displayName
                    )
            );

            // when it's tapped, hide it
            setOnClickListener(view -> hideAlert());

            // Add fading-in effect
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 0.8f );
            fadeIn.setDuration(500);
            // Fill-after keeps the view at 0.8 alpha once the fade-in ends instead of snapping
            // back to full opacity.
            fadeIn.setFillAfter(true);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mChatRoomLanguageAlertViewRelativeLayout.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide it automatically after 15 seconds
                    Task
                            .delay(15000L)
                            .continueWith(task -> {
                                // Example: alert 1 is tapped away and alert 2 is shown before
                                // alert 1's timer fires. That timer sees 1 ≠ 2 and leaves alert 2
                                // up.
                                if (generation == mAlertGeneration) {
                                    hideAlert();
                                }
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mChatRoomLanguageAlertViewRelativeLayout.startAnimation(fadeIn);
        }
    }

    public void hideAlert()
    {
        // Cancels a fade-in that is still running, so the fade-out starts cleanly from 0.8.
        mChatRoomLanguageAlertViewRelativeLayout.clearAnimation();

        // Add fading-out effect
        AlphaAnimation fadeOut = new AlphaAnimation(0.8f , 0.0f );
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE only after the fade lets showAlert's visibility check accept the
                // next alert.
                mChatRoomLanguageAlertViewRelativeLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mChatRoomLanguageAlertViewRelativeLayout.startAnimation(fadeOut);
    }
}
