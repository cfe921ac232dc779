package org.apache.cordova.upshot.animpush;

import android.graphics.Bitmap;
import android.os.SystemClock;

public abstract class UpshotGifAnimator implements Runnable {

    private final UpshotGifDecoder decoder;
    /**
     * Written by stop() from another thread but not volatile, so the loop may not see the change
     * promptly.
     */
    private boolean stopped;

    public UpshotGifAnimator(UpshotGifDecoder decoder) {
        this.decoder = decoder;
    }

    public boolean isRunning() {
        return !stopped;
    }

    /**
     * Override the method below to do something when the frame is loaded.
     *
     * @param currentFrameNumber The number of the current frame (zero
     *                           based)
     * @param nextFrame          The next frame image
     * @param delay              The delay in milliseconds to use before
     *                           requesting the next frame
     * @param frameCount         The total frame count in this animation
     */
    public abstract void updateFrame(int currentFrameNumber, Bitmap nextFrame,
                                     int delay, int frameCount);

    @Override
    public void run() {
        stopped = false;
        int currentFrameNumber = 0;
        while (!stopped) {
            Bitmap frameImage = decoder.getFrame(currentFrameNumber);
            int frameDelay = decoder.getDelay(currentFrameNumber);
            int frameCount = decoder.getFrameCount();
            // With no frames decoded, the loop polls every 250 ms without advancing or calling
            // updateFrame, until frames appear or stop() is called.
            if (frameCount == 0) {
                // Probably not an animation
                SystemClock.sleep(250);
                continue;
            }
            updateFrame(currentFrameNumber, frameImage, frameDelay, frameCount);
            currentFrameNumber++;
            // Frame count is read again here, so a count that shrank during updateFrame still
            // wraps the index back to zero.
            if (currentFrameNumber >= decoder.getFrameCount()) {
                currentFrameNumber = 0;
            }
            // The pause comes after the frame is shown, so each frame stays on screen for its own
            // delay.
            SystemClock.sleep(frameDelay);
        }
        stopped = true;
    }

    /**
     * Starts the animation in a separate thread.
     */
    public void start() {
        // Each call starts a new thread, and run() clears the stopped flag first.
        new Thread(this, getClass().getName()).start();
    }

    /**
     * Stops the animation until the start() method is called.
     */
    public void stop() {
        stopped = true;
    }
}
