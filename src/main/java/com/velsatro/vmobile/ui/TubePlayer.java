/*
 * Plays one video with the YouTube Android Player API. onCreate reads the video id from the intent
 * and starts initializing the player view with a key built from four string resources. The library
 * then calls back on success or failure. A recoverable failure shows the library's error dialog,
 * whose result arrives in onActivityResult, which starts initialization again.
 */
package com.velsatro.vmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velsatro.vmobile.R;

public class TubePlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code shared by the error dialog and onActivityResult, so the returning result can be
     * matched to the recovery attempt.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_player);

        videoId = getIntent().getStringExtra("youtube_video_id");

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(getYoutubeApiKey(), this);
    }

    /**
     * The key is the plain concatenation of the four parts in this order, so changing the order or
     * any part changes the key.
     */
    private String getYoutubeApiKey() {
        return getResources().getString(R.string.youtube_api_key_part1) +
            getResources().getString(R.string.youtube_api_key_part2) +
            getResources().getString(R.string.youtube_api_key_part3) +
            getResources().getString(R.string.youtube_api_key_part4);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        player.setShowFullscreenButton(true);
        // A restored player keeps its previous video and position, so cueing and starting playback
        // happen only on a fresh start.
        if (!wasRestored) {
            player.cueVideo(videoId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    player.play();
                }
            });
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String errorMessage = errorReason.toString();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getYoutubeApiKey(), this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

}
