/*
 * Plays a local video file full screen and reports how long it was watched. The file is decrypted
 * on each resume and encrypted again on each pause. onCreate reads the path, ids, encrypted URL
 * and title from intent extras and resets the saved position to zero. Each onResume decrypts the
 * file, prepares or restarts playback and seeks to the position stored in default preferences.
 * Each onPause saves that position, stops and reports playback if it is running, and encrypts the
 * file. Touches show the top bar and full-screen button for three seconds, and an orientation
 * listener works alongside the full-screen button to switch between a locked orientation and
 * sensor orientation.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import android.widget.VideoView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.core.FileUtils;
import app.core.SessionState;
import app.db.DbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.JNCryptor;
import org.json.JSONObject;

public class VideoPlayerDialog extends AbstractAppPauseActivity implements OnClickListener {
    public VideoView videoView = null;
    /**
     * Playback position in milliseconds, taken from the VideoView in stopAndEncrypt just before it
     * is written to preferences.
     */
    public int currentPosition;
    public String videoPath;
    public int startPosition;
    public String userId;
    public String contentId;
    public String encryptedUrl;
    public RelativeLayout topBar;
    public TextView categoryName;
    public ImageView backButton;
    public ImageView fullScreenButton;
    public SharedPreferences pauseResumePrefs26;
    /**
     * Key in the default shared preferences under which savePosition stores the playback position
     * and onResume reads it back.
     */
    public String positionKey = "currpos";
    public FinishReceiver finishReceiver;

    public OrientationEventListener orientationListener;


    /**
     * Delay in milliseconds between the latest touch-down and the controls being hidden again.
     */
    public final long hideDelayMs = 3000;
    public Timer hideTimer;
    public TimerTask hideTask;
    /**
     * Set when the full-screen button locks an orientation, so the next near-landscape sensor
     * reading clears the flag instead of handing rotation back to the sensor.
     */
    public boolean fullScreenToggled = false;
    /**
     * Becomes true on completion, the back button or a back press, so onDestroy does not report
     * progress a second time.
     */
    public boolean completed;

    /**
     * Closes this screen when the close-app broadcast arrives. A null action throws inside the try
     * block, and the exception is only logged.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", VideoPlayerDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Registers finishReceiver for the close-app action with priority 1. It is called on every
     * onResume and unregistered in onDestroy.
     */
    private void registerLockReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            // Each resume registers again, so the earlier registration is dropped first.
            Utils.unregisterLocalReceiver(this, finishReceiver);
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception e) {
            Utils.logException(e, "registerLocalBroadCastManager", VideoPlayerDialog.class.getSimpleName());
        }
    }


    /**
     * Only switches between VISIBLE and GONE. A view that is INVISIBLE is left as it is in both
     * directions.
     */
    private void setControlsHidden(boolean hide) {
        if (hide) {
            if (topBar.getVisibility() == View.VISIBLE) topBar.setVisibility(View.GONE);
            if (fullScreenButton.getVisibility() == View.VISIBLE) fullScreenButton.setVisibility(View.GONE);
        } else {
            if (topBar.getVisibility() == View.GONE) topBar.setVisibility(View.VISIBLE);
            if (fullScreenButton.getVisibility() == View.GONE) fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any pending hide before scheduling a new one, so the 3000 ms always count from the
     * latest touch. The Timer runs its task on a background thread, so the views are changed
     * through runOnUiThread.
     */
    private void scheduleControlsHide() {
        cancelControlsHide();
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setControlsHidden(true);
                    }
                });
            }
        };
        hideTimer.schedule(hideTask, hideDelayMs);
    }

    private void cancelControlsHide() {
        // hideTask is created together with hideTimer, so a non-null timer means the task is
        // non-null too.
        if (hideTimer != null) {
            hideTask.cancel();
            hideTimer.cancel();
        }
    }

    /**
     * Reads the system accelerometer-rotation setting. A missing setting defaults to 0 and gives
     * false.
     */
    public final boolean isAutoRotateEnabled() {
        return android.provider.Settings.System.getInt(
                getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Saves the position first, then encrypts the file. It is called from onPause, so each pause
     * leaves the file encrypted on disk.
     */
    public final void stopAndEncrypt() {
        currentPosition = videoView.getCurrentPosition();
        // When the video is playing, exitWithProgress(false, false) reports the current seconds
        // and stops playback without finishing the activity.
        if (videoView.isPlaying()) {
            exitWithProgress(false, false);
            videoView.pause();
        }

        savePosition(currentPosition);

        String stopPath = videoPath;
        File file = new File(stopPath);
        if (file.exists()) {
            // URLs without the given host string go through Utils with the encrypt flag true,
            // which mirrors the false flag in onResume. The other branch writes JNCryptor AES-256
            // output next to the source file.
            if(!encryptedUrl.contains("files.dronahq.com"))
                Utils.encryptOrDecryptFile(file, true, false, false);
            else
            {
                // Keeps the directory of videoPath and replaces the file name. For example,
                // "/a/b/v.mp4" with contentId "42" gives "/a/b/42.mp4".
                String encryptPath = stopPath.substring(0, stopPath.lastIndexOf('/') + 1) + contentId + ".mp4";
                try {
                    byte[] originalBytes = FileUtils.readFileBytes(file);
                    String key = "<encryption-password>";
                    JNCryptor jnCryptor = new AES256JNCryptor();
                    byte[] encryptedBytes = jnCryptor.encryptData(originalBytes, key.toCharArray());

                    FileOutputStream fileOutputStream = new FileOutputStream(encryptPath);
                    fileOutputStream.write(encryptedBytes);
                    fileOutputStream.close();

                }
                catch (Exception ex)
                {
                    Utils.logException(ex, "manuallyStop", VideoPlayerDialog.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Both VideoView values are in milliseconds, so dividing by 1000 gives whole seconds. A
     * duration of 125400 ms reports 125. Under one second the result is 0, and then nothing is
     * reported and playback is not stopped. isActivityEnding picks the full duration instead of
     * the current position.
     */
    public final void exitWithProgress(boolean isActivityEnding, boolean finishActivity) {
        int totalTimeInMins;
        if (isActivityEnding) totalTimeInMins = (videoView.getDuration()) / 1000;
        else totalTimeInMins = (videoView.getCurrentPosition()) / 1000;
        if (totalTimeInMins > 0) {
            if (videoView.isPlaying())
                videoView.stopPlayback();
            // Sends the JSON from buildWatchedJson to Utils.hitContentAccessed.
            Utils.hitContentAccessed(this, buildWatchedJson(totalTimeInMins));
        }


        // finish runs whatever the elapsed time, including when nothing was reported.
        if (finishActivity) finish();
    }

    /**
     * Sets the path only if the file exists. The completion and error listeners are attached in
     * every case.
     */
    public final void prepareVideo(File file) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setupMediaController();
        if (file.exists()) {
            try {
                videoView.setVideoPath(file.getAbsolutePath());
                videoView.requestFocus();
            } catch (final Exception e) {
                Utils.logCrashToFile(9010, "URL " + videoPath + " Error:" + e, SessionState.getInstance().getDeviceId(this),
                        this, e);
                Utils.logException(e, "", "");
            }
        }
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marks completion before exiting, so onDestroy skips its own report. Passing true
                // reports the full duration.
                completed = true;
                exitWithProgress(true, true);
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Utils.logCrashToFile(285, "URL " + videoPath + " Error:" + what,
                        SessionState.getInstance().getDeviceId(VideoPlayerDialog.this), VideoPlayerDialog.this, null);
                // Returning false lets MediaPlayer go on with its default error handling after the
                // error is logged.
                return false;
            }
        });
    }

    /**
     * Builds {"type":"videoWatched","data":{uid, channelid, cid, time_spent, watch_from:"App"}}.
     * time_spent is sent as a string. If a lookup throws, the fields added so far are still
     * returned.
     */
    public final String buildWatchedJson(int timeSpent) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            object.put("type", "videoWatched");
            data.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(this)));
            data.put("channelid", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(this), this));
            data.put("cid", contentId);
            data.put("time_spent", "" + timeSpent);
            data.put("watch_from", "App");

            object.put("data", data);
        } catch (Exception e) {
            Utils.logException(e, "putVideoWatchedJSON", VideoPlayerDialog.class.getSimpleName());
        }
        return object.toString();
    }

    /**
     * apply writes asynchronously. The in-memory value is visible to the next getInt straight
     * away.
     */
    public final void savePosition(int position) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(positionKey, position);
        editor.apply();
    }

    public final void updateFullScreenIcon() {
        int orientation = getResources().getConfiguration().orientation;
        // The icon is picked from the current configuration orientation after a lock has been
        // requested.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
                fullScreenButton.setImageResource(R.drawable.ic_landscape_to_portrait);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                fullScreenButton.setImageResource(R.drawable.ic_portrait_to_landscape);
                break;
            default:
                break;
        }
    }

    /**
     * Sets a MediaController whose hide calls show on the plain controller, then replaces it with
     * that plain controller.
     */
    public final void setupMediaController() {
        final MediaController controller = new MediaController(VideoPlayerDialog.this);
        videoView.setMediaController(new MediaController(VideoPlayerDialog.this) {
            @Override
            public void hide() {
                controller.show();
            }
        });
        videoView.setMediaController(controller);
    }

    /**
     * SENSOR_LANDSCAPE lets the device flip between the two landscape directions while staying
     * landscape.
     */
    public final void lockLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        updateFullScreenIcon();
    }

    public final void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        updateFullScreenIcon();
    }


    @Override
    public void onBackPressed() {
        completed = true;
        exitWithProgress(false, true);
    }

    @Override
    public void onClick(View v) {
        // Both the back icon and the full-screen icon use this activity as their click listener
        // and are told apart by view id.
        switch (v.getId()) {
            case R.id.back:
                // Same exit as onBackPressed: mark completed, report the current position in
                // seconds, finish.
                completed = true;
                exitWithProgress(false, true);
                break;
            case R.id.videoFullScreen:
                int o = getResources().getConfiguration().orientation;
                // Set before locking, so the orientation listener's next near-landscape reading
                // only clears it and keeps the lock.
                fullScreenToggled = true;
                switch (o) {
                    case Configuration.ORIENTATION_PORTRAIT:
                    case Configuration.ORIENTATION_SQUARE:
                        lockLandscape();
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                    case Configuration.ORIENTATION_UNDEFINED:
                        lockPortrait();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Attaches a fresh MediaController on every configuration change.
        setupMediaController();
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishReceiver = new FinishReceiver();
        // Each extra must be present, because toString on a missing one throws. "position" must
        // also be a decimal integer for parseInt.
        videoPath = getIntent().getExtras().get("path").toString();
        startPosition = Integer.parseInt(getIntent().getExtras().get("position").toString());
        userId = getIntent().getExtras().get("uid").toString();
        contentId = getIntent().getExtras().get("cid").toString();
        encryptedUrl = getIntent().getExtras().get("encrytUrl").toString();
        String title = getIntent().getExtras().get("title").toString();
        SessionState.getInstance().getMeta().getApplicationVO();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        setContentView(R.layout.videodisplay);
        videoView = (VideoView) findViewById(R.id.VideoView);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        categoryName = (TextView) findViewById(R.id.categoryname);
        backButton = (ImageView) findViewById(R.id.back);
        fullScreenButton = (ImageView) findViewById(R.id.videoFullScreen);


        categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, SessionState.getInstance().getStatus());
        backButton.setScaleType(ScaleType.FIT_START);

        backButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        topBar.setVisibility(View.GONE);
        Utils.setLayoutHeightFromDisplay(topBar, VideoPlayerDialog.this);
        Typeface dashboardSubFolderTypeFace = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");
        categoryName.setTypeface(dashboardSubFolderTypeFace);
        categoryName.setText(Utils.getJsonStringFromUTF8(title));
        completed = false;

        // Resetting the stored position to zero makes the first onResume prepare and start the
        // video from the beginning.
        savePosition(0);

        // Starts with no orientation lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            // True when angle lies strictly within tol degrees of target
            public final boolean isNearAngle(int angle, int target, int tol) {
                return angle > target - tol && angle < target + tol;
            }
            @Override
            public void onOrientationChanged(int angle) {
                // Matches angles in the open ranges 80–100 and 260–280 degrees, but only when
                // system auto-rotate is on. For example, 95 matches and 100 does not. A flat
                // device reports -1, which never matches.
                if ((isNearAngle(angle, 90,  10) || isNearAngle(angle, 270, 10)) && isAutoRotateEnabled()) {
                    if (fullScreenToggled) {
                        // The first matching reading after a button press only clears the flag.
                        // Later readings return control to the sensor.
                        fullScreenToggled = false;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        updateFullScreenIcon();
                    }

                }
            }
        };

        // On first launch:
        int o = getResources().getConfiguration().orientation;
        // Sets the first icon from the starting orientation. updateFullScreenIcon sets the icon
        // after later orientation changes.
        switch (o) {
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
                fullScreenButton.setImageResource(R.drawable.ic_portrait_to_landscape);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                fullScreenButton.setImageResource(R.drawable.ic_landscape_to_portrait);
                break;
            default:
                break;
        }
        orientationListener.enable();

    }

    @Override
    public void onDestroy() {
        // Reports the current position and calls finish only when no earlier exit has set
        // completed.
        if(!completed)
            exitWithProgress(false, true);
        // Pairs with registerLockReceiver in onResume.
        Utils.unregisterLocalReceiver(this, finishReceiver);

        super.onDestroy();
        if(orientationListener != null)
            orientationListener.disable();

    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.reportScreenSleep(this);
        // Saves the position, reports progress if playing, and encrypts the file each time the
        // activity leaves the foreground.
        stopAndEncrypt();

    }

    @Override
    public void onResume() {
        // Reverses the encryption done in stopAndEncrypt, using the same host check and the same
        // derived sibling path.
        File file = new File(videoPath);
        if (file.exists()) {
            if(!encryptedUrl.contains("files.dronahq.com"))
                Utils.encryptOrDecryptFile(file, false, false, false);
            else
            {
                String decryptPath = videoPath.substring(0, videoPath.lastIndexOf('/') + 1) + contentId + ".mp4";

                try {
                    byte[] originalBytes = FileUtils.readFileBytes(file);
                    String key = "<encryption-password>";
                    JNCryptor jnCryptor = new AES256JNCryptor();
                    byte[] decryptedBytes = jnCryptor.decryptData(originalBytes, key.toCharArray());

                    FileOutputStream fileOutputStream = new FileOutputStream(decryptPath);
                    fileOutputStream.write(decryptedBytes);
                    fileOutputStream.close();

                }
                catch (Exception ex)
                {
                    Utils.logException(ex, "onResume", VideoPlayerDialog.class.getSimpleName());
                }
            }
        }

        if (videoView != null) {
            // Read current value of position in video from Preferences
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // A value of 0 means nothing has been played yet, either after onCreate or after a
            // pause at the very start. In that case the video is prepared and started. A non-zero
            // value also prepares and starts again when the view is not playing, since onPause may
            // have stopped playback, and then seeks to the saved position.
            int curPos = settings.getInt(positionKey, 0);
            try {
                // The saved value is in milliseconds, matching what seekTo expects.
                if (curPos == 0 || !videoView.isPlaying()) {
                    prepareVideo(file);
                    videoView.start();
                }

                // The seek runs on every resume, including a seek to 0 on the first one.
                videoView.seekTo(curPos);
            } catch (final Exception e) {
                Utils.logCrashToFile(9010, "URL " + videoPath + " Error:" + e, SessionState.getInstance().getDeviceId(this),
                        this, e);
                Utils.logException(e, "", "");
            }
        }

        // Opens the shared preferences file that Utils.handleAppResume reads when the app comes
        // back from pause.
        pauseResumePrefs26 = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs26);
        registerLockReceiver();
        Utils.initSessionCallback();
        // super.onResume runs last, after decryption, playback setup and receiver registration.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down shows the controls and restarts the hide countdown, so moves and
        // releases do not extend it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scheduleControlsHide();
            setControlsHidden(false);
        }
        return super.onTouchEvent(event);
    }

}
