/*
 * Application that sets up the download library, Firebase, WorkManager and the database at process
 * start, and keeps a static reference used as the global context. It builds one Volley queue on
 * first use, tags every request so callers can cancel by tag, and empties the queue on logout. As
 * the counted application, it marks the app as in background and stops the app timer when the last
 * screen stops, and it restarts the session callback when the first screen comes back. Two
 * in-memory flags carry the pending Firebase opt-in and sync state between screens.
 */
package com.cysaro.dronalite.queueTasks;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;
import com.google.firebase.FirebaseApp;
import com.liulishuo.filedownloader.FileDownloader;

import app.db.DatabaseHelper;

/**
 * The application: holds the shared Volley queue and records when the whole app goes to the
 * background (pause) and comes back (resume).
 */
public class ApplicationController extends AbstractAppPauseApplication implements Configuration.Provider {

    /**
     * Default tag for requests added without one, so all of them can be cancelled together.
     */
    public static final String TAG = ApplicationController.class.getSimpleName();

    private static ApplicationController mInstance;

    private RequestQueue mRequestQueue;
    private boolean firebaseOptInPending = false;
    private boolean pendingSync = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that everything later in onCreate, and any getInstance caller, sees
        // the instance; before this it is null.
        mInstance = this;
        FileDownloader.setupOnApplicationOnCreate(this);
        // Crashlytics is used from the first screens on; returns the app FirebaseInitProvider made where that ran.
        FirebaseApp.initializeApp(this);
        // The manifest has no start-up provider for WorkManager: it is set up here, from getWorkManagerConfiguration.
        WorkManager.getInstance(this);
        // Screens before the first sign-in (the e-mail step's account-lock record) use the database too.
        DatabaseHelper.getInstance(this);
    }

    /** WorkManager's set-up, taken on its first getInstance(context) in the process (a second initialize would throw). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static synchronized ApplicationController getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        // Null until onCreate has run, so callers must handle a null context.
        return mInstance == null ? null : mInstance.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        // A null queue (e.g. after a host change) is built again on first use.
        if (mRequestQueue == null) {
            // What Volley.newRequestQueue builds on API 9+; that helper also links the Apache HttpClient stack, which newer platforms no longer ship.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            // Starts the queue's dispatcher threads; a queue passed in through setRequestQueue is
            // used as is and is not started by this class.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        // The previous queue is neither stopped nor cancelled here, and the caller must start the
        // queue it passes in.
        mRequestQueue = requestQueue;
    }

    public <T> void addRequest(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public <T> void addTaggedRequest(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, grouping such requests with those added through
        // addRequest.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * On logout: cancels every queued request and drops the cached responses.
     */
    public void clearAppData() {
        if (mRequestQueue != null) {
            // The filter accepts every request whatever its tag; when no queue was ever built,
            // nothing is cancelled.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            // Clearing the cache too means later requests are not answered from responses cached
            // before logout.
            mRequestQueue.getCache().clear();
        }
    }

    public boolean isFirebaseOptInPending() {
        return firebaseOptInPending;
    }

    public void setFirebaseOptInPending(boolean firebaseOptInPending) {
        this.firebaseOptInPending = firebaseOptInPending;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    @Override
    protected void onAppPause() {
        // Both steps run only when the started-activity count reaches zero; the background flag
        // goes to the private pause_resume_info_Pref preferences before the timer stops.
        Utils.setAppInBackground(this, getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE), true);
        Utils.stopAppTimer(this);
    }

    @Override
    protected void onAppResume() {
        Utils.initSessionCallback();
    }
}
