/*
 * Runs the email-first login screen. It checks that the typed email is non-empty and valid and
 * that the terms box is checked, then posts the email from an AsyncTask and routes on the JSON
 * reply. Depending on the reply it shows an error dialog, an account-lock dialog, the password
 * screen, an external identity-provider web login, or a channel picker. Launch extras can instead
 * show a logout or deactivation message, or close the screen at once and raise a notification. A
 * local broadcast receiver is registered in onResume and unregistered in onDestroy, and it closes
 * the screen on two finish actions.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.config.StoragePaths;
import app.core.AppUiHelper;
import app.slideshow.ScreenshotDialogFragment;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.StringUtils;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import androidx.core.app.ActivityCompat;
import app.widgets.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles clicks itself through onClick, so every view passed to setOnClickListener(this) is
 * dispatched by its id there.
 */
public class DronaLoginActivityOpen extends AbstractAppPauseActivity implements View.OnClickListener{
    public static final String logTag = "DronaLoginActivityOpen";
    public TextView passwordLabel, versionText, appNameText, continueButton, termDescriptionText, termsLink;
    public ImageThumbLayout logoView, splashView;
    public GifImageView progressGif;
    public RelativeLayout continueButtonSection, statusBarGradientView;
    public FrameLayout termsFrame;
    public CheckBox termsCheckBox;
    /**
     * Used where inner classes and anonymous listeners need the activity as a Context.
     */
    public Context context = this;
    public FinishReceiver receiver;
    public SharedPreferences prefs;
    public EditText emailField;
    /**
     * Set to false when a launch extra has already put up a logout or deactivation dialog.
     */
    public boolean showStartupAlert = true;
    /**
     * Holds the trimmed email. It is written by validateAndSubmit and buildUserAuthJson and read
     * when routing to the next screen.
     */
    public String email = "";
    /**
     * Created in bindViews, so onCreate must finish before UserAuthTask can call sendRequest on
     * it.
     */
    public ApiClient helper;
    /**
     * Builders rather than dialogs, so a fresh MaterialDialog can be built each time the location
     * rationale is needed.
     */
    public MaterialDialog.Builder phonePermissionDialog, locationPermissionDialog;
    public MaterialDialog locationDialog;
    public Typeface appNameTypeface, regularTypeface, semiBoldTypeface, bodyTypeface, lightTypeface;
    public LinearLayout termsSection, termsMainLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logMessage("e", logTag,"onCreate: DronaLoginActivityOpen Initiated");
        setContentView(R.layout.activity_drona_login_open);
        findViewById(R.id.tv_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DronaLoginActivityOpen.this,DronaSignupOpen.class));
            }
        });
        try {
            // Tablets keep the default orientation; every other device is locked to portrait.
            if (getResources().getBoolean(R.bool.isTablet)) {
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Must run before anything touches the view fields, because they are all null until
            // findViewById assigns them there.
            bindViews();
            receiver = new FinishReceiver();
            // Not cancelable, and its only button finishes the activity, so the user cannot stay
            // on the screen past it.
            phonePermissionDialog = new MaterialDialog.Builder(this)
                    .title(R.string.permission_required)
                    .content(R.string.phone_state_permission_content)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    });

            // autoDismiss is off, so the positive handler has to dismiss the dialog explicitly or
            // it would stay open.
            locationPermissionDialog = new MaterialDialog.Builder(this)
                    .title(R.string.permission_required)
                    .content(R.string.location_permission_content)
                    .autoDismiss(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            dialog.dismiss();
                        }
                    });

            // showInfoDialogAndFinish finishes this activity when either dialog button is pressed.
            if (getIntent().getBooleanExtra("user_deactivated", false)) {
                showInfoDialogAndFinish(getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.logout_message_deactivated), this);
                showStartupAlert = false;
            }

            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                showInfoDialogAndFinish(getResources().getString(R.string.logout), getResources().getString(R.string.logout_message), this);
                showStartupAlert = false;
            }

            // The no-display theme, finish and zero transition close the screen without showing a
            // frame or animation; the notification below still goes out afterwards.
            if (getIntent().hasExtra("finishTestimonial") && getIntent().getExtras().getBoolean("finishTestimonial", false)) {
                this.setTheme(android.R.style.Theme_NoDisplay);
                finish();
                overridePendingTransition(0, 0);
                // A completed session gets the unauthorized/deactivated notification. If the
                // session is neither completed nor refreshing, an expiry message with the support
                // email appended is sent. If it is refreshing, nothing is sent.
                if (SessionState.getInstance().isCompleted()) {
                    NotificationHandler.routeNotification(this, getResources().getString(R.string.msgbox_title_unauthorized), getResources().getString(R.string.logout_message_deactivated),
                            18, 0, false, "");
                } else if (!SessionState.getInstance().isRefreshing()) {
                    String supportId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String messageContent = getResources().getString(R.string.msgbox_description_account_expired);
                    // Falls back to the default support id when the configured support email is
                    // empty.
                    if (!(supportId.isEmpty()) && !(supportId.equals(""))) {
                        messageContent = messageContent + supportId;
                    } else
                        messageContent = messageContent + getResources().getString(R.string.default_support_id);

                    NotificationHandler.routeNotification(this, getResources().getString(R.string.msgbox_title_unauthorized), messageContent,
                            18, 0, false, "");
                }
            }
        } catch (Exception e) {
            logError(e, "onCreate");
        }
    }

    private void bindViews() {
        passwordLabel = (TextView)findViewById(R.id.labelForPasswordTextView);
        versionText = (TextView)findViewById(R.id.appVersionName);
        appNameText = (TextView)findViewById(R.id.appNameText);
        continueButton = (TextView)findViewById(R.id.continue_button);
        termDescriptionText = (TextView)findViewById(R.id.term_description);
        termsLink = (TextView)findViewById(R.id.terms_and_conditions);
        termsSection = (LinearLayout) findViewById(R.id.terms_and_condition_section);
        termsMainLayout = (LinearLayout) findViewById(R.id.termsAndConditionsMainlay);
        logoView = (ImageThumbLayout)findViewById(R.id.appLogo);
        splashView = (ImageThumbLayout)findViewById(R.id.splashtop);
        progressGif = (GifImageView)findViewById(R.id.progressbar);
        continueButtonSection = (RelativeLayout)findViewById(R.id.continue_button_section);
        statusBarGradientView = (RelativeLayout)findViewById(R.id.status_bar_gradient_view);
        emailField = (EditText) findViewById(R.id.enter_email_edittext);
        termsCheckBox = (CheckBox)findViewById(R.id.term_condition_checkbox);
        termsFrame = (FrameLayout)findViewById(R.id.fl_term_condition_checkbox);
        helper = new ApiClient(this);
        passwordLabel.setTextColor(0);

        // Typefaces are built once here from asset font files and applied in applyTypefaces, which
        // must run after these assignments.
        appNameTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        bodyTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");

        splashView.setAdjustViewBounds(true);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        emailField.requestFocus();
        // The visible text and the accessibility description share the same app label and version,
        // and the description gets an extra prefix.
        versionText.setText(getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        versionText.setContentDescription(getResources().getString(R.string.appVersiontext) + getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        versionText.setPadding(0, 0, 0, 0);
        setListeners();
        applyTypefaces();
        // Only a non-zero status bar height resizes the gradient view to that height. It is made
        // invisible, so it keeps its space without drawing.
        int statusHeight = Utils.getStatusBarHeight(this);
        if (statusHeight != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.adjustLayoutHeightToWindow(context, statusBarGradientView, statusHeight);
        }
        termsSection.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        // The keyboard Done action submits just like the continue button and consumes the event;
        // any other action is left to the default handling.
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmit();
                    return true;
                }
                return false;
            }
        });

        // The terms checkbox frame, the terms link and its layout all route through this
        // activity's onClick.
        continueButtonSection.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        termsMainLayout.setOnClickListener(this);
        termsFrame.setOnClickListener(this);
    }

    /**
     * The login request. onPreExecute locks the UI, doInBackground sends the email, and
     * onPostExecute restores the UI and dispatches the reply through handleLoginResponse.
     */
    public class UserAuthTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {

            // Stays empty if sendRequest throws. handleLoginResponse then fails to parse it and
            // shows nothing.
            String result = "";
            try {
                if (Utils.isNetworkConnected(getApplicationContext())) {
                    // The body comes from buildUserAuthJson, which also refreshes the email field
                    // as a side effect.
                    result = helper.sendRequest(buildUserAuthJson(), "GetUserAuthv2.aspx", 9065);
                } else {
                    // Called from the background thread, so restoreInputs posts the re-enabling to
                    // the UI thread.
                    restoreInputs();
                    result = "offline";
                }
            } catch (Exception e) {
                restoreInputs();
                logError(e, "UserAuthetication:doInBackground");
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            restoreInputs();
            try {

                // The "offline" and "timedout" markers get their own dialogs. They are still
                // passed on to handleLoginResponse, where parsing fails and no second dialog
                // appears.
                if (result != null && result.equals("offline"))
                    showMessageDialog(emailField, getResources().getString(R.string.no_connectivity));
                else if (result != null && result.equalsIgnoreCase("timedout"))
                    showMessageDialog(emailField, getResources().getString(R.string.connection_timeout_exception));

                handleLoginResponse(result);

                // Clickability, the spinner and the continue button come back only after one
                // second, while the enabled state was already restored above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        makeInputsClickable();
                        progressGif.setVisibility(View.GONE);
                        continueButtonSection.setVisibility(View.VISIBLE);
                    }
                }, 1000);

            } catch (Exception e) {
                // Any failure here restores the controls immediately and reports it as a timeout.
                logError(e, "UserAuthetication: onPost");
                makeInputsClickable();
                progressGif.setVisibility(View.GONE);
                continueButtonSection.setVisibility(View.VISIBLE);
                showMessageDialog(emailField, getResources().getString(R.string.connection_timeout_exception));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread inside execute(), before the background work starts. It hides
            // the keyboard and swaps the continue button for the progress GIF.
            makeInputsUnclickable();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            continueButtonSection.setVisibility(View.GONE);
            progressGif.setVisibility(View.VISIBLE);
        }

        /**
         * Re-enables only the two controls that validateAndSubmit disabled; clickability is
         * handled separately by makeInputsClickable.
         */
        public final void restoreInputs() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emailField.setEnabled(true);
                    termsCheckBox.setEnabled(true);
                }
            });

        }

    }


    /**
     * Shows an info dialog sized from the display. OK dismisses it and puts focus back on the
     * given field; the close area only dismisses it.
     */
    private void showMessageDialog(final EditText editText, String messageBody) {
        try {

            final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            dialog.displayDialog(null, null, messageBody, getResources().getString(R.string.msgbox_title_Info), true, width, height);
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                    dialog.dismiss();
                }
            });

            dialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            logError(e, "showMessageForEditText");
        }

    }

    /**
     * Paired with makeInputsClickable. The two must stay in step or the continue button stays dead
     * after a request.
     */
    private void makeInputsUnclickable() {
        emailField.setClickable(false);
        continueButtonSection.setClickable(false);
        termsLink.setClickable(false);
    }

    private void makeInputsClickable() {
        emailField.setClickable(true);
        continueButtonSection.setClickable(true);
        termsLink.setClickable(true);
    }

    private String buildUserAuthJson() {
        JSONObject json = new JSONObject();
        try {
            email = Utils.getTrimmedText(emailField);
            json.put("user_email", email);
            json.put("channel_name", "");
        } catch (Exception e) {
            logError(e, "getUserAuthJson");
        }

        return json.toString();
    }

    /**
     * Clears any stored account session first, so every reply that parses as JSON resets it, even
     * one that only leads to an error dialog. A top-level "resp" code takes priority over
     * "auth_type", and "auth_type" over "channel_list".
     */
    private void handleLoginResponse(String result) {
        try {
            JSONObject root = new JSONObject(result);
            AppUiHelper.clearAccountSession();
            if (root.has("resp")) {
                String code = root.optString("resp");
                // Codes 0 and 1 show the server-error text followed by the support email, or the
                // default support id when that email is empty.
                if (code.equalsIgnoreCase("0") || code.equalsIgnoreCase("1")) {
                    String supportId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String messageContent = getResources().getString(R.string.msgbox_description_server_error);
                    if (!(supportId.isEmpty()) && !(supportId.equals("")))
                        messageContent = messageContent + supportId;
                    else
                        messageContent = messageContent + getResources().getString(R.string.default_support_id);
                    showMessageDialog(emailField, messageContent);
                }  else if (code.equalsIgnoreCase("10")) {
                    String messageContent = getResources().getString(R.string.msgbox_description_register);
                    String supportId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    if (!(supportId.isEmpty()) && !(supportId.equals("")))
                        messageContent = messageContent  + supportId;
                    else
                        messageContent = messageContent  + getResources().getString(R.string.default_support_id);

                    showMessageDialog(emailField, messageContent);
                } else if (code.equalsIgnoreCase("100")) {
                    String supportId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String messageContent = String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name));
                    if (!(supportId.isEmpty()) && !(supportId.equals("")))
                        messageContent = messageContent + supportId;
                    else
                        messageContent = messageContent + getResources().getString(R.string.default_support_id);
                    showMessageDialog(emailField, messageContent);
                } else if (code.equalsIgnoreCase("2") || code.equalsIgnoreCase("7")) {
                    String subCode = root.optString("sub_code");

                    if (subCode.equals("AL")) {
                        AppUiHelper.storeAccountLock(root.optString("lock_msg"), root.optString("info_url")
                                , root.optString("img_url"), root.optString("action_button_text"));
                        ScreenshotDialogFragment.newInstance(DbManager.getInstance().getAccountLockJson(), 3)
                                .show(getSupportFragmentManager(), "account_lock_dialog");
                    }
                    else {
                        String msg = context.getResources().getString(R.string.user_account_deactivated);
                        showMessageDialog(emailField, msg);
                    }
                }
            } else if (root.has("auth_type")) {
                    // Passes the stored trimmed email as the identity and the field's current
                    // trimmed text as the display copy.
                    routeToAuthScreen(root, context, email, emailField.getText().toString().trim());
                // For the external identity provider, a non-empty email is also put on the
                // clipboard so the user can paste it into the web login.
                if (root.optString("auth_type").equalsIgnoreCase("EIdP") && !TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    copyEmailToClipboard(emailField.getText().toString().trim());
                }
            } else if (root.has("channel_list")) {
                handleChannelList(root);
            } else {
                String supportId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                String messageContent = getResources().getString(R.string.msgbox_description_server_error);
                if (!(supportId.isEmpty()) && !(supportId.equals("")))
                    messageContent = messageContent + supportId;
                else
                    messageContent = messageContent + getResources().getString(R.string.default_support_id);
                showMessageDialog(emailField, messageContent);
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * More than one channel opens the picker. Exactly one is fed back into handleLoginResponse;
     * for example [{"auth_type":"DHQ"}] routes straight to the password screen. An empty list only
     * shows a toast.
     */
    private void handleChannelList(JSONObject result) {
        try {
            JSONArray channelArr = result.getJSONArray("channel_list");
            if (channelArr.length() > 0) {
                if (channelArr.length() > 1) {
                    Intent intent = new Intent(DronaLoginActivityOpen.this, ChannelListActivity.class);
                    intent.putExtra("channel_list", channelArr.toString());
                    intent.putExtra("email", email);
                    intent.putExtra("email_to_show", emailField.getText().toString().trim());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // The recursive call clears the session again and dispatches the single
                    // channel object by its own keys.
                    handleLoginResponse(channelArr.optJSONObject(0).toString());
                }
            } else {
                Toast.makeText(context,R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException ex) {
        }


    }

    /**
     * Static so other screens can reuse it. The context must be an Activity, because it is cast to
     * read the launch intent and to set the transition.
     */
    public static void routeToAuthScreen(JSONObject response, Context context, String email, String emailToShow) {
        String authType = response.optString("auth_type");
        // The offline access record is written before the auth type is checked, so it happens even
        // for an unknown type.
        DbManager.getInstance().recordAccessOffline(context.getApplicationContext(), 1, true);
        if (authType.equalsIgnoreCase("DHQ")) {
            Intent intent = new Intent(context, PasswordActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("email_to_show", emailToShow);
            if (response.has("app_name"))
                intent.putExtra("app_name", response.optString("app_name"));

            // The logo prefers the xxhdpi entry and falls back to xhdpi when that key is absent.
            if (response.has("app_logo")) {
                JSONObject logoJson = response.optJSONObject("app_logo");
                if (logoJson.has("xxhdpi")) {
                    intent.putExtra("app_logo", logoJson.optString("xxhdpi"));
                } else {
                    intent.putExtra("app_logo", logoJson.optString("xhdpi"));
                }
            }

            // The splash entry is chosen by matching the session's redirect value against four
            // density names. If none matches, no app_splash extra is added.
            if (response.has("app_splash")) {
                JSONObject splashJson = response.optJSONObject("app_splash");
                if (SessionState.getInstance().getRedirectUrl().equalsIgnoreCase("ldpi"))
                    intent.putExtra("app_splash", splashJson.optString("ldpi"));
                else if (SessionState.getInstance().getRedirectUrl().equalsIgnoreCase("mdpi"))
                    intent.putExtra("app_splash", splashJson.optString("mdpi"));
                else if (SessionState.getInstance().getRedirectUrl().equalsIgnoreCase("hdpi"))
                    intent.putExtra("app_splash", splashJson.optString("hdpi"));
                else if (SessionState.getInstance().getRedirectUrl().equalsIgnoreCase("xhdpi"))
                    intent.putExtra("app_splash", splashJson.optString("xhdpi"));
            }

            // A launch from the micro-app shortcut action is passed on to the next screen,
            // together with the shortcut app id and a click flag.
            if (((Activity) context).getIntent().getAction() != null && ((Activity) context).getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", ((Activity) context).getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            intent.putExtra("channel_name", response.optString("channel_name"));
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (authType.equalsIgnoreCase("EIdP")) {
            Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
            if (((Activity) context).getIntent().getAction() != null && ((Activity) context).getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", ((Activity) context).getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            intent.putExtra("signupusing", "webview");
            if (response.has("login_url"))
                intent.putExtra("third_party_login_url", response.optString("login_url"));
            if (response.has("callback_url"))
                intent.putExtra("third_party_callback_url", response.optString("callback_url"));
            intent.putExtra("channel_name", response.optString("channel_name"));
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.unknown_authentication_type), Toast.LENGTH_SHORT).show();
        }


    }

    public void logError(Exception e, String method) {
        Utils.logException(e, method, "DronaLoginActivityOpen");
    }

    /**
     * Handles two local broadcasts, each of which finishes this activity. It only receives them
     * between registerFinishReceiver in onResume and the unregister in onDestroy.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_testimonial")) {
                try {
                    finish();
                } catch (Exception e) {
                    logError(e, "MyReceiver");
                }
            }
            // Applies a fade transition for the close-app broadcast; the testimonial action
            // finishes with the default transition.
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                overridePendingTransition(R.anim.fade_in,R.anim.fade_in);
                finish();
            }
        }
    }

    private void applyTypefaces() {
        versionText.setTypeface(regularTypeface);
        appNameText.setTypeface(appNameTypeface);
        emailField.setTypeface(bodyTypeface);
        continueButton.setTypeface(bodyTypeface);
        termDescriptionText.setTypeface(bodyTypeface);

        termsLink.setTypeface(bodyTypeface);
    }



    /**
     * The copied email is shown to the user by a long toast.
     */
    private void copyEmailToClipboard(String emailId) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", emailId);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Email Id is copied to clipboard", Toast.LENGTH_LONG).show();
    }

    public void showSupportOptions() {

        Utils.openSupportScreen(context, "", Utils.buildSupportMessage(this, ""));

    }

    /**
     * When the global flag is set, going back tells every listening screen to close, this one
     * included through its own receiver.
     */
    @Override
    public void onBackPressed() {
        if (StoragePaths.finishAllOnBack) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
        }
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the receiver does not outlive the activity.
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    /**
     * Handles a finish request that reaches the running instance. It finishes, then posts a
     * deactivated or licence-expired notification depending on the session state, or nothing while
     * the session is refreshing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("finishTestimonial") && intent.getExtras().getBoolean("finishTestimonial", false)) {
            finish();
            if (SessionState.getInstance().isCompleted()) {
                String messageContent = context.getResources().getString(R.string.user_account_deactivated);
                NotificationHandler.routeNotification(this, getResources().getString(R.string.Deactivated), messageContent, 18,
                        0, false, "");
            } else if (!SessionState.getInstance().isRefreshing()) {
                NotificationHandler.routeNotification(this, getResources().getString(R.string.licenseexpired), getResources().getString(R.string.content_delivery_licence_expired), 18,
                        0, false, "");
            }
        }
    }

    @Override
    public void onPause() {
        // The screen-sleep report is made before super.onPause.
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    /**
     * Only request code 1999 is inspected. The first coarse-location entry ends the handling
     * without calling super, and shows the rationale dialog only when the permission was refused
     * and the platform says a rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1999:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    switch (permission) {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            // An empty grant array counts as a refusal.
                            if ((grantResults.length <= 0
                                    || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                locationDialog = locationPermissionDialog.build();
                                locationDialog.show();
                            }
                            return;

                    }
                }


        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.logMessage("e", logTag,"onResume: DronaLoginActivityOpen onResume called" );
        // The session callback is set up and the finish receiver registered again every time the
        // screen returns to the foreground.
        Utils.initSessionCallback();
        registerFinishReceiver();


            if (!emailField.isFocused())
                emailField.requestFocus();
            // The keyboard is requested after a delay so the field has focus and a window before
            // showSoftInput runs.
            showKeyboardDelayed(emailField);



        // The resume helper reads pause state from this private preferences file.
        prefs=this.getSharedPreferences("pause_resume_info_Pref", this.MODE_PRIVATE);
        Utils.handleAppResume(this, prefs);
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        // The filter has priority 1 and listens for both finish actions handled by FinishReceiver.
        filter.setPriority(1);
        filter.addAction("finish_testimonial");
        filter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, filter, receiver);

    }

    /**
     * Waits 500 ms, then asks for the soft keyboard for the given view if the input service is
     * available.
     */
    public final void showKeyboardDelayed(final View v) {
        Handler hand = new Handler();
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    /**
     * Static so any activity can show a message whose OK and close actions both dismiss it and
     * finish that activity.
     */
    public static void showInfoDialogAndFinish(String tittle, String messageBody, final Activity activity) {
        final MessageDialog dialog = new MessageDialog(activity, android.R.style.Theme_Dialog);
        dialog.displayDialog(null, null, messageBody, tittle, true, activity.getWindowManager().getDefaultDisplay().getWidth(),
                activity.getWindowManager().getDefaultDisplay().getHeight());
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Taps on the continue area go through the same validation as the keyboard Done
            // action.
            case R.id.continue_button_section:
                validateAndSubmit();
                break;
            case R.id.sign_in_button:
                showSupportOptions();
                // falls through to open the terms page
            case R.id.terms_and_conditions:
            case R.id.termsAndConditionsMainlay:
                // Opens the terms page in the in-app web view, with a title and screen-type extra.
                Intent intent=new Intent(DronaLoginActivityOpen.this,ActionButtonWebview.class);
                intent.putExtra("tnc",true);
                String tnc_link= "https://app.example/privacy";
                if(!TextUtils.isEmpty(""))
                    tnc_link=tnc_link+"?chan_name=";
                intent.putExtra("url",tnc_link);
                intent.putExtra("title",getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("actionbuttonscreentype",1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            // Tapping the frame around the checkbox toggles it, so the whole frame acts as its
            // touch target.
            case R.id.fl_term_condition_checkbox:
                if(!termsCheckBox.isChecked()){
                    termsCheckBox.setChecked(true);
                }

                else{
                    termsCheckBox.setChecked(false);
                }

                break;


        }
    }

    private void validateAndSubmit() {
        email = Utils.getTrimmedText(emailField);
        // The emptiness check reads the raw field text, while the format check uses the trimmed
        // copy.
        if (StringUtils.isEmpty(emailField.getText().toString())) {
            String messageContent = getResources().getString(R.string.email_cannot_b_empty);
            showMessageDialog(emailField, messageContent);
        }
        else if(!StringUtils.isValidEmail(email))
        {
            String messageContent = getString(R.string.customized_login_invalid_email,getString(R.string.invalid_email));
            showMessageDialog(emailField, messageContent);
        }
        else if(!termsCheckBox.isChecked())
        {
            showMessageDialog(emailField,getResources().getString(R.string.terms_condition_message));
        }
        else {
            // execute() runs onPreExecute at once. The field and checkbox are then disabled until
            // restoreInputs re-enables them after the request.
            new UserAuthTask().execute();
            emailField.setEnabled(false);
            termsCheckBox.setEnabled(false);
        }

    }

}
