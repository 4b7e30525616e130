/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.androidyoutubeplayer,
 * the 8.x "player" API), which is not served on Maven Central. Only the members the app calls.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

import android.view.View;

/** The player's controls; here only the full-screen button, a plain view of YouTubePlayerView. */
public class PlayerUIController {
    private final View fullscreenButton;

    public PlayerUIController(View fullscreenButton) {
        this.fullscreenButton = fullscreenButton;
    }

    public void showFullscreenButton(boolean show) {
        fullscreenButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
