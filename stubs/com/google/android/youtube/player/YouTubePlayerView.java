package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: a black box that, instead of
 * playing, shows the id of the loaded or cued video. initialize answers later on the main thread:
 * a non-empty developer key gets a StandInPlayer, an empty one DEVELOPER_KEY_INVALID.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView screen;
    private StandInPlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only emptiness is checked; the real view checks the key through the YouTube app
                // and can fail otherwise.
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    player = new StandInPlayer();
                    // wasRestored is always false here; the real view can pass true.
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /** The player initialize handed out, or null before it answered (for tests). */
    public StandInPlayer getPlayer() {
        return player;
    }

    /** Keeps the current video id and whether it plays; shows the id in the view. */
    public class StandInPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private PlayerStyle playerStyle = PlayerStyle.DEFAULT;

        @Override
        public void loadVideo(String videoId) {
            show(videoId, videoId != null);
        }

        @Override
        public void cueVideo(String videoId) {
            show(videoId, false);
        }

        @Override
        public void play() {
            playing = videoId != null;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            playerStyle = style;
        }

        public String getVideoId() {
            return videoId;
        }

        public boolean isPlaying() {
            return playing;
        }

        public PlayerStyle getPlayerStyle() {
            return playerStyle;
        }

        private void show(String id, boolean play) {
            videoId = id;
            playing = play;
            screen.setText(id == null ? "" : id);
        }
    }
}
