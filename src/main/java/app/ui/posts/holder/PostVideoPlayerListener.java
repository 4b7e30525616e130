/*
 * YouTube player listener tied to one post view holder and its shared VideoPlayerState. When the
 * player reports ready, it adds the tracker as a further listener, stores the player in the state
 * and marks the state ready. It then cues the post's video at 0 seconds, which loads the video
 * without starting playback.
 */
package app.ui.posts.holder;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;

import me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder;

public class PostVideoPlayerListener extends AbstractYouTubePlayerListener {
    public final SinglePostViewHolder postHolder;
    public final YouTubePlayer player;
    public final YouTubePlayerTracker tracker;
    public final VideoPlayerState playerState;


    public PostVideoPlayerListener(SinglePostViewHolder holder, YouTubePlayer player, YouTubePlayerTracker tracker, VideoPlayerState playerState) {
        super();

        this.postHolder = holder;
        this.player = player;
        this.tracker = tracker;
        this.playerState = playerState;
    }

    @Override
    public void onReady() {
        player.addListener(tracker);

        playerState.player = player;
        playerState.ready = true;

        player.cueVideo(postHolder.postData.youtubeId, 0.0F);
    }
}
