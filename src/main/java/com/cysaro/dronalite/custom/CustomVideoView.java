/*
 * Video view that tells an optional PlaybackListener about start and pause calls, each time after
 * the base VideoView has handled the call.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    public PlaybackListener playbackListener;

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    @Override
    public void pause() {
        super.pause();
        // With no listener set, the view behaves as a plain VideoView.
        if (playbackListener != null) {
            playbackListener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (playbackListener != null) {
            playbackListener.onStart();
        }
    }

    /**
     * Callbacks fire only for start() and pause() called on this view, not for playback that ends
     * or stops by other means.
     */
    public interface PlaybackListener {
        public void onPause();

        public void onStart();
    }
}
