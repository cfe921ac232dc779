/*
 * Gates the app behind a four-character MPIN. On first use it collects the PIN twice, hashes it
 * and stores it under the device id; later it checks typed PINs against that stored hash, and can
 * offer a fingerprint scan first. Extras on the launch intent, read in initViews and again in
 * onNewIntent, set mode flags. goToNextScreen uses those flags to pick the next screen after
 * success. onCreate binds the views, and every onResume registers a local receiver and then calls
 * refreshMpinViews, which starts fingerprint authentication when a PIN exists. Wrong PINs and
 * failed scans count down the shared remainingTries, and running out shows a dialog whose button
 * logs the user out.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import androidx.core.content.ContextCompat;
import app.core.AppUiHelper;
import app.core.HomeIntentFactory;
import app.core.NotificationHandler;
import app.core.PasswordHasher;
import app.core.SessionState;
import app.core.StringUtils;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.widgets.MessageDialog;

import in.arjsna.passcodeview.PassCodeView;

import java.io.File;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

/**
 * Extends AbstractAppPauseActivity, which supplies the accountLocked flag checked in
 * goToNextScreen, since this class does not declare it.
 */
public class MPinActivityNew extends AbstractAppPauseActivity {
    public GifImageView progressBar;
    /**
     * Holds the hash read from the database in initViews for the current device id; null or empty
     * means no PIN has been created yet.
     */
    public String storedPasscode;
    public String userId;
    public PassCodeView passCodeView;
    public PassCodeView createPassCodeView;
    /**
     * Holds the first complete entry while a PIN is being created; the second entry is compared
     * against it, and the back button resets both to empty.
     */
    public String firstPasscode = "";
    public String secondPasscode = "";
    public ImageView backButton;
    public TextView createMpinMessage;
    public TextView createMpinTextView;
    public TextView enterMpinTextView;
    public TextView appNameText;
    public TextView incorrectMpinMessage;
    public TextView forgotMpinSection;
    public RelativeLayout incorrectMpinSection;
    public RelativeLayout createPassCodeLayout;
    public RelativeLayout passCodeLayout;
    public Typeface lightTypeface;
    public Typeface regularTypeface;
    public boolean loadUniversalLink = false;
    public Animation showReverseAnimation;
    public Animation showAnimation;
    public Animation hideAnimation;
    /**
     * True when storedPasscode is non-empty; initViews computes it and setupFingerprintAuth
     * recomputes it, and it picks the verify layout over the create layout.
     */
    public boolean passcodeSet;
    public boolean fromSignIn;
    public boolean changePasscode;
    public boolean fromSplash;
    /**
     * Set only from the allow_chnaging_mpin_key extra, which openChangeMpinScreen adds. It shows
     * the create layout even when a PIN exists, and makes a confirmed entry update the stored hash
     * instead of inserting one.
     */
    public boolean allowChangingMpin = false;
    public boolean fromNotification;
    public String notificationMessage;
    public String notificationCid;
    public String contentTitle;
    public String contentUrl;
    public String categoryId;
    public String folderCategoryId = "";
    public ImageThumbLayout splashImage;
    public ImageThumbLayout appLogo;
    /**
     * Each wrong PIN shows the current count and then decrements it. Example: the first miss shows
     * 9 and leaves 8, the ninth shows 1 and leaves 0, and the tenth finds 0 and shows the
     * max-tries dialog. Failed fingerprint scans decrement the same counter.
     */
    public int remainingTries = 9;
    public boolean shortcutClick;
    public Intent launchIntent;
    public RelativeLayout appDetailsSection;
    public AppEventReceiver accountLockReceiver;
    /**
     * At most one dialog is kept here; dismissFingerprintDialog cancels it and nulls the field
     * before a new one is built from the shared builder.
     */
    public AlertDialog fingerprintDialog = null;
    /**
     * Lets the anonymous listeners and callbacks below reach the activity without qualifying this.
     */
    public Context activityContext = this;
    public SharedPreferences sharedPreferences;
    public boolean initialized;
    public MaterialDialog permissionDialog;
    /**
     * Makes the resume handling in onResume run once per instance; onCreate resets it to false.
     */
    public boolean resumeHandled = false;
    /**
     * A new signal is created on each setupFingerprintAuth call. onPause, the Back key, the cancel
     * button and the lock broadcast cancel it to stop the running scan.
     */
    public CancellationSignal cancellationSignal;
    public MaterialDialog.Builder permissionDialogBuilder;
    public TextView createMpinTitle;
    public boolean cameraImageUploadDialogShowing = false;

