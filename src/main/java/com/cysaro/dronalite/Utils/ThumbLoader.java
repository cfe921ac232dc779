package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cysaro.dronalite.custom.ImageThumbLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.concurrent.ExecutionException;

// Fetches a 100x100 thumbnail in the background, then writes and shows it on the UI thread.
public class ThumbLoader implements Runnable {
    public final Activity activity;
    public final String imagePath;
    public final File file;
    public final ImageThumbLayout layout;
    // This loader's own bitmap, which its ThumbUpdater saves and shows.
    public Bitmap futureTarget;

    public ThumbLoader(Activity activity, String imagePath, File file, ImageThumbLayout layout) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.file = file;
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            // Blocks this worker thread until the 100x100 bitmap is ready, so run() must not be
            // called on the UI thread.
            futureTarget = (Bitmap) Glide.with(activity).load(imagePath).asBitmap().into(100, 100).get();
            Utils.setCachedBitmap(futureTarget);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } catch (ExecutionException e) {
            return;
        }
        // Posted only when the fetch succeeded, so the updater saves and shows this image's bitmap.
        activity.runOnUiThread(new ThumbUpdater(this));
    }

}
