/*
 * Process-wide map from string keys to VideoPlayerState, created on the first getInstance call and
 * reused afterwards.
 */
package app.ui.posts.holder;

import java.util.HashMap;

public class VideoPlayerStateCache extends HashMap<String, VideoPlayerState> {
    public static VideoPlayerStateCache instance;

    public static VideoPlayerStateCache getInstance() {
        if (instance == null) {
            instance = new VideoPlayerStateCache();
        }

        return instance;
    }

}
