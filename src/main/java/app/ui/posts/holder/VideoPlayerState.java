/*
 * Mutable per-video record of the container, player view, player and tracker. ready stays false
 * until PostVideoPlayerListener.onReady stores the player and sets it.
 */
package app.ui.posts.holder;

import android.widget.RelativeLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;

public class VideoPlayerState {
    public RelativeLayout container;
    public YouTubePlayerView playerView;
    public YouTubePlayer player;
    public YouTubePlayerTracker tracker;
    public boolean ready = false;

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }
}
