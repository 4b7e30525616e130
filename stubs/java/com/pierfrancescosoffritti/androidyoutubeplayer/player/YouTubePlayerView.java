/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.androidyoutubeplayer,
 * the 8.x "player" API), which is not served on Maven Central. Only the members the app calls.
 * The real view hosts YouTube's web player in a WebView; that renderer is not rebuilt. This plain
 * view makes the player, keeps its listeners and state, reports them as the library does (ready
 * after initialize, then cue and pause as state changes) and shows the cued video's id.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YouTubePlayerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView videoTextView;
    private final PlayerUIController playerUIController;
    private ViewPlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoTextView = new TextView(context);
        videoTextView.setGravity(Gravity.CENTER);
        addView(videoTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        playerUIController = new PlayerUIController(fullscreenButton);
    }

    /**
     * Makes the player and hands it to initListener; its listeners are told onReady right after,
     * on the main thread. handleNetworkEvents is kept for the library's signature: there is no
     * network player to reconnect here.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        final ViewPlayer newPlayer = new ViewPlayer();
        player = newPlayer;
        mainHandler.post(() -> {
            if (player != newPlayer) {
                return; // released or initialized again meanwhile
            }
            initListener.onInitSuccess(newPlayer);
            for (YouTubePlayerListener listener : newPlayer.listenersCopy()) {
                listener.onReady();
            }
            newPlayer.setState(PlayerConstants.PlayerState.UNSTARTED);
        });
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    /** Drops the player; it reports nothing more. */
    public void release() {
        if (player != null) {
            player.listeners.clear();
            player = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    private final class ViewPlayer implements YouTubePlayer {
        final Set<YouTubePlayerListener> listeners = new HashSet<>();
        PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNKNOWN;

        List<YouTubePlayerListener> listenersCopy() {
            return new ArrayList<>(listeners);
        }

        void setState(PlayerConstants.PlayerState newState) {
            state = newState;
            for (YouTubePlayerListener listener : listenersCopy()) {
                listener.onStateChange(newState);
            }
        }

        @Override
        public void cueVideo(final String videoId, float startSeconds) {
            mainHandler.post(() -> {
                videoTextView.setText(videoId);
                for (YouTubePlayerListener listener : listenersCopy()) {
                    listener.onVideoId(videoId);
                }
                setState(PlayerConstants.PlayerState.VIDEO_CUED);
            });
        }

        @Override
        public void pause() {
            mainHandler.post(() -> {
                if (state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING) {
                    setState(PlayerConstants.PlayerState.PAUSED);
                }
            });
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return listeners.add(listener);
        }

        @Override
        public boolean removeListener(YouTubePlayerListener listener) {
            return listeners.remove(listener);
        }
    }
}
