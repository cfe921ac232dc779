/*
 * Holds a Glide Engine, BitmapPool and DecodeFormat, all set once by the constructor, plus a
 * Handler bound to the main looper, which posts work to the UI thread.
 */
package app.render;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Engine;

public final class RenderConfig {
    public final Engine loader;
    public final BitmapPool pool;
    public final DecodeFormat format;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RenderConfig(Engine loader, BitmapPool pool, DecodeFormat format) {
        this.loader = loader; this.pool = pool; this.format = format;
    }
}
