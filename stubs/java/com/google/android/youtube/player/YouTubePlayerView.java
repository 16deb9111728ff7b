// Stand-in for the YouTube Android Player API's YouTubePlayerView (the library is not served): a
// text view that, once initialized, hands a player to the listener and shows the cued video id and
// whether it is playing. No video is fetched or played.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    private String videoId;
    private boolean playing;

    public YouTubePlayerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    private void showState() {
        setText((playing ? "\u25B6 " : "") + "YouTube: " + (videoId == null ? "" : videoId));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void setShowFullscreenButton(boolean show) {
            }

            @Override
            public void cueVideo(String id) {
                videoId = id;
                playing = false;
                showState();
            }

            @Override
            public void play() {
                playing = videoId != null;
                showState();
            }
        }, false);
    }
}
