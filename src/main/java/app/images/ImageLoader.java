/*
 * Runs each load on a shared pool of four daemon threads. A worker looks in the memory cache under
 * a key made of folder, id, size and scaling mode. On a miss it reads or downloads the image
 * through Utils and scales it, then posts the result to the main thread. targets remembers the
 * newest request per target, so deliver drops results that were overtaken. pending holds the
 * futures so that stopLoading can cancel them.
 */
package app.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.InfoImages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images by key: the file <filesDir>/dhq/Images<folder>/<key>.png when it exists, otherwise the url is fetched and
 * stored there (Utils.loadOrDownloadImage). The bitmap is scaled to the requested size and handed over on the UI thread:
 * set on an ImageView, or passed to a BitmapCallback (a failed load passes a null bitmap and success false).
 */
public class ImageLoader {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, int width, int height, int index, boolean success, String key);

        void onLoadStarted();

        void onLoadFailed();
    }

    /**
     * Static, so all ImageLoader instances share the same four threads; daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * No entry is ever evicted: bitmaps stay until clearCache is called.
     */
    private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    // Latest key asked for each target; an older request that finishes later is not shown.
    private final Map<Object, String> targets = Collections.synchronizedMap(new WeakHashMap<Object, String>());
    private final List<Future<?>> pending = Collections.synchronizedList(new ArrayList<Future<?>>());
    private DataVO data;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /** The content the following loads belong to; named in the log when an image can't be had. */
    public void setData(DataVO data) {
        this.data = data;
    }

    public void loadImage(Object target, String key, String url, int index, int width, int height, int code,
                          boolean looseFit, int defaultRes, boolean expandIfSmall) {
        loadImage(target, key, url, index, width, height, code, looseFit, defaultRes, expandIfSmall, false, "");
    }

    public void loadImage(final Object target, String key, String url, int index, int width, int height, int code,
                          boolean looseFit, int defaultRes, boolean expandIfSmall, boolean fitToHeight, String folder) {
        // A target that is a BitmapCallback becomes the job's listener; any other target, such as
        // an ImageView, gets none.
        final InfoImages job = new InfoImages(target instanceof BitmapCallback ? (BitmapCallback) target : null, key, url,
                index, height, width, code, looseFit, defaultRes, expandIfSmall, fitToHeight, folder);
        // Written before the work is queued, so a later call for the same target replaces this
        // entry and the earlier result is dropped on delivery.
        targets.put(target, job.getInnerFolder() + "/" + key);
        // The placeholder shows at once; defaultRes 0 leaves whatever the view showed before.
        if (target instanceof ImageView && defaultRes != 0) {
            ((ImageView) target).setImageResource(defaultRes);
        }
        final BitmapCallback callback = job.get_listener().get();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onLoadStarted();
                }
            });
        }
        // Finished futures are pruned on each call so the list does not grow with every load; the
        // lock is needed because iterating and removing on a synchronized list is not atomic.
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (pending.get(i).isDone()) {
                    pending.remove(i);
                }
            }
        }
        pending.add(WORKERS.submit(new Runnable() {
            public void run() {
                // Requests for the same image at other sizes or modes get their own entries: h is
                // fit to height, l is loose fit, c is cover, e is expand. For example, id 42 at
                // 300x200 with loose fit, expand and type index 0 ends in "42@300x200le0".
                String cacheKey = job.getInnerFolder() + "/" + job.getId() + "@" + job.getWidth() + "x" + job.getHeight()
                        + (job.isFitToHeight() ? "h" : job.isLooseFit() ? "l" : "c") + (job.isExpandIfsmallImage() ? "e" : "")
                        + job.getTypeIndex();
                Bitmap bitmap = memoryCache.get(cacheKey);
                if (bitmap == null) {
                    bitmap = Utils.loadOrDownloadImage(job.getUrl(), job.getId(), context, job.getTypeIndex(), job.getInnerFolder());
                    if (bitmap != null) {
                        bitmap = scale(bitmap, job);
                        memoryCache.put(cacheKey, bitmap);
                    } else {
                        // A failed load is not cached, so the next request for it tries again.
                        Utils.logMessage("e", "ImageLoader", "no image for " + cacheKey + (data != null ? " of " + data.getCid() : ""));
                    }
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Delivery always runs on the main thread, so views can be touched there.
                        deliver(target, job, result);
                    }
                });
            }
        }));
    }

    private void deliver(Object target, InfoImages job, Bitmap bitmap) {
        // The result is used only while this job is still the one recorded for its target; a
        // request replaced in the meantime, or cleared by stopLoading, is discarded.
        if (!(job.getInnerFolder() + "/" + job.getId()).equals(targets.get(target))) {
            return;
        }
        // Removed once used, so the entry does not outlive the request.
        targets.remove(target);
        BitmapCallback callback = job.get_listener().get();
        if (callback == null) {
            // With no callback, a failed load leaves the placeholder in place.
            if (target instanceof ImageView && bitmap != null) {
                ((ImageView) target).setImageBitmap(bitmap);
            }
            return;
        }
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap, bitmap.getWidth(), bitmap.getHeight(), job.getIndex(), true, job.getId());
        } else {
            // A failure reaches the callback twice: first as onBitmapLoaded with success false,
            // then as onLoadFailed.
            callback.onBitmapLoaded(null, 0, 0, job.getIndex(), false, job.getId());
            callback.onLoadFailed();
        }
    }

    /**
     * No size (0) keeps the bitmap as it is; a smaller bitmap is only enlarged when expandIfSmall is set. fitToHeight scales
     * to the height, looseFit fits inside the box, otherwise the box is covered.
     */
    private Bitmap scale(Bitmap source, InfoImages job) {
        int width = job.getWidth();
        int height = job.getHeight();
        if (width <= 0 || height <= 0) {
            return source;
        }
        if (!job.isExpandIfsmallImage() && source.getWidth() <= width && source.getHeight() <= height) {
            return source;
        }
        Bitmap scaled;
        if (job.isFitToHeight()) {
            // Width follows the aspect ratio: a 400x200 source fitted to height 100 gets width 400
            // * 100 / 200 = 200, with integer division dropping any remainder.
            scaled = Utils.scaleBitmap(source, height, source.getWidth() * height / source.getHeight());
        } else if (job.isLooseFit()) {
            scaled = Utils.scaleBitmapToFit(source, width, height, source.getWidth(), source.getHeight());
        } else {
            scaled = Utils.scaleBitmapToSize(source, width, height, source.getWidth(), source.getHeight(), job.getTypeIndex());
        }
        // If a Utils scaler returns null, the unscaled bitmap is kept.
        return scaled != null ? scaled : source;
    }

    /** Drops the bitmaps this loader keeps in memory. */
    public void clearCache() {
        memoryCache.clear();
    }

    /** Cancels the loads not yet finished; their targets get nothing more. */
    public void stopLoading() {
        synchronized (pending) {
            for (Future<?> future : pending) {
                future.cancel(true);
            }
            pending.clear();
        }
        // Clearing targets as well makes any worker already past cancellation drop its result in
        // deliver.
        targets.clear();
    }
}
