package app.render;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;

import dhq__.bitmap.BitmapPool;
import dhq__.engine.ImageEngine;

public final class RenderConfig {
    public final ImageEngine loader;
    public final BitmapPool pool;
    public final DecodeFormat format;
    /**
     * Bound to the main looper, so work posted through this handler runs on the UI thread
     * whichever thread builds the config.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RenderConfig(ImageEngine loader, BitmapPool pool, DecodeFormat format) {
        this.loader = loader; this.pool = pool; this.format = format;
    }
}
