/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.androidyoutubeplayer,
 * the 8.x "player" API), which is not served on Maven Central. Only the members the app calls.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerConstants {
    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }
}
