/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.androidyoutubeplayer,
 * the 8.x "player" API), which is not served on Maven Central. Only the members the app calls.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

/** Added to a player as a listener, remembers the last state and video id it reported. */
public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNKNOWN;
    private String videoId;

    @Override
    public void onStateChange(PlayerConstants.PlayerState state) {
        this.state = state;
    }

    @Override
    public void onVideoId(String videoId) {
        this.videoId = videoId;
    }

    public PlayerConstants.PlayerState getState() {
        return state;
    }

    public String getVideoId() {
        return videoId;
    }
}