    /**
     * Runs from every onResume. AppEventReceiver reacts to only two of these three actions: the
     * knowledge-base action is accepted by the filter but ignored in onReceive.
     */
    private void registerLockReceiver(){
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("action_hit_knowledgebase_task_finished");
            filter.addAction("action_lock_account");
            Utils.registerLocalReceiver(this, filter, accountLockReceiver);
        }catch(Exception e){
            handleError(e,"registerLocalBroadCastManager");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        launchIntent = getIntent();
        Utils.logMessage("i", "GridActivity", "onCreate: Mpin has come");
        Utils.isMpinShown = true;
        resumeHandled = false;
        setContentView(R.layout.activity_mpin_new);
        loadAnimations();
        Utils.checkOfflineLimit(this);
        accountLockReceiver = new AppEventReceiver();
        DatabaseHelper.getInstance(this);
        SessionState.getInstance().getMeta().getApplicationVO();

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        progressBar=(GifImageView)findViewById(R.id.progressbar);

        // Prepare an instance of the builder to be reused...
        permissionDialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.permission_required)
                .content(R.string.phone_state_permission_content)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        permissionDialog.dismiss();
                        Utils.sendLocalBroadcast("finish_all_activities_close_app", activityContext,null);
                        initialized = true;
                    }
                });

        initViews();

        // check for config change and reset the orientation of splash screen
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        }else{
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }

        initialized = true;

    }

    /**
     * Called at the end of every onResume. In verify mode it hands over to setupFingerprintAuth,
     * which may start a scan; otherwise it only shows the create prompt.
     */
    private void refreshMpinViews(){
        if(passcodeSet && !allowChangingMpin){
            setupFingerprintAuth();
        }else{
            createMpinTextView.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Validates whatever non-null text passCodeView holds against the stored hash. The fingerprint
     * lockout path also calls it, so an empty or partial entry there is judged too and can use up
     * a try. On success it goes to the change screen when changePasscode is set, and to
     * goToNextScreen otherwise.
     */
    private void checkMpin(){
        try{
            String passcode = passCodeView.getPassCodeText();

            if(passcode != null) {
                String storedPassword = storedPasscode;
                if (PasswordHasher.validatePassword(passcode, storedPassword)) {
                    if (changePasscode) {
                        openChangeMpinScreen();
                    } else {
                        goToNextScreen();
                    }
                }else  {
                    if (remainingTries > 0) {
                        passCodeView.setError(true);
                        String incorrectMpinMessageString = getResources().getString(R.string.incorrect_mpin_message);
                        // The message is formatted with the count before it is decremented, so the
                        // first miss reads 9 while 8 tries remain afterwards.
                        incorrectMpinMessageString = String.format(incorrectMpinMessageString, "" + remainingTries);
                        incorrectMpinMessage.setText(incorrectMpinMessageString);
                        incorrectMpinSection.setVisibility(View.VISIBLE);
                        remainingTries--;
                    } else {
                        passCodeView.setError(true);
                        incorrectMpinSection.setVisibility(View.GONE);
                        // Running out goes through showMessageDialog without buttons, whose OK
                        // button logs the user out.
                        showMessageDialog(getResources().getString(R.string.mpin_max_tries),false);
                    }
                }
            }
        }catch(Exception e){
            handleError(e,"checkMpinFromDB");
        }
    }

    private void dismissFingerprintDialog(){
        if(fingerprintDialog != null){
            fingerprintDialog.cancel();
            fingerprintDialog = null;
        }
    }

    /**
     * Relaunches this same activity in change mode, and finishes the current verification instance
     * so it is not left on the back stack. A shortcut launch keeps its action and app id, so the
     * new instance can still route to it after the PIN changes.
     */
    private void openChangeMpinScreen(){
        changePasscode = false;
        Intent intent = new Intent(MPinActivityNew.this,MPinActivityNew.class);
        if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("shortcut_open_microapp")) {
            intent.setAction("shortcut_open_microapp");
            intent.putExtra("shortcut_app_id", launchIntent.getStringExtra("shortcut_app_id"));
            intent.putExtra("shortcut_click", true);
        }
        intent.putExtra("allow_chnaging_mpin_key", true);
        startActivity(intent);
        finish();
    }

    /**
     * Routes after a successful PIN entry or fingerprint scan. It returns early when the account
     * is locked, and marks the app as not in the background before leaving. From splash or sign-in
     * it opens the home intent. Otherwise it handles notification, local content, shortcut or
     * universal link launches in that order, and if none apply it just finishes.
     */
    private void goToNextScreen(){
        if(accountLocked){
            Utils.logMessage("e", "MPinActivityNew->goToNextScreen", "Account Lock received, ignoring switch activity");
            return;
        }else {
            Utils.logMessage("e", "MPinActivityNew->goToNextScreen", "switch activity");
        }
        Utils.setAppInBackground(this, getSharedPreferences("pause_resume_info_Pref",MODE_PRIVATE),false);
        // Splash and sign-in launches both go to the home intent, tagged isfromMpin.
        if(fromSplash || fromSignIn){
            Bundle extras = new Bundle();
            extras.putBoolean("isfromMpin",true);
            Intent i = HomeIntentFactory.buildStartIntent(this, extras, fromSignIn);
            Utils.startIntentActivity(this,i, true);

        }else{
            // Notification launches either open home with the status-app page on top, or open one
            // of two home screens carrying the notification extras, depending on the custom home
            // screen preferences.
            if (fromNotification) { // from action bar notifications
                SessionState.getInstance().setIsFromSearch(true);

                Intent intent;
                boolean showCustompageExtstance = AppUiHelper.hasCustomHomeScreenPref(activityContext);
                // launchIntent.getExtras() is dereferenced without a null check, so this branch
                // assumes the notification launch carries extras. The status-app redirect opens
                // home first and then the notification page on top.
                if ((AppUiHelper.getShowCustomHomeScreen(activityContext) || !showCustompageExtstance) && launchIntent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("isfromMpin",true);
                    Utils.startIntentActivity(this,HomeIntentFactory.buildStartIntent(this,extras,fromSignIn),false);

                    if(SessionState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                        Utils.openNotificationPage(MPinActivityNew.this, launchIntent.getExtras(),true);
                    }else {
                        Toast.makeText(MPinActivityNew.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (!AppUiHelper.getShowCustomHomeScreen(activityContext) && showCustompageExtstance) {
                        intent = new Intent(activityContext, HomePackageActivity.class);
                    } else {
                        Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", MPinActivityNew.this, null);
                        intent = new Intent(activityContext, CustomHomeScreenActivity.class);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.copyNotificationExtras(activityContext, intent, launchIntent.getExtras());
                    // The last argument is evaluated as (A && B) || C, because && binds tighter
                    // than ||. Example: with no custom home screen shown, the preference present
                    // and redirectTo equal to openStatusApp, it is true from the first pair alone.
                    Utils.startIntentActivity(this, intent, !AppUiHelper.getShowCustomHomeScreen(activityContext) && showCustompageExtstance || !launchIntent.getExtras().getString("redirectTo","").equals("openStatusApp") );
                }
            }else if(Utils.isContentReady){
                Intent i = new Intent(MPinActivityNew.this, ActionButtonWebview.class);
                i.putExtra("title", contentTitle);
                i.putExtra("url", contentUrl);
                i.putExtra("catId", categoryId);
                i.putExtra("folderCategoryId", folderCategoryId);
                i.putExtra("isLocalView", true);
                i.putExtra("isFromLocalZipNotificaiton", true);
                i.putExtra("actionbuttonscreentype",2);
                Utils.startIntentActivity(this,i, true);
            }else if(shortcutClick || loadUniversalLink || (launchIntent.getExtras() != null && launchIntent.getExtras().getBoolean("openContentFromUniversalLink",false))){
                Intent i = HomeIntentFactory.buildStartIntent(this, launchIntent.getExtras(), fromSignIn);
                Utils.startIntentActivity(this,i, true);
            }else{
                // With no special launch mode it finishes so the screen beneath is revealed, and
                // broadcasts action_mpin_authentication_done for local listeners.
                finish();
                Utils.sendLocalBroadcast("action_mpin_authentication_done", MPinActivityNew.this, null);
            }
        }
    }

    /**
     * Shows the keypad instead of a scan when the fingerprint permission is missing, when there is
     * no manager, no hardware or no enrolled finger, or when Utils.biometricEnabled is false.
     * Otherwise it hides the keypad, builds the prompt and starts a scan. All three callbacks
     * rebuild fingerprintDialog from the one builder, changing only its layout. With no stored PIN
     * it switches to the create layout.
     */
    private void setupFingerprintAuth(){
        passcodeSet = !StringUtils.isEmpty(storedPasscode);
        if(passcodeSet) {
            createPassCodeLayout.setVisibility(View.GONE);
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=  PackageManager.PERMISSION_GRANTED){
                passCodeLayout.setVisibility(View.VISIBLE);
                Utils.logMessage("i", "MPinActivityNew", "KEYBOARD POPPED UP 1");
                return;
            }
            try{
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

                cancellationSignal = new CancellationSignal();

                // Prepare an instance of the builder to be reused...
                final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

                //If fingerPrint is provided use it to authenticate
                // else ask user to type a passcode
                FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Only lockout is acted on; every other error code, including the one
                        // produced when cancelFingerprint stops the scan, leaves the screen as it
                        // is.
                        if(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){   // max tries exhausted
                            dismissFingerprintDialog();
                            remainingTries--;
                            // Listeners are attached again before checking, so keypad entry keeps
                            // working once the scan has ended.
                            setupListeners();
                            checkMpin();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        dismissFingerprintDialog();
                        builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                        builder.setView(R.layout.fingerprintfaildialog);
                        builder.setCancelable(true);
                        fingerprintDialog = builder.create();
                        fingerprintDialog.setCanceledOnTouchOutside(false);
                        fingerprintDialog.show();
                        Utils.logMessage("i", "MPinActivityNew", "KEYBOARD HIDDEN 1");
                        // Each rejected finger also uses one of the PIN tries, so repeated scan
                        // failures shorten the keypad allowance.
                        remainingTries--;
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        super.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        Utils.logMessage("i", "MPinActivityNew", "KEYBOARD POPPED UP 3");
                        progressBar.setVisibility(View.VISIBLE);
                        dismissFingerprintDialog();
                        builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                        builder.setView(R.layout.fingerprintsuccessdialog);
                        builder.setCancelable(true);
                        fingerprintDialog = builder.create();
                        fingerprintDialog.setCanceledOnTouchOutside(false);
                        fingerprintDialog.show();
                        // The success dialog shown just above is dismissed again after routing, so
                        // it appears only briefly.
                        if (changePasscode) {
                            openChangeMpinScreen();
                        } else {
                            goToNextScreen();
                        }
                        progressBar.setVisibility(View.GONE);
                        dismissFingerprintDialog();
                    }
                };

                if(fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                        || !fingerprintManager.hasEnrolledFingerprints()){
                    passCodeLayout.setVisibility(View.VISIBLE);
                    Utils.logMessage("i", "MPinActivityNew", "KEYBOARD POPPED UP 4");
                }else {
                    // The user-level switch Utils.biometricEnabled is checked here, while the app
                    // configuration flag is checked later and only decides whether the dialog is
                    // shown.
                    if (!Utils.biometricEnabled) {  // if fingerprint is not provided, keyboard is always shown.
                        passCodeLayout.setVisibility(View.VISIBLE);
                        Utils.logMessage("i", "MPinActivityNew", "KEYBOARD POPPED UP 4");
                    } else {
                        passCodeLayout.setVisibility(View.GONE);
                        enterMpinTextView.setVisibility(View.GONE);
                        try{
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            Utils.logMessage("i", "MPinActivityNew", "KEYBOARD HIDDEN 2");
                        }catch(Exception e){
                            Utils.logException(e,"initFingerPrintAuth",getClass().getSimpleName());
                        }

                        // Cancel brings back the keypad, checks any text already typed, attaches
                        // the listeners again and stops the scan.
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passCodeLayout.setVisibility(View.VISIBLE);
                                dismissFingerprintDialog();
                                if (!StringUtils.isEmpty(passCodeView.getPassCodeText())) {
                                    checkMpin();
                                }
                                setupListeners();
                                cancelFingerprint(cancellationSignal);
                            }
                        });

                        // Returns true for every key, so the dialog takes all key events while
                        // open; only Back changes state.
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    passCodeLayout.setVisibility(View.VISIBLE);
                                    setupListeners();
                                    cancelFingerprint(cancellationSignal);

                                        Utils.logMessage("i", "MPinActivityNew", "KEYBOARD POPPED UP 8");
                                    }
                                return true;
                            }
                        });
                        // Clears any earlier dialog before the prompt is created so only one is
                        // kept.
                        dismissFingerprintDialog();
                        builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                        builder.setView(R.layout.fingerprintdialog);
                        builder.setCancelable(true);
                        fingerprintDialog = builder.create();
                        fingerprintDialog.setCanceledOnTouchOutside(false);

                        // The prompt is shown only when the app configuration enables biometrics,
                        // but the scan below starts either way.
                        if(SessionState.getInstance().getMeta().getApplicationVO().isBiometriceEnabled()){
                            fingerprintDialog.show();
                        }

                        fingerprintManager.authenticate(null, cancellationSignal, 1, authenticationCallback, null);
                    }
                }

            }catch(Exception e){
                Utils.logException(e,"initFingerPrintAuth","MPinActivityNew");
            }
        }else{
            createPassCodeLayout.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.GONE);
            createMpinTextView.setVisibility(View.VISIBLE);
            Utils.logMessage("i", "MPinActivityNew", "KEYBOARD POPPED UP 5");
        }
    }

    /*****************************************************
     * method   : initView
     * @parameters : NA
     * @description: Initialize all views
     * @outputs  : NA
     *****************************************************/

    private void initViews(){
        if (launchIntent.getExtras() != null){
            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            }  else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);

            } else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);

            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = launchIntent.getExtras().getBoolean("notificationPage", false);
                notificationMessage = launchIntent.getExtras().getString("message");
                notificationCid = launchIntent.getExtras().getString("cid");
            }else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                Utils.isContentReady = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                contentTitle = launchIntent.getExtras().getString("title");
                contentUrl = launchIntent.getExtras().getString("url");
                categoryId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            }else if (launchIntent.getExtras().getBoolean("shortcut_click", false)) {
                shortcutClick = true;
            }else if (launchIntent.getExtras() != null && launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                loadUniversalLink = true;
            }
        }
        userId = SessionState.getInstance().getDeviceId(this);
        // The device id serves as the key for the stored PIN hash, both here and in the insert and
        // update calls when a PIN is created or changed.
        storedPasscode = DbManager.getInstance().getMpinFromDb(userId);
        passcodeSet = !StringUtils.isEmpty(storedPasscode);
        backButton = (ImageView) findViewById(R.id.img_back);
        createPassCodeLayout = (RelativeLayout) findViewById(R.id.rl_create_pass_code_view);
        createPassCodeView = (PassCodeView) findViewById(R.id.create_pass_code_view);
        createPassCodeView.setKeyTextColor(getResources().getColor(R.color.drawable_theme_wise));
        passCodeLayout = (RelativeLayout) findViewById(R.id.rl_pass_code_view);
        passCodeView = (PassCodeView) findViewById(R.id.pass_code_view);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.drawable_theme_wise));
        createMpinMessage = (TextView) findViewById(R.id.create_mpin_message);
        createMpinTextView = (TextView) findViewById(R.id.create_mpin_textview);
        createMpinTitle = (TextView)findViewById(R.id.create_mpin_title);
        enterMpinTextView = (TextView) findViewById(R.id.enter_mpin_textview);
        appNameText = (TextView) findViewById(R.id.appNameText);
        incorrectMpinMessage = (TextView) findViewById(R.id.incorrect_mpin_message);
        forgotMpinSection = (TextView) findViewById(R.id.forgot_mpin_section);
        splashImage = (ImageThumbLayout) findViewById(R.id.splashtop);
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        appDetailsSection = (RelativeLayout) findViewById(R.id.appDetailsSection);
        incorrectMpinSection = (RelativeLayout) findViewById(R.id.incorrect_mpin_section);
        if(!passcodeSet ||
                ContextCompat.checkSelfPermission(this,Manifest.permission.USE_FINGERPRINT) !=  PackageManager.PERMISSION_GRANTED){
            Utils.logMessage("i", "MPinActivityNew", "KEYBOARD POPPED UP 6");
        }
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        splashImage.setAdjustViewBounds(true);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Verify mode: keypad, app name and forgot link are shown, and the create views are
        // hidden. The change flow skips this even when a PIN exists.
        if (passcodeSet && !allowChangingMpin) {
            enterMpinTextView.setVisibility(View.GONE);
            passCodeLayout.setVisibility(View.VISIBLE);
            createMpinMessage.setVisibility(View.GONE);
            createMpinTitle.setVisibility(View.GONE);
            createPassCodeLayout.setVisibility(View.GONE);
            appDetailsSection.setVisibility(View.VISIBLE);
            forgotMpinSection.setVisibility(View.VISIBLE);
            if(SessionState.getInstance().getMeta().getApplicationVO() != null){
                // An empty top bar text or NA keeps the layout's default name, but the content
                // description is still built from the raw value.
                if(!SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("") && !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")){
                    appNameText.setText(Utils.getJsonStringFromUTF8(SessionState.getInstance().getMeta().getApplicationVO().getTopBarText()));
                }
                appNameText.setContentDescription(Utils.getJsonStringFromUTF8(SessionState.getInstance().getMeta().getApplicationVO().getTopBarText())+" "+getResources().getString(R.string.please_enter_mpin_to_access_the_application));
            }
            //Setting image for Splash Icon
            String dirName = getFilesDir()+ "/dhq/Images/";
            File f = new File(dirName);
            String splashIconUrl = SessionState.getInstance().getMeta().getApplicationVO() != null ? SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl() : null;
            File file = new File(f, Utils.getFileNameWithoutExtension(splashIconUrl) + ".png");
            if(Utils.isSeamlessDataAllowed(MPinActivityNew.this) && splashIconUrl != null){
            Utils.loadThumbnailAsync(splashIconUrl,MPinActivityNew.this,file,appLogo);}
            if(Utils.decodeBitmapFile(file) != null){
                    appLogo.setImageBitmap(Utils.decodeBitmapFile(file));
            }else{
                try{
                    appLogo.setImageBitmap(Utils.loadBitmapFromFile(f));
                }catch(Exception e){}
            }
        } else {
            // Create mode: the re-enter text is set ahead of time but stays hidden until the first
            // entry of four is complete.
            enterMpinTextView.setText(getResources().getString(R.string.reenter_mpin));
            createPassCodeLayout.setVisibility(View.VISIBLE);
            passCodeLayout.setVisibility(View.GONE);
            enterMpinTextView.setVisibility(View.GONE);
            createMpinTextView.setVisibility(View.VISIBLE);
        }
        passCodeView.setTypeFace(lightTypeface);
        createMpinMessage.setTypeface(lightTypeface);
        createMpinTitle.setTypeface(regularTypeface);
        createMpinTextView.setTypeface(lightTypeface);
        enterMpinTextView.setTypeface(lightTypeface);
        appNameText.setTypeface(lightTypeface);
        incorrectMpinMessage.setTypeface(lightTypeface);
        forgotMpinSection.setTypeface(lightTypeface);
        setupListeners();
    }
    /*****************************************************
     * method   : setupListeners
     * @parameters : NA
     * @description: Set Listeners for widgets
     * @outputs  : NA
     *****************************************************/

    private void setupListeners() {
        setupPassCodeListener();
        setupCreatePassCodeListener();
        forgotMpinSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(getResources().getString(R.string.forgot_mpin_message),true);
            }
        });
    }
    /**
     * With buttons, Yes logs the user out and No or the close area only dismiss. Without buttons
     * there is a single OK, which also logs out, so the max-tries dialog has no path except
     * logout. The display size is passed so the dialog can size itself.
     */
    private void showMessageDialog(String messageToBeShown,boolean showbuttons){
        final MessageDialog messageDialog = new MessageDialog(MPinActivityNew.this, android.R.style.Theme_Dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        if(showbuttons){
            messageDialog.displayDialog(getResources().getString(R.string.yes), getResources().getString(R.string.no),
                    messageToBeShown, getResources().getString(R.string.systemmessage), false,
                    width, height);
            messageDialog.getPrimaryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivityNew.this,false);
                }
            });
            messageDialog.getSecondaryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
            messageDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        }else{
            messageDialog.displayDialog(null, null,
                    messageToBeShown, getResources().getString(R.string.msgbox_title_Info), true,
                    width, height);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivityNew.this,false);
                }
            });
        }
    }
    /*****************************************************
     * method   : cancelFingerprint
     * @parameters : cancellationSignal
     * @description: cancels fingerPrint
     * @outputs  : NA
     *****************************************************/

    private void cancelFingerprint(CancellationSignal cancellationSignal){
        if(cancellationSignal != null) {
            cancellationSignal.cancel();
            dismissFingerprintDialog();
        }
    }

    /*****************************************************
     * method   : setupCreatePassCodeListener
     * @parameters : NA
     * @description: Sets text watcher to monitor create passcode
     * @outputs  : NA
     *****************************************************/


    public final void setupCreatePassCodeListener() {
        createPassCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                try {

                    if (text.length() == 4 && firstPasscode.length() < 4) {
                        firstPasscode = text;
                        createPassCodeView.startAnimation(hideAnimation);
                        createPassCodeView.setVisibility(View.GONE);
                        createPassCodeView.setVisibility(View.VISIBLE);
                        createPassCodeView.startAnimation(showAnimation);
                        createMpinTextView.setVisibility(View.GONE);
                        enterMpinTextView.setVisibility(View.VISIBLE);
                        createPassCodeView.reset();
                        backButton.setVisibility(View.VISIBLE);
                        // The back button returns to the first step by clearing both stored
                        // entries and replaying the reverse animation.
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createPassCodeView.startAnimation(hideAnimation);
                                createPassCodeView.setVisibility(View.GONE);
                                createPassCodeView.setVisibility(View.VISIBLE);
                                createPassCodeView.startAnimation(showReverseAnimation);
                                secondPasscode = "";
                                backButton.setVisibility(View.GONE);
                                firstPasscode = "";
                                createPassCodeView.reset();
                                createMpinTextView.setVisibility(View.VISIBLE);
                                enterMpinTextView.setVisibility(View.GONE);
                            }
                        });
                    } else if (secondPasscode.length() == 4 || text.length() == 4) {

                        secondPasscode = text;
                        if (!passcodeSet) {

                            if (!firstPasscode.equals(secondPasscode)) {
                                Toast.makeText(activityContext, getResources().getString(R.string.mpin_cannot_b_different), Toast.LENGTH_SHORT).show();
                            } else {
                                // The database is read again into a local that shadows the field.
                                // When still empty, this is the very first PIN, so the app is
                                // marked as not in the background before moving on.
                                String storedPasscode = DbManager.getInstance().getMpinFromDb(SessionState.getInstance().getDeviceId(MPinActivityNew.this));
                                if(StringUtils.isEmpty(storedPasscode)){
                                    SharedPreferences sharedPreference = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
                                    Utils.setAppInBackground(MPinActivityNew.this, sharedPreference,false);
                                }
                                String hashedSecondPasscode = PasswordHasher.hashPassword(secondPasscode);
                                DbManager.getInstance().insertMpin(userId, hashedSecondPasscode);
                                goToNextScreen();
                            }
                        } else if (allowChangingMpin) {
                            if (!firstPasscode.equals(secondPasscode)) {
                                Toast.makeText(activityContext, getResources().getString(R.string.mpin_cannot_b_different), Toast.LENGTH_SHORT).show();
                            } else {
                                String hashedSecondPasscode = PasswordHasher.hashPassword(secondPasscode);
                                DbManager.getInstance().updateMpin(userId, hashedSecondPasscode);
                                NotificationHandler.routeNotification(MPinActivityNew.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.mpin_screen_change_success), 11, 0, false, "");
                                // In change mode a confirmation notification is raised and the
                                // activity finishes instead of routing onward.
                                finish();
                            }
                        }

                    }
                } catch (Exception e) {
                    handleError(e, "onTextChanged");
                }
            }
        });
    }

    /*****************************************************
     * method   : setupPassCodeListener
     * @parameters : NA
     * @description: sets a text watched to verify passcode
     * @outputs  : NA
     *****************************************************/

    public final void setupPassCodeListener() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                try{
                    if ( (secondPasscode.length() == 4 || text.length() == 4)
                            && passcodeSet && !allowChangingMpin) {
                        checkMpin();
                    }
                }catch(Exception e){
                    handleError(e,"onTextChanged");
                }
            }
        });
    }

    /*****************************************************
     * method   : handleError
     * @parameters : e, methodName
     * @description: logs error of the activity with exception e in method {methodName}
     * @outputs  : NA
     *****************************************************/
    public void handleError(Exception e, String methodName) {
        Utils.logException(e,methodName,"MPinActivityNew");
    }

    /**
     * Must run before the create-PIN listener fires, because that listener plays these animations.
     */
    public final void loadAnimations() {
        showReverseAnimation = AnimationUtils.loadAnimation(this, R.anim.view_show_reverse);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.view_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.view_hide);
    }

    /**
     * Handle back press action
     */
    @Override
    public void onBackPressed() {

        if(changePasscode|| allowChangingMpin){
            if(changePasscode) {
                changePasscode = false;
            }
            super.onBackPressed();
            return;
        }else{
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
            cancelFingerprint(cancellationSignal);
        }
        if(Utils.isDownloadPaused){
            super.onBackPressed();
        }else{
            finishAffinity();
        }
        super.onBackPressed();
    }

    /**
     * Finishes this screen on the close-app broadcast and stops a running scan on the lock
     * broadcast. Other actions are ignored, and an exception such as a null action is only logged.
     */
    public class AppEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }else if(intent.getAction().equals("action_lock_account")){
                    cancelFingerprint(cancellationSignal);
                }
            } catch (Exception e) {
                handleError(e,"MyReceiver");
            }
        }
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, accountLockReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if(intent.getExtras() != null){
            launchIntent = intent;
        }
        if (launchIntent.getExtras() != null){
            fromSignIn = false;
            fromSplash = false;
            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            }  else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);

            } else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);

            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = launchIntent.getExtras().getBoolean("notificationPage", false);
                notificationMessage = launchIntent.getExtras().getString("message");
                notificationCid = launchIntent.getExtras().getString("cid");
            }else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                Utils.isContentReady = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                contentTitle = launchIntent.getExtras().getString("title");
                contentUrl = launchIntent.getExtras().getString("url");
                categoryId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            }else if (launchIntent.getExtras().getBoolean("shortcut_click", false)) {
                shortcutClick = true;
            }else if (launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                loadUniversalLink = true;
            }
        }
    }

    @Override
    public void onPause(){
        Utils.reportScreenSleep(this);
        if(cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Utils.logMessage("i", "MPinActivityNew", "KEYBOARD HIDDEN 4");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == 1999 && permissions.length > 0){
            Objects.requireNonNull(permissions[0]);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    public void onResume() {
        super.onResume();

        if(!resumeHandled) {
            resumeHandled = true;
            sharedPreferences = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);

            if (allowChangingMpin) {
                Utils.handleResumeFromBackground(this, sharedPreferences, true);
            }else{
                Utils.handleAppResume(this, sharedPreferences);
            }
        }

        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        }else{
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }

        enterMpinTextView.setVisibility(View.GONE);
        Utils.logMessage("i", "MPinActivityNew", "KEYBOARD HIDDEN 3");
        progressBar.setVisibility(View.GONE);

        registerLockReceiver();

        //Refresh session
        Utils.initSessionCallback();
        refreshMpinViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
