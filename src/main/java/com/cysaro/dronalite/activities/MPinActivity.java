/*
 * Gates entry to the app behind a four-digit PIN, stored only as a hash and keyed by the device
 * id, with an optional fingerprint shortcut when a PIN already exists. readLaunchExtras turns the
 * launch intent's extras into routing flags, loads the stored hash and picks a layout: two fields
 * to create or change a PIN, or one field to enter it. Each onResume resets the input UI and calls
 * prepareAuthInput, which either reopens typing for the change flows or lets startFingerprintAuth
 * choose between the sensor and the keyboard. Typed input is handled by the two text watchers once
 * exactly four characters are present, and by the editor-action listener; a match leads to
 * goToNextScreen, which uses the flags and launchIntent to decide where the user goes. The
 * instance state shared by all of these is launchIntent, the flags, storedMpin, remainingTries and
 * the fingerprint signal and dialog.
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
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import app.core.AppUiHelper;
import app.core.HomeIntentFactory;
import app.core.NotificationHandler;
import app.core.PasswordHasher;
import app.core.SessionState;
import app.core.StringUtils;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.widgets.MessageDialog;

import java.io.File;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

/**
 * The {@code MPinActivity} class helps in creating M-PIN.
 */
public class MPinActivity extends AbstractAppPauseActivity {

    private ImageThumbLayout splashBackground, appLogo;
    private TextView createMpinMessage,
            createMpinTextView,
            createMpinTitle,
            enterMpinTextView,
            appNameView,
            incorrectMpinMessage,
            forgotMpinSection;
    private EditText createMpinEditText,
            enterMpinEditText;
    private Typeface lightFont, regularFont;
    private RelativeLayout createMpinSection,
            incorrectMpinSection,
            appDetailsSection;
    /**
     * Counts down on each wrong typed PIN and on fingerprint failures, and is never reset in this
     * class. verifyEnteredMpin shows the value before lowering it: starting at 9, the first wrong
     * entry reports 9 and leaves 8, and the ninth reports 1 and leaves 0. The tenth wrong entry
     * finds the count not above 0 and shows the max-tries dialog, whose OK logs the user out.
     */
    private int remainingTries = 9;
    /**
     * userId is the device id taken from SessionState, not an account id. storedMpin is the hash
     * read once in readLaunchExtras. Inserting or updating the PIN later in the same instance does
     * not refresh it.
     */
    private String userId,
            storedMpin;
    /**
     * At most one fingerprint dialog is held at a time. Every place that builds a new one calls
     * dismissFingerprintDialog first, which cancels the old one and clears this reference.
     */
    private AlertDialog fingerprintDialog = null;
    /**
     * Starts as the intent from onCreate. onNewIntent replaces it only when the new intent carries
     * extras, so an extras-less relaunch keeps the earlier routing data.
     */
    private Intent launchIntent;

    /** Boolean value to prevent double initialization of MPIN screen onResume **/
    boolean prefsLoaded = false;

    /**
     * Both flags are only ever set to true in the shown code. Once set by any launch, they stay
     * set and send goToNextScreen to the home-intent branch instead of the plain finish.
     */
    private boolean shortcutClick, loadUniversalLink;
    private GifImageView progressBar;
    /**
     * Created anew for each fingerprint attempt in startFingerprintAuth. It is cancelled by
     * onPause, by back presses, by the lock broadcast and by the dialog's cancel button.
     */
    private CancellationSignal fingerprintCancelSignal;
    /**
     * Routing flags filled by readLaunchExtras and onNewIntent. The else-if chain there sets at
     * most one of them per intent. mpinSet records whether a stored hash exists, and it is
     * recomputed in startFingerprintAuth.
     */
    private boolean fromSignIn, changePasscode, fromSplash, fromNotificationPage, mpinSet;
    private String notificationMessage, notificationCid;

    private Context context = this;
    private String localZipTitle, localZipUrl, localZipCatId;

    private MaterialDialog permissionDialog;
    private MaterialDialog.Builder permissionDialogBuilder;
    boolean phoneStatePermissionAsked ;

    /**
     * True when this activity was started by verifyEnteredMpin after the old PIN passed. In that
     * state both watchers and the editor action treat the two fields as the new PIN and its
     * confirmation.
     */
    private boolean allowChangingMpin = false;
    private String folderCategoryId = "";

    private SharedPreferences pauseResumePrefs;

    boolean keyboardFlag = false;

