/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.androidyoutubeplayer,
 * the 8.x "player" API), which is not served on Maven Central. Only the members the app calls.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

/** A listener that ignores every event it doesn't override, as the library's own one does. */
public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onStateChange(PlayerConstants.PlayerState state) {
    }

    @Override
    public void onVideoId(String videoId) {
    }
}
