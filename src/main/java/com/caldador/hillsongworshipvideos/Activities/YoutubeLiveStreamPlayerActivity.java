/*
 * Runs the YouTube Android Player API inside a YouTubeBaseActivity. onCreate reads the id from the
 * extras and starts player setup with the app's API key. This activity, as the
 * OnInitializedListener, then receives either the ready player or the failure. The video is loaded
 * only into a fresh player, and a failure is reported in a long toast that names the reason.
 */
package com.caldador.hillsongworshipvideos.Activities;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.caldador.hillsongworshipvideos.R;

/**
 * Plays a live YouTube stream. The "video_url" extra is already a video id.
 */
public class YoutubeLiveStreamPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Read before initialize is called, so it is already set when the success callback runs.
     */
    private String VideoID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_live_stream_player);

        VideoID = getIntent().getExtras().getString("video_url");

        // Player setup is asynchronous; the video is loaded in onInitializationSuccess.
        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(getString(R.string.youtube_apikey), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When wasRestored is true, the player has come back in its saved state, so it is not
        // loaded again. A missing id loads nothing.
        if (!wasRestored && VideoID != null) {
            player.loadVideo(VideoID);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Toast.makeText(this, getString(R.string.error_player, errorReason.toString()), Toast.LENGTH_LONG).show();
    }
}
