/*
 * A full-screen player for the path or URL passed in the "videoURLString" extra. It attaches the
 * system media controller, shows a tinted progress bar until the video is prepared, then starts
 * playback and logs a view event. A missing extra or a setup exception closes the screen.
 */
package me.velvilio.velvilio.ui.general;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.R;

public class VideoViewActivity extends AppCompatActivity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the full-screen flag that onCreate sets each time the configuration changes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the data passed in from the caller
        Intent intent = getIntent();
        String videoURLString = intent.getStringExtra("videoURLString");

        // Exit if no data is passed in
        if (TextUtils.isEmpty(videoURLString)) {
            // An empty or missing URL closes the screen before any layout is set.
            finish();
            return;
        }

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);

        // Initialize UI elements
        VideoView videoView = findViewById(R.id.videoView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        ViewUtils.tintProgressBar(progressBar, R.color.DEEP_BLUE_COLOR_42607E);

        // Show native media controller
        try {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // setVideoPath accepts a local path or a URL. Any exception from the controller or
            // source setup is printed, and the screen closes.
            videoView.setVideoPath(videoURLString);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Start playing the video after preparation
        videoView.requestFocus();
        // Playback starts only once the video is prepared, and the progress bar is hidden at that
        // point.
        videoView.setOnPreparedListener((MediaPlayer mp) -> {
            progressBar.setVisibility(View.GONE);
            videoView.start();
        });

        // Track analytics
        AnalyticsTracker.trackEvent("View Video", AnalyticsTracker.buildProperties("Multimedia View", (Object) videoURLString));
    }
}
