/*
 * Shows a change-password form and sends a change request once the form passes local checks. A tap
 * on the reset button runs attemptPasswordReset. It stops at the first blank field, or when the
 * new and confirmation passwords differ, and opens a dialog that puts focus back on that field
 * when OK is pressed. Otherwise it replaces any earlier ResetPasswordTask with a new one built
 * from this activity. buildChangePasswordJson reads the same fields to build the request body, and
 * looks up the user and channel ids by device id. A receiver registered in onResume and
 * unregistered in onDestroy finishes the screen when the app-wide close broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.drona5.R;

import app.async.ResetPasswordTask;
import app.core.AppUiHelper;
import app.core.SessionState;
import app.db.DbManager;
import app.widgets.MessageDialogAlt;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ResetPasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public ImageView closeImage;
    public EditText currentPasswordField, newPasswordField, confirmPasswordField;
    /**
     * Holds the task started most recently. A new attempt asks this one to cancel before it
     * replaces the reference, so earlier requests from this screen are not kept.
     */
    public ResetPasswordTask resetTask = null;
    public AppVO appVO;
    public RelativeLayout closeSection;
    public RelativeLayout topBar;
    public Button resetButton;
    public GifImageView progressBar;
    public ResetPasswordActivity.CloseAppReceiver closeReceiver;
    public SharedPreferences prefs;
    public TextView titleText, infoText1, infoText2, currentPasswordLabel, newPasswordLabel, confirmPasswordLabel;
    public Typeface regularTypeface, semiBoldTypeface, lightTypeface, mediumTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_layout);
        appVO = SessionState.getInstance().getMeta().getApplicationVO();
        AppUiHelper.applyStatusBarColor(this);
        // Phones are locked to portrait. Devices whose isTablet resource is true keep the system's
        // rotation behaviour.
        if (!getResources().getBoolean(R.bool.isTablet))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The receiver is only created here. It is registered in onResume, so close broadcasts
        // sent before the first resume are not seen.
        closeReceiver = new ResetPasswordActivity.CloseAppReceiver();
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.resetTitle);
        currentPasswordLabel = (TextView) findViewById(R.id.tv_current_password_label);
        newPasswordLabel = (TextView) findViewById(R.id.tv_new_password_label);
        confirmPasswordLabel = (TextView) findViewById(R.id.tv_confirm_password_label);

        currentPasswordField = (EditText) findViewById(R.id.txtCurrentPassword);
        newPasswordField = (EditText) findViewById(R.id.txtNewPassword1);
        confirmPasswordField = (EditText) findViewById(R.id.txtNewPassword2);
        closeSection = (RelativeLayout) findViewById(R.id.closeSection);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        resetButton = (Button) findViewById(R.id.btnReset);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        closeImage = (ImageView) findViewById(R.id.resetCloseImg);
        infoText1 = (TextView) findViewById(R.id.tv_info_1);
        infoText2 = (TextView) findViewById(R.id.tv_info_2);

        // Each font must exist under assets with exactly this file name, because createFromAsset
        // throws when the file cannot be found.
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        titleText.setTypeface(semiBoldTypeface);
        currentPasswordField.setTypeface(mediumTypeface);
        newPasswordField.setTypeface(mediumTypeface);
        confirmPasswordField.setTypeface(mediumTypeface);
        resetButton.setTypeface(mediumTypeface);
        currentPasswordLabel.setTypeface(mediumTypeface);
        newPasswordLabel.setTypeface(mediumTypeface);
        confirmPasswordLabel.setTypeface(mediumTypeface);
        infoText1.setTypeface(mediumTypeface);
        infoText2.setTypeface(mediumTypeface);
        // Only the close area and the reset button get this listener, and onClick tells them apart
        // by view id.
        closeSection.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The 0 means the screen underneath gets no enter animation, while this page leaves with
        // the top-to-bottom slide.
        overridePendingTransition(0, R.anim.page_navtoptobottom);
    }

    private void attemptPasswordReset() {
        // The checks run in form order and return at the first failure, so only one dialog shows
        // per tap. Text made only of spaces counts as blank.
        if (isBlank(currentPasswordField.getText().toString())) {
            showErrorDialog(currentPasswordField, getResources().getString(R.string.password_cannot_b_empty));
            return;
        }
        if (isBlank(newPasswordField.getText().toString())) {
            showErrorDialog(newPasswordField, getResources().getString(R.string.password_cannot_b_empty));
            return;
        }
        if (isBlank(confirmPasswordField.getText().toString())) {
            showErrorDialog(confirmPasswordField, getResources().getString(R.string.password_cannot_b_empty));
            return;
        }
        // Both sides are trimmed before comparing, so "abc " and "abc" match. The trimmed new
        // password is also the value buildChangePasswordJson sends.
        if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            showErrorDialog(newPasswordField, getResources().getString(R.string.password_cannot_b_different));
            return;
        }
        // cancel(true) may interrupt the running task. The field is then pointed at the new task,
        // which receives this activity twice, presumably as context and as the source of the form.
        if (resetTask != null)
            resetTask.cancel(true);
        resetTask = new ResetPasswordTask(this, this);
        resetTask.execute();
    }

    public EditText getCurrentPasswordField() {
        return currentPasswordField;
    }

    /**
     * Throws NullPointerException on null. The callers in this class always pass the String from
     * an EditText's getText().toString().
     */
    public final boolean isBlank(final String s) {
        return s.trim().length() == 0;
    }

    /**
     * Produces {"type":"changePassword","data":{"uid","channel_id","old_pass","new_pass"}} as a
     * string. The passwords are sent trimmed. The type and data keys are only set after every
     * inner put succeeds. If a lookup throws, the empty catch leaves the outer object bare, and
     * the method returns "{}".
     */
    public String buildChangePasswordJson() {

        JSONObject jsonObjectParent = new JSONObject(), jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(this)));
            jsonObject.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(this), this));
            jsonObject.put("old_pass", currentPasswordField.getText().toString().trim());
            jsonObject.put("new_pass", newPasswordField.getText().toString().trim());
            jsonObjectParent.put("type", "changePassword");
            jsonObjectParent.put("data", jsonObject);
            // Only the request type is logged; the payload carries the passwords
            Utils.logMessage("e", "Request:", jsonObjectParent.optString("type"));
        } catch (Exception e) {

        }
        return jsonObjectParent.toString();
    }

    /**
     * Shows an info dialog sized to the current display. OK dismisses it and moves focus to the
     * given field, while the close area only dismisses it. Any exception while building the dialog
     * is swallowed, so the user then sees nothing.
     */
    public void showErrorDialog(final EditText field, final String errorMessage) {
        try {
            final MessageDialogAlt dialog = new MessageDialogAlt(this);
            final int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
            final int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
            dialog.displayDialog(null, null, errorMessage, getResources().getString(R.string.msgbox_title_Info), true, windowWidth, windowHeight);
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    field.requestFocus();
                    dialog.dismiss();
                }
            });
            dialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
        } catch (final Exception e) {
        }

    }

    public void onClick(final View v) {
        switch (v.getId()) {
            // Closing uses the same slide-down exit as the back button.
            case R.id.closeSection:
                finish();
                overridePendingTransition(0, R.anim.page_navtoptobottom);
                break;
            case R.id.btnReset:
                attemptPasswordReset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The receiver is registered again each time, and the pause/resume
        // preferences are reloaded before they are handed to Utils.handleAppResume.
        Utils.initSessionCallback();
        registerLockReceiver();
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, prefs);

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration made in onResume.
        Utils.unregisterLocalReceiver(this, closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void registerLockReceiver() {

        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            // This action string must match the check in CloseAppReceiver.onReceive, or the
            // broadcast is received but ignored.
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, closeReceiver);

        } catch (final Exception e) {
        }
    }

    /**
     * This is an inner class, so finish() closes this activity instance. A null action throws
     * inside the try and is silently ignored.
     */
    public class CloseAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (final Exception e) {
            }
        }
    }

    @Override
    public void onPause() {

        // Reports before calling super.onPause, so the report happens while the activity is still
        // in its resumed state.
        Utils.reportScreenSleep(this);
        super.onPause();
    }

}
