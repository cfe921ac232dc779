/*
 * Base activity that reports each real start and stop to the AbstractAppPauseApplication counter.
 * It carries a rotation flag across the recreation, so an orientation change neither pauses nor
 * resumes the app. While resumed, it also listens for a local lock broadcast and shows the stored
 * account-lock dialog at most once per fragment manager. The platform fixes the order: onStop sets
 * the flag, onRetainCustomNonConfigurationInstance hands it to the new instance, onCreate reads it
 * and onStart consumes it.
 */
package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaro.dronalite.Utils.Utils;

import app.core.SessionState;
import app.db.DbManager;
import app.slideshow.ScreenshotDialogFragment;

/**
 * Base of the app's screens. Every start/stop is reported to the application, which so learns
 * when the whole app goes to the background and comes back; a stop that is only a rotation is
 * not counted.
 */
public abstract class AbstractAppPauseActivity extends AppCompatActivity {

    /**
     * The cast in onCreate requires the manifest's application class to extend
     * AbstractAppPauseApplication; onStart and onStop use this reference.
     */
    private AbstractAppPauseApplication app;
    /**
     * True from a rotation's onStop until the new instance's onStart; while true, both skip the
     * counter.
     */
    private boolean mRotated = false;
    // Set once an account lock is received; the MPIN screens then refuse to navigate on.
    public boolean accountLocked = false;
    // True while the status bar is hidden by the screen.
    public boolean resumePending = false;
    // Push action data / hidden payload / deep-link data handed on to the web page that opens next.
    public static String primaryParam;
    // Data the page leaves for the app that deep-linked into this screen; returned to it on exit.
    public Object deepLinkCallbackData;

    /**
     * Registered in onResume and unregistered in onPause, so only the resumed screen reacts to a
     * lock broadcast.
     */
    private final BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAccountLock();
        }
    };

    // The stored lock of the signed-in account shows over every screen that comes up while it stands, as over the one
    // the server's reply found (a sign-in that is refused with a lock shows its own).
    private void showAccountLock() {
        // All three checks must hold: a stored lock, a non-empty user id for this device, and no
        // dialog already under this tag. The tag check stops a later resume or a repeated
        // broadcast from stacking a second dialog.
        if (DbManager.getInstance().getAccountLockJson() != null
                && !TextUtils.isEmpty(DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(this)))
                && getSupportFragmentManager().findFragmentByTag("account_lock_dialog") == null) {
            accountLocked = true;
            ScreenshotDialogFragment.newInstance(DbManager.getInstance().getAccountLockJson(), 4)
                    .show(getSupportFragmentManager(), "account_lock_dialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AbstractAppPauseApplication) getApplication();
        // After a rotation the previous instance returned its mRotated here; on a first launch
        // nothing was retained and the result is null, hence the null check.
        Boolean rotated = (Boolean) getLastCustomNonConfigurationInstance();
        mRotated = rotated != null && rotated;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A start that follows a rotation was never counted as a stop, so it is not counted again;
        // the flag is then cleared so the next real start counts.
        if (!mRotated) {
            app.incrementActive();
        }
        mRotated = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver covers locks sent while the screen is shown, and the direct check covers a
        // lock stored while the screen was away.
        Utils.registerLocalReceiver(this, new IntentFilter("action_lock_account"), lockReceiver);
        showAccountLock();
    }

    @Override
    protected void onPause() {
        Utils.unregisterLocalReceiver(this, lockReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an orientation change counts as a rotation; other configuration changes still
        // decrement here, and the new instance increments again. Example: turning the device sets
        // CONFIG_ORIENTATION in the changed mask, so the count is unchanged across the recreation.
        mRotated = isChangingConfigurations()
                && (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION;
        if (!mRotated) {
            app.decrementActive();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The autoboxed Boolean is read back in the new instance's onCreate.
        return mRotated;
    }

    /**
     * Writes a static field, so the value is shared by all screens until it is overwritten.
     */
    public void setPrimaryParam(String param) {
        primaryParam = param;
    }

    public Object getDeepLinkCallbackData() {
        return deepLinkCallbackData;
    }

    /**
     * Lets the screen draw behind a transparent status bar and paints the gradient on the view
     * that stands in the status-bar area.
     */
    public void showStatusGradient(Activity activity, View statusBarView, GradientDrawable gradient) {
        // Clearing translucent status and asking the window to draw bar backgrounds is needed for
        // setStatusBarColor to take effect; the layout flags then extend content under the bar,
        // where statusBarView shows the gradient.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        statusBarView.setBackground(gradient);
    }
}
