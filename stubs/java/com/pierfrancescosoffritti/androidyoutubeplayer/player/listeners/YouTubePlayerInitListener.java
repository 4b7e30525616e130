/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.androidyoutubeplayer,
 * the 8.x "player" API), which is not served on Maven Central. Only the members the app calls.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

/** Handed the player once YouTubePlayerView.initialize has made it. */
public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