    /**
     * Listens for local broadcasts. It is registered through registerLockReceiver in each onResume
     * and unregistered in onDestroy. The close action finishes this screen. The lock action stops
     * any running fingerprint scan and closes its dialog.
     */
    public class SessionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An intent with no action throws a NullPointerException here, and the catch block
                // only logs it.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
                if (intent.getAction().equals("action_lock_account")) {
                    cancelFingerprint(fingerprintCancelSignal);
                }
            } catch (Exception e) {
                handleException(e, "MyReceiver");
            }
        }
    }

    /**
     * Created in onCreate, so it is non-null by the time onResume registers it.
     */
    SessionReceiver receiver;


    /**
     * Keeps the confirmation field locked until the create field holds exactly four characters.
     */
    private TextWatcher createMpinWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing "123" leaves the confirmation field unfocusable, so nothing can be typed
            // there. The fourth digit makes it focusable and moves focus to it. Deleting a digit
            // locks it again.
            if (getCreateMpinEditText().getText().toString().length() == 4) {
                getEnterMpinEditText().setFocusableInTouchMode(true);
                getEnterMpinEditText().requestFocus();
            } else {
                getEnterMpinEditText().setFocusable(false);
            }
        }
    };

    /**
     * Reacts only at exactly four characters. Clearing the field with setText("") calls this
     * watcher again with length 0, which does nothing, so resetting a wrong entry cannot loop.
     */
    private TextWatcher enterMpinWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The check runs in onTextChanged, so the action fires as the fourth digit lands,
                // with no done key needed.
                if (getEnterMpinEditText().getText().toString().length() == 4) {

                    // Condition to handle to create or confirm MPIN
                    if (!isMpinSet()) {
                        // Create flow: a confirmation that differs from the first field is cleared
                        // and a message is shown. The first field keeps its value, so only the
                        // confirmation has to be typed again.
                        if (!getCreateMpinEditText().getText().toString().equals(getEnterMpinEditText().getText().toString())) {
                            getEnterMpinEditText().setText("");
                            showEditTextMessage(getEnterMpinEditText(), getResources().getString(R.string.mpin_cannot_b_different));
                        } else {
                            // The old MPIN is looked up by device id, the same key that getMpinUserId
                            // returns, so an empty result means this is the first MPIN on this
                            // device.
                            String oldMpin = DbManager.getInstance().getMpinFromDb(SessionState.getInstance().getDeviceId(MPinActivity.this));
                            if (StringUtils.isEmpty(oldMpin)) {
                                // A first PIN on this device also marks the app as in the
                                // foreground in the pause/resume prefs before the hash is stored.
                                SharedPreferences pref = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
                                Utils.setAppInBackground(MPinActivity.this, pref, false);
                            }
                            // Only the output of PasswordHasher reaches the database, never the
                            // raw digits. verifyEnteredMpin later checks input against this value
                            // with validatePassword.
                            String encryptedMpin = PasswordHasher.hashPassword(getEnterMpinEditText().getText().toString());
                            // Stored under the device id from getMpinUserId, the same key
                            // readLaunchExtras uses to find it again.
                            DbManager.getInstance().insertMpin(getMpinUserId(), encryptedMpin);
                            getCreateMpinEditText().setCursorVisible(false);
                            goToNextScreen();
                        }
                    }
                    // Condition to handle "enter MPIN" and "change MPIN" screen
                    else {
                        // Change flow: the create field holds the new PIN and this field its
                        // confirmation. A match updates the stored hash, shows a success notice
                        // and closes the screen without routing anywhere.
                        if (getAllowChangingMpin()) {
                            String mpin = getEnterMpinEditText().getText().toString();
                            if (!getCreateMpinEditText().getText().toString().equals(getEnterMpinEditText().getText().toString())) {
                                getEnterMpinEditText().setText("");
                                showEditTextMessage(getEnterMpinEditText(), getResources().getString(R.string.mpin_cannot_b_different));
                            } else {
                                String encryptedMpin = PasswordHasher.hashPassword(mpin);
                                DbManager.getInstance().updateMpin(getMpinUserId(), encryptedMpin);
                                NotificationHandler.routeNotification(MPinActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.mpin_screen_change_success), 11, 0, false, "");
                                finish();
                            }
                        }
                        // Condition to handle "enter MPIN" screen
                        else
                            verifyEnteredMpin();
                    }
                }
            } catch (Exception e) {
                // Any failure in hashing, database access or resources is only logged. The field
                // keeps its text and the screen stays open.
                handleException(e, "onTextChanged");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Method is used to register local receiver.
     */
    private void registerLockReceiver() {

        try {
            // Three actions are registered, but onReceive acts only on the close and lock actions.
            // The knowledgebase action matches neither branch and has no effect here.
            IntentFilter filterLogout = new IntentFilter();
            filterLogout.setPriority(1);
            filterLogout.addAction("finish_all_activities_close_app");
            filterLogout.addAction("action_hit_knowledgebase_task_finished");
            filterLogout.addAction("action_lock_account");
            Utils.registerLocalReceiver(this, filterLogout, receiver);
        } catch (Exception e) {
            handleException(e, "registerLocalBroadCastManager");
        }
    }

    /**
     * Method is used to get allow change mpin.
     *
     * @return true/false.
     */

    private boolean getAllowChangingMpin() {
        return allowChangingMpin;
    }

    /**
     * Method is used to get change passcode.
     *
     * @return change passcode.
     */

    private boolean getChangePasscode() {
        return changePasscode;
    }

    /**
     * Method is used to get create mpin edit text.
     *
     * @return create mpin edit text.
     */

    private EditText getCreateMpinEditText() {
        return createMpinEditText;
    }

    /**
     * Method is used to get user id.
     *
     * @return user id.
     */

    private String getMpinUserId() {
        return userId;
    }

    /**
     * Method is used to get enter mpin edit text.
     *
     * @return enter mpin edit text.
     */

    private EditText getEnterMpinEditText() {
        return enterMpinEditText;
    }

    /**
     * Method is used to get enter mpin text view.
     *
     * @return enter mpin text view.
     */

    private TextView getEnterMpinTextView() {
        return enterMpinTextView;
    }

    /**
     * Method is used to get remaining tries.
     *
     * @return remaining tries.
     */

    private int getRemainingTries() {
        return remainingTries;
    }


    /**
     * Method is used to check if mpin set.
     *
     * @return true/false.
     */

    private boolean isMpinSet() {
        return mpinSet;
    }

    /**
     * Method is used to get progress bar.
     *
     * @return progress bar.
     */

    private GifImageView getProgressBar() {
        return progressBar;
    }

    /**
     * Method is used to get permission dialog.
     *
     * @return permission dialog.
     */

    private MaterialDialog getPermissionDialog() {
        return permissionDialog;
    }

    /**
     * Method is used to set phone state permission asked
     *
     * @param value permisson asked.
     */

    private void setPhoneStatePermissionAsked(boolean value) {
        this.phoneStatePermissionAsked = value;
    }

    /**
     * Method is used to set remaining tries.
     *
     * @param remainingTries of user.
     */

    private void setRemainingTries(int remainingTries) {
        this.remainingTries = remainingTries;
    }

    /**
     * Method is used to trigger mpin check.
     */

    private void triggerMpinCheck() {
        // The trigger methods below are plain forwarders. The fingerprint callbacks and dialog
        // listeners inside startFingerprintAuth call these instead of the private methods
        // directly.
        verifyEnteredMpin();
    }

    /**
     * Method is used to trigger dismiss fingerprint dialog.
     */

    private void triggerDismissFingerprintDialog() {
        dismissFingerprintDialog();
    }

    /**
     * Method is used to trigger go to next screen.
     */

    private void triggerGoToNextScreen() {
        goToNextScreen();
    }

    /**
     * Method is used to trigger setup input listeners.
     */

    private void triggerSetupInputListeners() {
        setupInputListeners();
    }

    /**
     * Method is used to trigger show keyboard.
     *
     * @param view of type view.
     */

    private void triggerShowKeyboard(View view) {
        showSoftKeyboard(view);
    }

    /**
     * Method is used to trigger show edit text message.
     *
     * @param enterMpinEditText  of type edit text.
     * @param mpin_cannot_b_diff of type string.
     */

    private void triggerShowEditTextMessage(EditText enterMpinEditText, String mpin_cannot_b_diff) {
        showEditTextMessage(enterMpinEditText, mpin_cannot_b_diff);
    }

    /**
     * Method is used to trigger cancel signal.
     *
     * @param cancellationSignal of type cancellation signal.
     */

    private void triggerCancelSignal(CancellationSignal cancellationSignal) {
        cancelFingerprint(cancellationSignal);
    }

    /**
     * Reads the launch extras into the routing flags, looks up the stored PIN hash, binds every
     * view and configures the layout for either the create/change flow or the enter flow. It must
     * run after setContentView, since it calls findViewById. It ends by attaching the input
     * listeners.
     */
    private void readLaunchExtras() {
        if (launchIntent.getExtras() != null) {
            // The first true flag in this chain wins. An intent carrying both fromSignIn and
            // fromSplash as true sets only fromSignIn. Because getBoolean defaults to false, each
            // branch effectively stores true.
            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            } else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);
            } else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotificationPage = launchIntent.getExtras().getBoolean("notificationPage", false);
                notificationMessage = launchIntent.getExtras().getString("message");
                notificationCid = launchIntent.getExtras().getString("cid");
            } else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                // Utils.isContentReady is a static field, so this value outlives the activity and
                // is what goToNextScreen tests for the local-zip route.
                Utils.isContentReady = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                localZipTitle = launchIntent.getExtras().getString("title");
                localZipUrl = launchIntent.getExtras().getString("url");
                localZipCatId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            } else if (launchIntent.getExtras().getBoolean("shortcut_click", false)) {
                shortcutClick = true;
            } else if (launchIntent.getExtras() != null && launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                loadUniversalLink = true;
            }
        }

        // Initializing user id
        userId = SessionState.getInstance().getDeviceId(this);

        // An empty or missing hash means no PIN exists on this device, so mpinSet becomes false
        // and the create layout is used.
        storedMpin = DbManager.getInstance().getMpinFromDb(userId);
        mpinSet = !StringUtils.isEmpty(storedMpin);

        createMpinMessage = findViewById(R.id.create_mpin_message);
        createMpinTextView = findViewById(R.id.create_mpin_textview);
        createMpinTitle = findViewById(R.id.create_mpin_title);
        enterMpinTextView = findViewById(R.id.enter_mpin_textview);
        appNameView = findViewById(R.id.appNameText);
        incorrectMpinMessage = findViewById(R.id.incorrect_mpin_message);
        forgotMpinSection = findViewById(R.id.forgot_mpin_section);
        createMpinEditText = findViewById(R.id.create_mpin_edittext);
        enterMpinEditText = findViewById(R.id.enter_mpin_edittext);

        splashBackground = findViewById(R.id.splashtop);
        appLogo = findViewById(R.id.appLogo);
        appDetailsSection = findViewById(R.id.appDetailsSection);

        createMpinSection = findViewById(R.id.create_mpin_section);
        incorrectMpinSection = findViewById(R.id.incorrect_mpin_section);

        // The keyboard is raised for the create field when there is no PIN yet or the fingerprint
        // permission is not granted. In those cases startFingerprintAuth will not show the sensor
        // dialog.
        if (!mpinSet || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showSoftKeyboard(createMpinEditText);
            Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 6");
        }

        // Setting typefaces to the UI components
        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");

        splashBackground.setAdjustViewBounds(true);
        splashBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A missing PIN or a change in progress keeps both fields. The confirmation field starts
        // empty and unfocusable until createMpinWatcher unlocks it. Otherwise the create section
        // is hidden and the app name, logo and forgot-PIN link are shown.
        if (!mpinSet || getAllowChangingMpin()) {
            enterMpinTextView.setText(getResources().getString(R.string.reenter_mpin));
            enterMpinEditText.setFocusable(false);
            enterMpinEditText.setText("");

        } else {
            createMpinMessage.setVisibility(View.GONE);
            createMpinTitle.setVisibility(View.GONE);
            createMpinSection.setVisibility(View.GONE);
            appDetailsSection.setVisibility(View.VISIBLE);
            forgotMpinSection.setVisibility(View.VISIBLE);

            // Set app name
            if (SessionState.getInstance().getMeta().getApplicationVO() != null && !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("") && !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) {
                appNameView.setText(Utils.getJsonStringFromUTF8(SessionState.getInstance().getMeta().getApplicationVO().getTopBarText()));
            }

            // The cached icon is expected at the files directory plus /dhq/Images/, named after
            // the icon URL's file name with ".png" added.
            String imagePath = getFilesDir() + "/dhq/Images/";
            File dir = new File(imagePath);
            File bitmapFile = new File(dir, Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl()) + ".png");

            // Fetch the splash app icon
            if (Utils.isSeamlessDataAllowed(this) && SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl() != null) {
                Utils.loadThumbnailAsync(SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl(), MPinActivity.this, bitmapFile, appLogo);
            }
            if (Utils.decodeBitmapFile(bitmapFile) != null)
                appLogo.setImageBitmap(Utils.decodeBitmapFile(bitmapFile));
            else {
                // Load app logo from the images folder
                try {
                    Bitmap bmp = Utils.loadBitmapFromFile(dir);
                    appLogo.setImageBitmap(bmp);
                } catch (Exception e) {
                    // Keep the default logo
                }
            }
        }

        // Setting typefaces to the UI components
        createMpinMessage.setTypeface(lightFont);
        createMpinTitle.setTypeface(regularFont);
        createMpinTextView.setTypeface(lightFont);
        enterMpinTextView.setTypeface(lightFont);
        appNameView.setTypeface(lightFont);
        incorrectMpinMessage.setTypeface(lightFont);
        forgotMpinSection.setTypeface(lightFont);
        createMpinEditText.setTypeface(lightFont);
        enterMpinEditText.setTypeface(lightFont);

        // Called last, after the views are bound, because the listeners reference both edit texts.
        setupInputListeners();
    }

    /**
     * Each watcher is removed before it is added, so every field holds exactly one copy even
     * though the fingerprint callbacks call this again. Without the removal, each call would stack
     * another watcher and run verification several times per keystroke.
     */
    private void setupInputListeners() {
        createMpinEditText.removeTextChangedListener(createMpinWatcher);
        createMpinEditText.addTextChangedListener(createMpinWatcher);

        enterMpinEditText.removeTextChangedListener(enterMpinWatcher);
        enterMpinEditText.addTextChangedListener(enterMpinWatcher);

        setEditorActionListener();

        forgotMpinSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the yes/no variant of showMessageDialog. Choosing yes logs the user out,
                // which is the only recovery this screen offers for a forgotten PIN.
                showMessageDialog(getResources().getString(R.string.forgot_mpin_message), true);
            }
        });
    }

    /**
     * The request is posted 500 ms later on the calling thread's looper, so it runs after the
     * current layout and focus changes have been handled. A missing input method service is
     * skipped silently.
     */
    private void showSoftKeyboard(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 7");
                }
            }
        }, 500);
    }

    /**
     * Shows an info dialog sized to the screen. OK returns focus to the given field so the user
     * can retype at once. The close area only dismisses. Any failure while building the dialog is
     * logged and nothing is shown.
     */
    private void showEditTextMessage(final EditText editText, String message) {
        try {
            final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int hgt = getWindowManager().getDefaultDisplay().getHeight();
            messageDialog.displayDialog(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, hgt);

            // Click on Ok
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                    messageDialog.dismiss();
                }
            });

            messageDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                }
            });
        } catch (Exception e) {
            handleException(e, "showMessageForEditText");
        }
    }

    /**
     * Runs on every onResume. In the change flows it skips the fingerprint entirely and opens the
     * confirmation field with the keyboard. Otherwise startFingerprintAuth decides between the
     * sensor and typing.
     */
    private void prepareAuthInput() {
        if (changePasscode || allowChangingMpin) {
            enterMpinEditText.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            enterMpinEditText.requestFocus();
            showSoftKeyboard(enterMpinEditText);
        }
        else
            startFingerprintAuth();
    }

    /**
     * Checks the typed text against storedMpin with PasswordHasher.validatePassword. A match
     * either starts the change step or routes onward. A miss counts against remainingTries.
     */
    private void verifyEnteredMpin() {

        try {
            String enteredMpin = enterMpinEditText.getText().toString();

            if (enteredMpin != null) {
                if (PasswordHasher.validatePassword(enteredMpin, storedMpin)) {
                    // The old PIN is proven, so the flag is cleared and this screen is relaunched
                    // with allow_chnaging_mpin_key set. The new instance shows the two-field
                    // change layout. Shortcut extras are copied across so the shortcut can still
                    // open after the change, and this instance finishes.
                    if (changePasscode) {
                        changePasscode = false;
                        Intent intent = new Intent(MPinActivity.this, MPinActivity.class);
                        if (launchIntent.getAction() != null && launchIntent.getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            intent.setAction("shortcut_open_microapp");
                            intent.putExtra("shortcut_app_id", launchIntent.getStringExtra("shortcut_app_id"));
                            intent.putExtra("shortcut_click", true);
                        }
                        intent.putExtra("allow_chnaging_mpin_key", true);
                        startActivity(intent);
                        finish();
                    } else {
                        goToNextScreen();
                    }
                } else {
                    // Wrong PIN while tries remain: the message shows the count before it is
                    // lowered, the field is cleared for another attempt, and then the counter
                    // drops by one.
                    if (remainingTries > 0) {
                        String message = String.format(getResources().getString(R.string.incorrect_mpin_message), remainingTries + "");
                        incorrectMpinMessage.setText(message);
                        incorrectMpinSection.setVisibility(View.VISIBLE);
                        enterMpinEditText.setText("");

                        remainingTries--;
                    } else {
                        enterMpinEditText.setText("");
                        incorrectMpinSection.setVisibility(View.GONE);
                        // No tries left: the field is cleared, the inline warning is hidden and a
                        // dialog appears whose OK logs the user out.
                        showMessageDialog(getResources().getString(R.string.mpin_max_tries), false);
                    }
                }
            }
        } catch (Exception e) {
            handleException(e, "checkMpinFromDB");
        }
    }

    /**
     * Uses cancel() and then drops the reference, so calling this again, or with no dialog shown,
     * does nothing.
     */
    private void dismissFingerprintDialog() {
        if (fingerprintDialog != null) {
            fingerprintDialog.cancel();
            fingerprintDialog = null;
        }
    }

    /**
     * Routes the user after a successful create or verify. It does nothing while accountLocked,
     * inherited from the base activity, is set. In order, it checks: splash or sign-in goes home,
     * then notification page, then local zip content, then the plain case that just closes this
     * screen, and finally shortcut or universal-link launches go home with the original extras.
     */
    private void goToNextScreen() {
        if (accountLocked) //Ignore application switch
        {
            Utils.logMessage("e", "MPinActivity->goToNextScreen", "Account Lock received, ignoring switch activity");
            return;
        }
        Utils.logMessage("e", "MPinActivity->goToNextScreen", "switch activity");
        // The app is marked as in the foreground before any navigation, the same prefs write the
        // first-PIN path performs.
        SharedPreferences pref = MPinActivity.this.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.setAppInBackground(MPinActivity.this, pref, false);
        Intent intent;
        boolean isFinishCurrentActivity = true;
        // Splash and sign-in launches open the home screen with isfromMpin set and finish this
        // activity.
        if ((fromSplash || fromSignIn)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromMpin", true);
            Utils.startIntentActivity(this, HomeIntentFactory.buildStartIntent(this, bundle, fromSignIn), true);
        } else if (fromNotificationPage) {
            SessionState.getInstance().setIsFromSearch(true);
            boolean isCustomHomePrefSaved = AppUiHelper.hasCustomHomeScreenPref(context);
            if ((!AppUiHelper.getShowCustomHomeScreen(context) && isCustomHomePrefSaved) || !launchIntent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                if (!AppUiHelper.getShowCustomHomeScreen(context) && isCustomHomePrefSaved) {
                    intent = new Intent(context, HomePackageActivity.class);
                } else {
                    Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", MPinActivity.this, null);
                    intent = new Intent(context, CustomHomeScreenActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.copyNotificationExtras(context, intent, launchIntent.getExtras());
                isFinishCurrentActivity = (!AppUiHelper.getShowCustomHomeScreen(context) && isCustomHomePrefSaved) || !launchIntent.getExtras().getString("redirectTo", "").equals("openStatusApp");
                Utils.startIntentActivity(MPinActivity.this, intent, isFinishCurrentActivity);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isfromMpin", true);
                Utils.startIntentActivity(this, HomeIntentFactory.buildStartIntent(this, bundle, fromSignIn), false);
                if (SessionState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                    Utils.openNotificationPage(this, launchIntent.getExtras(), true);
                } else {
                    Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (Utils.isContentReady) {
            intent = new Intent(this, ActionButtonWebview.class);
            intent.putExtra("title", localZipTitle);
            intent.putExtra("url", localZipUrl);
            intent.putExtra("catId", localZipCatId);
            intent.putExtra("folderCategoryId", folderCategoryId);
            intent.putExtra("isLocalView", true);
            intent.putExtra("isFromLocalZipNotificaiton", true);
            intent.putExtra("actionbuttonscreentype", 2);
            Utils.startIntentActivity(this, intent, true);
        } else if ((!(shortcutClick || loadUniversalLink || (launchIntent.getExtras() != null && launchIntent.getExtras().getBoolean("openContentFromUniversalLink", false))))) {
            finish();
            Utils.sendLocalBroadcast("action_mpin_authentication_done", this, null);
        } else
            Utils.startIntentActivity(this, HomeIntentFactory.buildStartIntent(this, launchIntent.getExtras(), fromSignIn), true);
    }

    /**
     * Public so the inner receiver and watchers can report through it. It only logs, tagged with
     * this class name.
     */
    public void handleException(Exception e, String functionName) {
        Utils.logException(e, functionName, "MPinActivity");
    }

    private void startFingerprintAuth() {
        // Recomputed from storedMpin, so the choice here follows the hash read at start-up rather
        // than any later change to the flag.
        mpinSet = !StringUtils.isEmpty(storedMpin);
        if (mpinSet) {
            // Without the fingerprint permission, the enter field and keyboard are shown and no
            // scan starts.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                enterMpinEditText.setVisibility(View.VISIBLE);
                enterMpinTextView.setVisibility(View.VISIBLE);
                showSoftKeyboard(createMpinEditText);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 1");
                return;
            }
            try {
                final FingerprintManager fm = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                // A fresh signal for each attempt, because a cancelled CancellationSignal cannot
                // be reused. onPause and the cancel paths depend on this field holding the current
                // one.
                fingerprintCancelSignal = new CancellationSignal();
                // One builder is shared by the initial, failure and success dialogs. Each use sets
                // the title and view again before create(), so the last setView call decides which
                // layout the next dialog gets.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        super.onAuthenticationError(errMsgId, errString);
                        // Only error code 7 is handled. The dialog closes, one try is used, the
                        // listeners are reattached and verifyEnteredMpin runs on whatever the
                        // field holds. Other error codes are ignored and leave the dialog as it
                        // is.
                        if (errMsgId == 7) {
                            triggerDismissFingerprintDialog();
                            setRemainingTries(getRemainingTries() - 1);
                            triggerSetupInputListeners();
                            triggerMpinCheck();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected finger replaces the current dialog with the failure layout,
                        // hides the keyboard and uses one try. The framework keeps the sensor
                        // session running after this callback, so further attempts report to the
                        // same callback.
                        super.onAuthenticationFailed();
                        triggerDismissFingerprintDialog();

                        // Show authentication failed dialog
                        builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                        builder.setView(R.layout.fingerprintfaildialog);
                        builder.setCancelable(true);
                        fingerprintDialog = builder.create();
                        fingerprintDialog.setCanceledOnTouchOutside(false);
                        fingerprintDialog.show();
                        MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 1");
                        setRemainingTries(getRemainingTries() - 1);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        super.onAuthenticationHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // On success the progress indicator and success dialog are shown, and
                        // goToNextScreen runs within the same callback. The indicator and dialog
                        // are then removed. If the account is locked, goToNextScreen returns early
                        // and the user stays on this screen.
                        super.onAuthenticationSucceeded(result);
                        MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 3");
                        getProgressBar().setVisibility(View.VISIBLE);
                        triggerDismissFingerprintDialog();
                        builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                        builder.setView(R.layout.fingerprintsuccessdialog);
                        builder.setCancelable(true);
                        fingerprintDialog = builder.create();
                        fingerprintDialog.setCanceledOnTouchOutside(false);
                        fingerprintDialog.show();

                        triggerGoToNextScreen();
                        getProgressBar().setVisibility(View.GONE);
                        triggerDismissFingerprintDialog();
                    }
                };

                // The sensor path needs a fingerprint service, detected hardware and at least one
                // enrolled finger. Any other case falls back to the typed field.
                if (fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints()) {
                    // Utils.biometricEnabled is a global switch; when off, the device's
                    // fingerprint support is ignored.
                    if (Utils.biometricEnabled) {
                        // The typed field and the keyboard are hidden while the sensor dialog is
                        // up, so input comes only from the finger unless the user cancels.
                        enterMpinEditText.setVisibility(View.GONE);
                        enterMpinTextView.setVisibility(View.GONE);
                        try {
                            InputMethodManager imm = (InputMethodManager) MPinActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(enterMpinEditText.getWindowToken(), 0);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 2");
                        } catch (Exception e) {
                            Utils.logException(e, "initFingerPrintAuth", getClass().getSimpleName());
                        }

                        // Cancel switches to typing. If the field already has text, that text is
                        // verified. The listeners are reattached, the scan is cancelled and the
                        // keyboard is raised on the field.
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                getEnterMpinEditText().setVisibility(View.VISIBLE);
                                getEnterMpinTextView().setVisibility(View.VISIBLE);
                                triggerDismissFingerprintDialog();
                                if (!StringUtils.isEmpty(getEnterMpinEditText().getText().toString()))
                                    triggerMpinCheck();
                                triggerSetupInputListeners();
                                triggerCancelSignal(fingerprintCancelSignal);
                                getEnterMpinEditText().requestFocus();
                                triggerShowKeyboard(getEnterMpinEditText());
                            }
                        });

                        // Back on the fingerprint dialog does the same switch to typing without
                        // verifying anything. Returning true consumes every key, so the dialog
                        // never closes itself from a key press.
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    getEnterMpinEditText().setVisibility(View.VISIBLE);
                                    getEnterMpinTextView().setVisibility(View.VISIBLE);
                                    triggerSetupInputListeners();
                                    triggerCancelSignal(fingerprintCancelSignal);
                                    getEnterMpinEditText().requestFocus();
                                    triggerShowKeyboard(getEnterMpinEditText());
                                    MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                    Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 8");
                                }

                                return true;
                            }
                        });

                        triggerDismissFingerprintDialog();
                        builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                        builder.setView(R.layout.fingerprintdialog);
                        builder.setCancelable(true);
                        fingerprintDialog = builder.create();
                        fingerprintDialog.setCanceledOnTouchOutside(false);
                        // The dialog is shown only when the app metadata enables biometrics. The
                        // scan below starts either way.
                        if (SessionState.getInstance().getMeta().getApplicationVO().isBiometriceEnabled())
                            fingerprintDialog.show();

                        fm.authenticate(null, fingerprintCancelSignal, 1, callback, null);
                    } else {
                        // The global biometric switch is off, so the typed field and keyboard are
                        // shown and no scan starts.
                        getEnterMpinEditText().setVisibility(View.VISIBLE);
                        getEnterMpinTextView().setVisibility(View.VISIBLE);
                        triggerShowKeyboard(getEnterMpinEditText());
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 4");
                    }
                } else {
                    // No usable hardware or no enrolled finger: same fallback to the typed field.
                    getEnterMpinEditText().setVisibility(View.VISIBLE);
                    getEnterMpinTextView().setVisibility(View.VISIBLE);
                    triggerShowKeyboard(getEnterMpinEditText());
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 4");
                }
            } catch (Exception e) {
                Utils.logException(e, "initFingerPrintAuth", "MPinActivity");
            }
        } else {
            // No PIN exists, so the create flow starts with focus and the keyboard on the first
            // field.
            enterMpinEditText.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.VISIBLE);
            showSoftKeyboard(createMpinEditText);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 5");
            createMpinEditText.requestFocus();
        }
    }

    /**
     * @return true if MPIN is 4 or more characters in length
     */

    boolean isMpinLengthValid(EditText editText) {
        // Ends are trimmed before counting, so " 123" counts as 3 and fails, while "12345" passes.
        // This is used only by the editor-action path.
        return editText.getText().toString().trim().length() >= 4;
    }

    /**
     * Handles the keyboard's action key. For the change and enter flows it mirrors
     * enterMpinWatcher. In the create flow it only checks the inputs and shows a message, because
     * saving happens in the watcher at the fourth digit. Returning false lets the keyboard's
     * default action still run.
     */
    public void setEditorActionListener() {
        enterMpinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // With a PIN and no pending change-passcode step this is the change or enter
                    // flow. Every other case goes to the create-flow checks.
                    if (isMpinSet() && !getChangePasscode()) {
                        if (getAllowChangingMpin()) {
                            String mpin = getEnterMpinEditText().getText().toString();
                            if (!getCreateMpinEditText().getText().toString().equals(getEnterMpinEditText().getText().toString())) {
                                getEnterMpinEditText().setText("");
                                triggerShowEditTextMessage(getEnterMpinEditText(), getResources().getString(R.string.mpin_cannot_b_different));
                            } else {
                                String encryptedMpin = PasswordHasher.hashPassword(mpin);
                                DbManager.getInstance().updateMpin(getMpinUserId(), encryptedMpin);
                                NotificationHandler.routeNotification(MPinActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.mpin_screen_change_success), 11, 0, false, "");
                                finish();
                            }
                        }
                        // Condition to handle "enter MPIN" screen
                        else
                            triggerMpinCheck();
                    }
                    // Condition to handle to create or confirm MPIN
                    else {
                        // Checks run in order and stop at the first problem: a first field that is
                        // empty or shorter than 4, then an empty confirmation, then a confirmation
                        // shorter than 4.
                        if (StringUtils.isEmpty(getCreateMpinEditText().getText().toString()) || !isMpinLengthValid(getCreateMpinEditText())) {
                            triggerShowEditTextMessage(getCreateMpinEditText(), getResources().getString(R.string.mpin_correct_length));
                            return false;
                        }
                        if (StringUtils.isEmpty(getEnterMpinEditText().getText().toString())) {
                            triggerShowEditTextMessage(getEnterMpinEditText(), getResources().getString(R.string.confirm_mpin));
                            return false;
                        }
                        if (!isMpinLengthValid(getEnterMpinEditText())) {
                            triggerShowEditTextMessage(getEnterMpinEditText(), getResources().getString(R.string.mpin_correct_length));
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "setClickListener", "MPinActivity");
                }
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // In the change flows back only clears changePasscode. From the enter screen, back
        // broadcasts the close-all action and stops any scan.
        if (changePasscode || allowChangingMpin) {
            if (changePasscode)
                changePasscode = false;
        } else {
            // Exiting app altogether
            Utils.sendLocalBroadcast("finish_all_activities_close_app", MPinActivity.this, null);
            cancelFingerprint(fingerprintCancelSignal);
        }

        // With a paused download only the normal back handling runs. Otherwise every activity in
        // the task is finished. The base-class back handling is also called after this block in
        // both cases.
        if (Utils.isDownloadPaused) {

            super.onBackPressed();

        } else {

            this.finishAffinity();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view is inflated before readLaunchExtras binds views. The receiver is created before
        // onResume registers it. The permission dialog builder is prepared before any callback
        // could use it.
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait
        boolean isTablet = this.getResources().getBoolean(R.bool.isTablet);
        if(!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Starts MPinActivityNew on top as soon as this activity is created, and this activity
        // continues its own setup afterwards.
        startActivity(new Intent(this, MPinActivityNew.class));
        launchIntent = getIntent();
        Utils.logMessage("i", "GridActivity", "onCreate: Mpin has come");
        // A static marker that the PIN screen has been shown, readable from elsewhere through
        // Utils.
        Utils.isMpinShown = true;
        prefsLoaded = false;
        setContentView(R.layout.mpin_layout);
        Utils.checkOfflineLimit(MPinActivity.this);

        receiver = new SessionReceiver();
        DatabaseHelper.getInstance(this);
        SessionState.getInstance().getMeta().getApplicationVO();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        progressBar = (GifImageView) findViewById(R.id.progressbar);

        // The permission dialog cannot be cancelled. Its OK closes every activity through the
        // close-all broadcast and records that the permission was asked.
        permissionDialogBuilder = new MaterialDialog.Builder(this).title(R.string.permission_required).cancelable(false).content(R.string.phone_state_permission_content).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                getPermissionDialog().dismiss();
                // finish all other activites and finally bomb this too
                Utils.sendLocalBroadcast("finish_all_activities_close_app", context, null);
                setPhoneStatePermissionAsked(true);
            }
        });
        readLaunchExtras();

        // The background follows the current orientation, and onResume repeats the same choice.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            splashBackground.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        else
            splashBackground.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));

        phoneStatePermissionAsked = true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration done in onResume.
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent without extras is ignored, so earlier routing data stays in effect.
        if (intent.getExtras() != null)
            launchIntent = intent;
        if (launchIntent.getExtras() != null) {
            // Only fromSignIn and fromSplash are cleared before re-reading. The notification, zip,
            // change and shortcut values from an earlier launch stay. onResume runs after this, so
            // prepareAuthInput works from the updated flags.
            fromSignIn = false;
            fromSplash = false;
            if (launchIntent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = launchIntent.getExtras().getBoolean("fromSignIn", false);
            } else if (launchIntent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = launchIntent.getExtras().getBoolean("change_passcode_key", false);
            } else if (launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = launchIntent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (launchIntent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = launchIntent.getExtras().getBoolean("fromSplash", false);
            } else if (launchIntent.getExtras().getBoolean("notificationPage", false)) {
                fromNotificationPage = launchIntent.getExtras().getBoolean("notificationPage", false);
                notificationMessage = launchIntent.getExtras().getString("message");
                notificationCid = launchIntent.getExtras().getString("cid");
            } else if (launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                Utils.isContentReady = launchIntent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                localZipTitle = launchIntent.getExtras().getString("title");
                localZipUrl = launchIntent.getExtras().getString("url");
                localZipCatId = launchIntent.getExtras().getString("catId");
                folderCategoryId = launchIntent.getExtras().getString("folderCategoryId");
            } else if (launchIntent.getExtras().getBoolean("shortcut_click", false)) {
                shortcutClick = true;
            } else if (launchIntent.getExtras() != null && launchIntent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                loadUniversalLink = true;
            }
        }
    }

    @Override
    public void onPause() {
        Utils.reportScreenSleep(this);
        // Stops a running scan when leaving the screen. The isCanceled check avoids cancelling a
        // signal twice. onResume starts a fresh one through prepareAuthInput.
        if (fingerprintCancelSignal != null && !fingerprintCancelSignal.isCanceled()) {
            fingerprintCancelSignal.cancel();
        }
        // The keyboard is hidden and focus cleared so the keyboard does not remain open while the
        // screen is paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(enterMpinEditText.getWindowToken(), 0);
        }
        enterMpinEditText.clearFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 4");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1999 && permissions.length > 0) {
            Objects.requireNonNull(permissions[0]);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pause/resume prefs are read, and the resume handling runs, only on the first resume of this
     * instance. The change flow calls handleResumeFromBackground with true, while other launches
     * call handleAppResume. Every resume then resets the input UI, registers the receiver, sets up
     * the session callback and calls prepareAuthInput.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!prefsLoaded) {
            prefsLoaded = true;
            this.pauseResumePrefs = this.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            if (allowChangingMpin)
                Utils.handleResumeFromBackground(this, this.pauseResumePrefs, true);
            else
                Utils.handleAppResume(this, this.pauseResumePrefs);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            splashBackground.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        else
            splashBackground.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        // The enter field starts hidden on each resume. prepareAuthInput or one of the fingerprint
        // fallbacks shows it again when typing is needed.
        enterMpinEditText.setVisibility(View.GONE);
        enterMpinTextView.setVisibility(View.GONE);
        enterMpinEditText.clearFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 3");
        progressBar.setVisibility(View.GONE);

        registerLockReceiver();
        Utils.initSessionCallback();
        // Called last, after the receiver is registered, so a lock broadcast can cancel the scan
        // that this call may start.
        prepareAuthInput();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cancels the fingerprint auth
     *
     * @param cancellationsignal signal of the running fingerprint auth
     */
    private void cancelFingerprint(CancellationSignal cancellationsignal) {
        // Does nothing for a null signal. The dialog is dismissed only when a signal exists.
        if (cancellationsignal != null) {
            cancellationsignal.cancel();
            dismissFingerprintDialog();
        }
    }

    /**
     * Builds one of two dialogs sized to the screen. The true variant asks yes or no under a
     * system-message title. The false variant shows a single OK under an info title.
     */
    private void showMessageDialog(String message, boolean isSystemUpdateMessage) {
        final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int hgt = getWindowManager().getDefaultDisplay().getHeight();
        if (isSystemUpdateMessage) {
            messageDialog.displayDialog(getResources().getString(R.string.yes), getResources().getString(R.string.no), message, getResources().getString(R.string.systemmessage), false, width, hgt);

            // Click on Yes
            messageDialog.getPrimaryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    // Yes on the forgot-PIN question logs the user out, clearing the account so
                    // the PIN can be set up again. No and the close area only dismiss.
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
            // Click on No
            messageDialog.getSecondaryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });

            messageDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                }
            });
        } else {
            // The single-button variant is used for the max-tries message. Its only exit is OK,
            // which logs the user out.
            messageDialog.displayDialog(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, hgt);

            // Click on Ok
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
        }
    }
}
