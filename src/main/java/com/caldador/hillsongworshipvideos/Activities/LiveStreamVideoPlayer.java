/*
 * Builds the whole player in onCreate: the controls are attached to the view, the URI is set and
 * playback is started at once, without waiting for a prepared callback.
 */
package com.caldador.hillsongworshipvideos.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.caldador.hillsongworshipvideos.R;

/**
 * Plays the live stream at the "url" extra in a VideoView with playback controls.
 */
public class LiveStreamVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream_video_player);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the control bar over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("url")));
        videoView.start();
    }
}
