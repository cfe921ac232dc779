/*
 * Stand-in for org.apache.cordova.upshot.animpush.UpshotGifDecoder (the Upshot push SDK's Cordova
 * plugin, proprietary): the frames of a GIF, handed on to android-gif-drawable's GifDrawable.
 */
package org.apache.cordova.upshot.animpush;

import android.graphics.Bitmap;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class UpshotGifDecoder {

    private final GifDrawable gif;

    public UpshotGifDecoder(byte[] data) throws IOException {
        gif = new GifDrawable(data);
    }

    public int getFrameCount() {
        return gif.getNumberOfFrames();
    }

    /** The delay after frame n, in milliseconds. */
    public int getDelay(int n) {
        return gif.getFrameDuration(n);
    }

    public Bitmap getFrame(int n) {
        return gif.seekToFrameAndGet(n);
    }
}
