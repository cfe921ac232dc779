/*
 * Holds a content observer with an activity and a listener, and removes that observer from the
 * activity's content resolver in unregister. Each override in the observer only defers to the base
 * class.
 */
package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ContentWatcher {

    /**
     * new Handler() binds to the constructing thread's Looper, so this object must be created on a
     * thread that has one.
     */
    public ContentObserver observer = new ContentObserver(new Handler()) {

        public String text = "";

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }
    };
    public Activity activity;
    public Listener listener;

    public WeakReference<Activity> activityRef;

    public ContentWatcher(Activity activity, ContentWatcher.Listener listener) {
        this.activity = activity;
        this.activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
    }


    public void unregister() {
        // The weak reference is read without a null check, so unregister must run while the
        // activity is still reachable.
        ContentResolver contentResolver = activityRef.get().getContentResolver();
        contentResolver.unregisterContentObserver(observer);
    }

    public interface Listener
    {
    }



}
