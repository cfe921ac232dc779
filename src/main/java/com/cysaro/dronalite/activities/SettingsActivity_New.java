/*
 * Shows the app's settings screen: rows and toggles whose views, fonts and visibility are set up
 * once in initViews, and whose toggle states are reloaded on every resume from separate
 * SharedPreferences files. Row taps go through onClick to other screens, to a cache clear or to
 * the device's auto-start settings. Toggle changes are written back through Utils, and the push
 * service, dark mode and crash-reporting toggles also start or stop their own effects. The
 * preference fields are only assigned in onResume, so the toggle listeners rely on onResume having
 * run before a switch changes. A local broadcast receiver closes the screen when the app asks all
 * activities to finish.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.drona5.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AppUiHelper;
import app.core.SessionState;
import app.core.StringUtils;
import app.db.DbManager;
import dhq__.oem.OemSettingsManager;

public class SettingsActivity_New extends AbstractAppPauseActivity implements View.OnClickListener{
    public RelativeLayout backSection,resetPasswordSection, privacySection, clearCacheSection, customHomeSection, changePasscodeSection,autoStartSection,
            firebaseOptInSection, darkModeSection;
    public ImageView backButton;
    public Typeface  lightTypeface, semiBoldTypeface, mediumTypeface, regularTypeface;
    public TextView categoryName, emailNotificationText, resetPasswordText, privacyText, clearCacheText, changePasscodeText,autoStartText;
    public TextView cellularDownloadText,cellularVideoText,cellularAudioText, notificationText,pushServiceText,darkModeText, firebaseOptInText;
    public ToggleButton emailToggle, audioVideoToggle, notificationSoundToggle, pushServiceToggle,darkModeToggle, firebaseOptInToggle;
    public Toolbar toolbar;
    /**
     * Each flag holds the value read from preferences in the last onResume; the toggle listeners
     * never update them, so after a user flips a switch these can be stale.
     */
    public boolean cellularDownloadEnabled, emailNotificationEnabled, notificationSoundEnabled, pushServiceEnabled, darkModeEnabled, firebaseOptInEnabled;
    /**
     * Each preferences handle is opened in onResume from its own file name in private mode (0) and
     * stays null before the first resume.
     */
    public SharedPreferences emailPrefs;
    public SharedPreferences cellularPrefs;
    public SharedPreferences notificationPrefs;
    /**
     * Passed to Utils.handleAppResume on every resume.
     */
    public SharedPreferences pauseResumePrefs23;
    public SharedPreferences pushServicePrefs;
    public SharedPreferences darkModePrefs;
    public SharedPreferences firebaseOptInPrefs;
    public AppVO appVO;
    public View emailSeparator;
    public View resetPasswordSeparator;
    public View cellularSeparator;
    public View privacySeparator;
    public View clearCacheSeparator;
    public View customHomeSeparator;
    public View passcodeSeparator;
    public View cellularVideoSeparator;
    public View cellularAudioSeparator;
    public View autoStartSeparator;
    public View darkModeSeparator, firebaseOptInSeparator;
    public View pushServiceSeparator;
    public RelativeLayout topBar;
    /**
     * Created in initViews, registered in onResume and unregistered in onDestroy.
     */
    public FinishAllReceiver finishReceiver;

    private void registerLockReceiver() {
        // A failure to register is swallowed, and the screen then simply won't react to the finish
        // broadcast.
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Listens for a single action, the one FinishAllReceiver checks before closing this
            // screen.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_new);
        // Session application settings; updatePasscodeVisibility reads the same object from the
        // session again instead of using this field.
        appVO = SessionState.getInstance().getMeta().getApplicationVO();
        AppUiHelper.applyStatusBarColor(this);
        // Cleared on entry; openChangePasscode sets it back to true before leaving for the
        // passcode screen.
        Utils.isDownloadPaused = false;
        // Only phones are locked to portrait; tablets keep whatever orientation the system allows.
        if (getResources().getBoolean(R.bool.isTablet)) {
            //Device is a tablet
        } else {
            //Device is a phone
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews();
    }



    @Override
    public void onDestroy() {
        // Unregisters before the activity is torn down so the receiver no longer holds this
        // instance.
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the action bar is what makes getSupportActionBar non-null on
        // the next line; its own title is hidden because categoryName shows the screen title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        categoryName = findViewById(R.id.category_name);
        emailNotificationText = findViewById(R.id.email_notification_text);
        resetPasswordText = findViewById(R.id.resetpassword_text);
        cellularDownloadText = findViewById(R.id.cellular_download_text);
        cellularVideoText = findViewById(R.id.cellular_video_text);
        cellularAudioText = findViewById(R.id.cellular_audio_text);
        clearCacheText = findViewById(R.id.clear_cache_text);
        notificationText = findViewById(R.id.notification_text);
        privacyText = findViewById(R.id.privacy_text);
        changePasscodeText = findViewById(R.id.change_passcode_text);
        backSection = findViewById(R.id.back_section);
        resetPasswordSection = findViewById(R.id.reset_password);
        autoStartSection = findViewById(R.id.rl_auto_start);
        darkModeSection = findViewById(R.id.rl_enable_dark_mode);
        firebaseOptInSection = findViewById(R.id.rl_enable_firebase_opt_in);
        privacySection = findViewById(R.id.privacy_section);
        autoStartText = findViewById(R.id.tv_auto_start);
        pushServiceText = findViewById(R.id.tv_enable_push_service);
        darkModeText = findViewById(R.id.tv_enable_dark_mode);
        firebaseOptInText = findViewById(R.id.tv_enable_firebase_opt_in);
        emailSeparator = findViewById(R.id.email_menuSeperator);
        resetPasswordSeparator = findViewById(R.id.reset_menuSeperator);
        privacySeparator = findViewById(R.id.privacy_menuSeperator);
        passcodeSeparator = findViewById(R.id.passcode_menuSeperator);
        cellularSeparator = findViewById(R.id.cellular_menuSeperator);
        clearCacheSeparator = findViewById(R.id.clear_cache_menuSeperator);
        customHomeSeparator = findViewById(R.id.custom_home_menuSeperator);
        cellularVideoSeparator = findViewById(R.id.cellular_video_menuSeperator);
        cellularAudioSeparator = findViewById(R.id.cellular_audio_menuSeperator);
        autoStartSeparator = findViewById(R.id.auto_start_menuSeperator);
        darkModeSeparator = findViewById(R.id.dark_mode_menuSeperator);
        pushServiceSeparator = findViewById(R.id.push_service_menuSeperator);
        firebaseOptInSeparator = findViewById(R.id.firebase_opt_in_menuSeperator);
        // The privacy row and its separator are always shown, whatever the layout default is.
        privacySection.setVisibility(View.VISIBLE);
        privacySeparator.setVisibility(View.VISIBLE);
        changePasscodeSection = findViewById(R.id.change_passcode_section);
        topBar = findViewById(R.id.topBar);
        backButton = findViewById(R.id.back);
        clearCacheSection = findViewById(R.id.clear_cache_section);
        customHomeSection = findViewById(R.id.custom_home_screen_section);
        emailToggle = findViewById(R.id.email_togglebutton);
        audioVideoToggle = findViewById(R.id.audio_video_togglebutton);
        notificationSoundToggle = findViewById(R.id.notification_sound_togglebutton);
        pushServiceToggle = findViewById(R.id.tb_enable_push_service);
        darkModeToggle = findViewById(R.id.tb_enable_dark_mode);
        firebaseOptInToggle = findViewById(R.id.tb_enable_firebase_opt_in);
        // Runs here once so the row is correct on first draw, and again on each resume in case a
        // passcode was set or changed meanwhile.
        updatePasscodeVisibility();
        categoryName.setText(getResources().getString(R.string.settings));
        // Created before onResume runs, since onResume registers this instance.
        finishReceiver = new FinishAllReceiver();
        // Fonts are loaded from the app's assets on every create; a missing asset file makes
        // createFromAsset throw here.
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
        categoryName.setTypeface(semiBoldTypeface);
        emailNotificationText.setTypeface(mediumTypeface);
        privacyText.setTypeface(mediumTypeface);
        changePasscodeText.setTypeface(mediumTypeface);
        resetPasswordText.setTypeface(mediumTypeface);
        cellularDownloadText.setTypeface(mediumTypeface);
        cellularVideoText.setTypeface(mediumTypeface);
        cellularAudioText.setTypeface(mediumTypeface);
        clearCacheText.setTypeface(mediumTypeface);
        notificationText.setTypeface(mediumTypeface);
        autoStartText.setTypeface(mediumTypeface);
        pushServiceText.setTypeface(mediumTypeface);
        darkModeText.setTypeface(mediumTypeface);
        firebaseOptInText.setTypeface(mediumTypeface);
        // Dark mode is always offered, while the crash-reporting opt-in row is hidden even though
        // onResume still restores its toggle.
        darkModeSection.setVisibility(View.VISIBLE);
        // Hide Firebase opt-in menu item
        firebaseOptInSeparator.setVisibility(View.GONE);
        firebaseOptInSection.setVisibility(View.GONE);
        // Both values are overwritten by onResume before they are read.
        cellularDownloadEnabled = false;
        emailNotificationEnabled = false;
        backSection.setBackgroundResource(R.drawable.button_pressed);
        backSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resetPasswordSection.setOnClickListener(this);
        autoStartSection.setOnClickListener(this);
        clearCacheSection.setOnClickListener(this);
        privacySection.setOnClickListener(this);
        changePasscodeSection.setOnClickListener(this);
        customHomeSection.setOnClickListener(this);

        // BRAND is lowercased first, so a value of any case that lowers to one of the listed names
        // shows the auto-start row; all other brands hide it.
        String manufacturer = Build.BRAND.toLowerCase();
        if (manufacturer.equals("asus") || manufacturer.equals("xiaomi") || manufacturer.equals("letv") || manufacturer.equals("honor")
                || manufacturer.equals("oppo") || manufacturer.equals("vivo") || manufacturer.equals("nokia")) {
            autoStartSection.setVisibility(View.VISIBLE);
            autoStartSeparator.setVisibility(View.VISIBLE);
        } else {
            autoStartSection.setVisibility(View.GONE);
            autoStartSeparator.setVisibility(View.GONE);
        }

        //hide reset password option for third party login users.
        boolean isSSOLogin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("third_party_login_key", false);
        // The flag defaults to false, so the reset row stays visible unless the key was stored as
        // true.
        if (isSSOLogin) {
            resetPasswordSection.setVisibility(View.GONE);
            resetPasswordSeparator.setVisibility(View.GONE);
        }
        
        emailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle's own checked state equals isChecked here, so either could decide
                // which value is saved.
                if (emailToggle.isChecked()) {
                    Utils.setEmailNotificationPref(getApplicationContext(), emailPrefs, true);
                } else
                    Utils.setEmailNotificationPref(getApplicationContext(), emailPrefs, false);
            }
        });
        audioVideoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This toggle stores the download-over-cellular preference, not a playback
                // setting.
                if (audioVideoToggle.isChecked()) {
                    Utils.setDownloadOnCellularPref(getApplicationContext(), cellularPrefs, true);
                } else
                    Utils.setDownloadOnCellularPref(getApplicationContext(), cellularPrefs, false);
            }
        });
        notificationSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationSoundToggle.isChecked()) {
                    Utils.setSoundRequired(notificationPrefs, true);
                } else
                    Utils.setSoundRequired(notificationPrefs, false);
            }
        });

        pushServiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning push service on saves the flag and schedules the background notification
                // worker; turning it off saves false and cancels it.
                if (pushServiceToggle.isChecked()) {
                    Utils.saveAutoPushServiceEnabled(pushServicePrefs, true);
                    Utils.scheduleNotificationWorker(SettingsActivity_New.this);
                } else {
                    Utils.saveAutoPushServiceEnabled(pushServicePrefs, false);
                    Utils.cancelNotificationWorker();
                }
            }
        });

        darkModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before applyDarkMode because applyDarkMode may recreate
                // the activity, and the new instance reads the saved value back in onResume.
                if (darkModeToggle.isChecked()) {
                    Utils.setDarkModeInPrefs(darkModePrefs, true);
                    applyDarkMode(true);
                } else {
                    Utils.setDarkModeInPrefs(darkModePrefs, false);
                    applyDarkMode(false);
                }
            }
        });

        // The method reference ignores its arguments and reads the toggle itself.
        firebaseOptInToggle.setOnCheckedChangeListener(this::onFirebaseOptInChanged);

    }

    /**
     * Stores the opt-in choice and applies the same value to Crashlytics collection at once, so
     * the two always change together.
     */
    public final void onFirebaseOptInChanged(CompoundButton compoundButton, boolean isChecked) {
        Utils.setFirebaseOptIn(firebaseOptInPrefs, firebaseOptInToggle.isChecked());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(firebaseOptInToggle.isChecked());
    }

    /**
     * Only recreates when the mode actually changes: with enabled true and current MODE_NIGHT_NO,
     * it switches to MODE_NIGHT_YES and recreates; if already MODE_NIGHT_YES, nothing happens.
     * With enabled false, only MODE_NIGHT_YES is switched to MODE_NIGHT_NO, so a follow-system
     * mode is left as is.
     */
    public final void applyDarkMode(boolean isDarkModeEnabled) {
        // getDefaultNightMode is app-wide rather than per activity, so the new mode holds for
        // every screen created afterwards.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        if (isDarkModeEnabled) {
            if (currentNightMode != AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                recreate();
            }
        } else {
            if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                recreate();
            }
        }
    }

    public final void openChangePasscode() {
        // The extra tells the passcode screen it is opened for changing an existing passcode.
        Intent intent = new Intent(this, MPinActivityNew.class);
        intent.putExtra("change_passcode_key", true);
        Utils.isDownloadPaused = true;
        startActivity(intent);
    }


    public final void openPrivacyPolicy() {
            // Opens the policy in the in-app web view with a title, screen type 1 and the tnc
            // flag, then plays the bottom-to-top entry animation.
            Intent intent = new Intent(this, ActionButtonWebview.class);
            intent.putExtra("url", !TextUtils.isEmpty("") ? "https://build.vendor.example/privacy?chan_name=" : "https://build.vendor.example/privacy");
            intent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
            intent.putExtra("actionbuttonscreentype", 1);
            intent.putExtra("tnc", true);
            startActivity(intent);
            overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);

    }

    /**
     * Shows the passcode row only when passcodes are enabled and a non-empty passcode is stored
     * for this device id. If passcodes are enabled but none is stored, visibility is left
     * unchanged, so the layout default or the previous state stays.
     */
    public void updatePasscodeVisibility() {
        if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
            String mpin = DbManager.getInstance().getMpinFromDb(SessionState.getInstance().getDeviceId(this));
            if (mpin != null && !StringUtils.isEmpty(mpin)) {
                if (!StringUtils.isEmpty(DbManager.getInstance().getMpinFromDb(SessionState.getInstance().getDeviceId(this)))) {
                    changePasscodeSection.setVisibility(View.VISIBLE);
                }
                passcodeSeparator.setVisibility(View.VISIBLE);
            }
        } else {
            // With passcodes disabled, the row and separator are always hidden.
            changePasscodeSection.setVisibility(View.GONE);
            passcodeSeparator.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; the back row has its own listener and never reaches
        // here.
        switch (view.getId()) {
            case R.id.reset_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                break;
            case R.id.change_passcode_section:
                openChangePasscode();
                break;
            case R.id.privacy_section:
                openPrivacyPolicy();
                break;
            case R.id.clear_cache_section:
                // Clears the cache directly without leaving the screen.
                Utils.clearCache(this);
                break;
            case R.id.custom_home_screen_section:
                Intent intent = new Intent(this, CustomHomeScreenActivity.class);
                // Passes false to Utils.startIntentActivity.
                Utils.startIntentActivity(this, intent, false);
                break;
            case R.id.rl_auto_start:
                // Opens the device's auto-start settings; the row is only visible for the brands
                // checked in initViews.
                OemSettingsManager.getInstance().openAutoStartSettings(this);
                break;

        }
    }


    @Override
    public void onPause() {
        // Reports the screen going to sleep and clears the session flag that onResume sets back to
        // true.
        Utils.reportScreenSleep(this);
        SessionState.getInstance().setIsChecked(false);
        super.onPause();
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
    public void onResume() {
        // Set before the rest of the resume work, and reset to false in onPause.
        SessionState.getInstance().setIsChecked(true);
        updatePasscodeVisibility();
        Utils.initSessionCallback();
        // Registration happens on every resume, while unregistering happens only in onDestroy.
        registerLockReceiver();
        // Each preferences file is opened before its toggle is set, because setChecked can fire
        // the listener, which writes through that handle.
        pauseResumePrefs23 =  getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, pauseResumePrefs23);
        cellularPrefs =  getSharedPreferences("download_on_cellular_info_pref", 0);
        cellularDownloadEnabled = Utils.getDownloadOnCellular(this, cellularPrefs);
        // setChecked fires the listener only when the state actually changes, so restoring a saved
        // true value on a fresh view writes the same value back.
        audioVideoToggle.setChecked(cellularDownloadEnabled);
        emailPrefs = getSharedPreferences("email_notification_info_pref", 0);
        emailNotificationEnabled = Utils.isEmailNotificationOn(this,emailPrefs);
        emailToggle.setChecked(emailNotificationEnabled);
        notificationPrefs = getSharedPreferences("notification_setting_info_pref", 0);
        notificationSoundEnabled = Utils.isSoundRequired(notificationPrefs);
        notificationSoundToggle.setChecked(notificationSoundEnabled);
        pushServicePrefs =  getSharedPreferences("enable_auto_push_service_check_pref", 0);
        pushServiceEnabled = Utils.isAutoPushServiceEnabled(pushServicePrefs);
        // If the saved value is true and the toggle was off, the listener fires and schedules the
        // notification worker again.
        pushServiceToggle.setChecked(pushServiceEnabled);
        darkModePrefs =  getSharedPreferences("enable_dark_mode_pref", 0);
        darkModeEnabled = Utils.getDarkModePref(darkModePrefs);
        // Restoring true while night mode isn't already MODE_NIGHT_YES fires the listener, which
        // calls applyDarkMode and recreates the activity.
        darkModeToggle.setChecked(darkModeEnabled);
        firebaseOptInPrefs =  getSharedPreferences("enable_firebase_opt_in_pref", 0);
        firebaseOptInEnabled = Utils.readFirebaseOptIn(firebaseOptInPrefs);
        // Restoring this toggle also fires its listener when the state changes, which reapplies
        // the stored choice to Crashlytics.
        firebaseOptInToggle.setChecked(firebaseOptInEnabled);
        // super.onResume runs last, after all toggles are restored.
        super.onResume();
    }

    /**
     * Inner class so it can finish the enclosing activity directly.
     */
    public class FinishAllReceiver extends BroadcastReceiver {

        public FinishAllReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with no action throws inside the try, is swallowed, and leaves the
                // screen open.
                if (!intent.getAction().equals("finish_all_activities_close_app")) {
                    return;
                }

                // Closes only this activity; other activities need their own receivers to react to
                // the same broadcast.
                SettingsActivity_New.this.finish();
            } catch (Exception e) {
            }
        }
    }
}
