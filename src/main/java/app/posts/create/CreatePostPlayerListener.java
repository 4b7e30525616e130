/*
 * Once the YouTube player is ready, stores it on the post-creation activity and cues the video
 * whose id is extracted from the activity's URL. Cueing at 0 seconds loads the video without
 * starting playback.
 */
package app.posts.create;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.create_post.CreatePostActivity;

public class CreatePostPlayerListener extends AbstractYouTubePlayerListener {
    public final CreatePostActivity activity;
    public final YouTubePlayer player;

    public CreatePostPlayerListener(CreatePostActivity activity, YouTubePlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void onReady() {
        this.activity.mYouTubePlayer = this.player;

        this.activity.mYouTubePlayer.cueVideo(AppUtils.extractYoutubeId(this.activity.mYouTubeUrl), 0f);
    }
}
