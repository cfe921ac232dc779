/*
 * Takes a password for an e-mail picked on an earlier screen, sends it to the server's login page
 * and acts on the reply. onCreate reads the e-mail, app name, logo and channel from the launching
 * intent, then init, applyFonts and setUpListeners wire the views. The Done key or the login
 * button calls submitLogin, which starts LoginTask. The task's background step goes through
 * performLogin, buildLoginJson, requestLoginResponse and sendRequest; when the reply has an access
 * token, it stores the tokens, the user details and the app meta through DbManager and
 * SessionState. Its UI step shows a notification for each reply code or opens
 * SelectChannelActivity for channel invites, and ActionReceiver, registered in onResume, finishes
 * the screen or changes the password field on local broadcasts.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.drona5.R;

import app.core.AlarmDateUtils;
import app.core.AppUiHelper;
import app.core.FileUtils;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.StringUtils;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;
import app.widgets.MessageDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements View.OnClickListener so that the back, forgot-password and login views all go through
 * the single onClick switch below.
 */
public class PasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener
{
    public static final String TAG = "PasswordActivity";
    /**
     * Start as empty strings, but onCreate replaces emailId, emailToShow, appName and appLogo with
     * whatever the extras hold, which may be null for a missing key; only channelName keeps ""
     * when its extra is absent or null.
     */
    public String emailId = "", appName = "", appLogo = "", channelName = "", emailToShow = "";
    /**
     * topMargin is computed in init from the density and the SDK level; requestCode is set to 9034
     * in init, passed to performLogin and sent as the "type" extra to SelectChannelActivity.
     */
    public int topMargin, requestCode;
    /**
     * Created in onCreate before init runs, so the receiver object already exists when onResume
     * registers it.
     */
    public ActionReceiver actionReceiver;
    public EditText passwordEditText;
    public AppCompatImageView passwordToggleView;
    public TextView forgotPasswordView, appNameView, emailIdView, passwordLabel, loginButton, backSection, changeEmailView, versionView;
    public ImageLoader imageLoader;
    public GifImageView progressView;
    public ImageThumbLayout appLogoLayout;
    public RelativeLayout loginButtonSection;
    public Typeface lightFont, lightFont2, mediumFont, regularFont, regularFont2, appNameFont, semiBoldFont;

    /**
     * Runs from onResume on every resume and listens at priority 1 for the four actions that
     * ActionReceiver.onReceive compares against; it is paired with the unregister call in
     * onDestroy.
     */
    private void registerActionReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("clear_top");
        intentFilter.addAction("action_signup_unsuccessfull");
        intentFilter.addAction("finish_all_activities_close_app");
        intentFilter.addAction("action_account_verified_by_third_party");
        Utils.registerLocalReceiver(this, intentFilter, actionReceiver);
    }

    /**
     * Loads typefaces from the app assets and applies them to the views, so it must run after init
     * has looked the views up; if a view is missing, the exception reaches the catch in onCreate.
     */
    private void applyFonts()
    {
        lightFont2 = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        regularFont2 = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        appNameFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        // Gives the forgot-password text a spoken description for accessibility services, taken
        // from the same string resource the screen uses for it.
        forgotPasswordView.setContentDescription(getResources().getString(R.string.forgotPasswordText));
        appNameView.setTypeface(appNameFont);
        emailIdView.setTypeface(mediumFont);
        passwordLabel.setTypeface(mediumFont);
        passwordEditText.setTypeface(regularFont);
        forgotPasswordView.setTypeface(mediumFont);
        backSection.setTypeface(mediumFont);
        changeEmailView.setTypeface(regularFont);
        loginButton.setTypeface(mediumFont);
        versionView.setTypeface(regularFont);
        passwordEditText.setContentDescription(getResources().getString(R.string.passwordEditTextHint));
    }

    /**
     * Connects the password field, its visibility toggle and the three clickable views; onCreate
     * calls it after init because every listener is attached to a view that init looked up.
     */
    private void setUpListeners()
    {
        // The field starts masked. Both the text watcher and togglePasswordVisibility test for
        // this transformation type to decide which icon to show and which mode comes next.
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        backSection.setOnClickListener(this);
        passwordToggleView.setOnClickListener((View paramView) -> this.togglePasswordVisibility(paramView));
        passwordEditText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable paramEditable)
            {
                // Shows the toggle only while there is text. The icon follows the current mode: a
                // masked field shows the "show" icon, and plain text shows the "hide" icon.
                if (!TextUtils.isEmpty(paramEditable.toString()))
                {
                    PasswordActivity.this.passwordToggleView.setVisibility(View.VISIBLE);
                    if ((PasswordActivity.this.passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod))
                        PasswordActivity.this.passwordToggleView.setImageResource(R.drawable.ic_password_show);
                    else
                        PasswordActivity.this.passwordToggleView.setImageResource(R.drawable.ic_password_hide);
                }
                else 
                {
                    // GONE rather than INVISIBLE, so an empty field gives no space to the toggle.
                    PasswordActivity.this.passwordToggleView.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
            {
            }

            public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
            {
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
            {
                // The keyboard's Done action takes the same path as the login button; returning
                // true consumes the action, and any other action returns false so the default
                // handling runs.
                if (paramInt == EditorInfo.IME_ACTION_DONE)
                {
                    PasswordActivity.this.submitLogin();
                    return true;
                }
                return false;
            }
        });
        loginButtonSection.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
    }

    /**
     * Shows an info dialog sized to the full display width and height with the given message. OK
     * puts focus back on the field before dismissing, while the close section only dismisses. Any
     * failure while building the dialog is logged and the screen stays as it was.
     */
    private void showMessageForField(EditText paramEditText, String message)
    {
        try
        {
            MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            // The two leading nulls and the true flag are passed straight through to
            // MessageDialog.displayDialog; the title always comes from the msgbox_title_Info
            // string.
            messageDialog.displayDialog(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View param3View)
                {
                    // Puts focus back on the field the message was about, so the user can correct
                    // it at once.
                    paramEditText.requestFocus();
                    messageDialog.dismiss();
                }
            });
            messageDialog.getCloseSection().setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View param3View)
                {
                    messageDialog.dismiss();
                }
            });
        }
        catch (Exception exception)
        {
            Utils.logException(exception, "showMessageForEditText", TAG);
        }
    }

    /**
     * Looks up every view and fills the header; setContentView must already have run, or
     * findViewById returns null and the later calls fail inside onCreate's try.
     */
    private void init()
    {
        passwordEditText = (EditText) findViewById(R.id.txtPassword);
        passwordToggleView = (AppCompatImageView) findViewById(R.id.aci_password_hide_show);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_section);
        appNameView = (TextView) findViewById(R.id.appNameText);
        passwordLabel = (TextView) findViewById(R.id.password_label);
        emailIdView = (TextView) findViewById(R.id.email_id_text);
        loginButton = (TextView) findViewById(R.id.login_button);
        appLogoLayout = (ImageThumbLayout) findViewById(R.id.appLogo);
        progressView = (GifImageView) findViewById(R.id.progressbar);
        backSection = (TextView) findViewById(R.id.back_section);
        changeEmailView = (TextView) findViewById(R.id.tv_change_email);
        loginButtonSection = (RelativeLayout) findViewById(R.id.login_button_section);
        versionView = (TextView) findViewById(R.id.appVersionName);
        // Converts 64 dp to pixels for the logo's width and height; for example, a density of 2.0
        // gives 128 px, and the int cast drops any fraction.
        int i = (int) (64.0F * getResources().getDisplayMetrics().density);
        appLogoLayout.setAdjustViewBounds(true);
        appLogoLayout.setScaleType(ImageView.ScaleType.FIT_XY);
        // The version text gets a "v" prefix, and its spoken description puts the appVersiontext
        // string in front of the same text.
        versionView.setText("v" + getResources().getString(R.string.version_name));
        versionView.setContentDescription(getResources().getString(R.string.appVersiontext) + " v" + getResources().getString(R.string.version_name));
        versionView.setPadding(0, 0, 0, 0);
        // Above SDK 21 the status bar height is added to the 8 dp offset; exactly 21 and below use
        // 8 dp alone, for example 24 px at a density of 3.
        if (Utils.getSdkVersion() > 21)
            topMargin = (Utils.scaleForDensity(this, 8) + AppUiHelper.getStatusBarHeight(this));
        else
            topMargin = Utils.scaleForDensity(this, 8);

        // -2 is RelativeLayout's WRAP_CONTENT; rule 9 is ALIGN_PARENT_LEFT and rule 11 on the
        // second params is ALIGN_PARENT_RIGHT, both offset down by topMargin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(0, topMargin, 0, 0);
        layoutParams.addRule(9);
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams2.setMargins(0, topMargin, 0, 0);
        localLayoutParams2.addRule(11);
        imageLoader = new ImageLoader(this);
        // Loads the logo URL from the launching intent into the logo layout at i by i pixels,
        // using the URL's file name without its extension as one of the arguments and
        // R.drawable.appicon as another.
        imageLoader.loadImage(appLogoLayout, Utils.getFileNameWithoutExtension(appLogo), appLogo, 0, i, i, 292, true, R.drawable.appicon, true);
        requestCode = 9034;
        // Focuses the password field so the user can type straight away; onResume requests the
        // same focus again.
        passwordEditText.requestFocus();
        emailIdView.setText(emailToShow);
        // The app name replaces the layout's text only when it is non-empty and is not the literal
        // text "null"; otherwise the layout's own text stays.
        if ((!TextUtils.isEmpty(appName)) && (!appName.equals("null")))
            appNameView.setText(appName);
    }

    /**
     * Posts postData to the base URL with page appended and returns the raw reply text. Each call
     * reads the password field directly, so the header always uses the text the field holds at
     * that moment.
     */
    public String sendRequest(String postData, String page, int paramInt)
    {
        String deviceId = SessionState.getInstance().getDeviceId(this);
        // Basic auth header built from the e-mail and the entered password
        String credentials = emailId + ":" + passwordEditText.getText().toString().trim();
        // NO_WRAP keeps the Base64 output on one line, as a header value needs; for example,
        // "user:pw" encodes to "dXNlcjpwdw==", which gives the header "Basic dXNlcjpwdw==".
        String encoded = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        String authHeader = "Basic " + encoded;
        String response;
        if (DbManager.getInstance().isSecurityEnabled(deviceId))
        {
            Utils.logMessage("d", "Hitting", "ipaddress2");
            // For example, requestLoginResponse passes "login.aspx", so the target is the
            // configured base URL with login.aspx appended; the device id and the Basic header
            // travel with the request.
            response = Utils.requestWithHeaders(postData, Utils.getBaseUrl(this) + page, paramInt, this, deviceId, authHeader);
        }
        else
        {
            Utils.logMessage("d", "Hitting", "ipaddress");
            response = Utils.requestWithHeaders(postData, Utils.getBaseUrl(this) + page, paramInt, this, deviceId, authHeader);
        }
        return response;
    }

    /**
     * Returns the reply re-serialized as JSON only when it parses and has one of the keys user,
     * resp, success or channel_invites. It returns "timedout" for a timeout. A null reply,
     * "wrongsettings" or JSON without those keys gives null, and any parse error is logged and
     * also gives null.
     */
    public String requestLoginResponse(String postData, String paramString2)
    {
        try
        {
            String response1 = null;
            Utils.logMessage("d", "getUid", "else statement is event registration");
            String response = sendRequest(postData, "login.aspx", 9065);
            // The ternary gives 1 for a usable reply; for example, "wrongsettings" gives 0, does
            // not match the timeout branch, and ends at the null return.
            if ((response == null || response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("wrongsettings") ? 0 : 1) != 0)
            {
                // Set before parsing, so even a reply that fails to parse as JSON has already
                // changed this flag.
                SessionState.getInstance().setIsEnabled(false);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("user"))
                    return jsonObject.toString();
                else if (jsonObject.has("resp"))
                    return jsonObject.toString();
                else if (jsonObject.has("success"))
                    return jsonObject.toString();
                else if (jsonObject.has("channel_invites"))
                    return jsonObject.toString();
            }
            else if ((response != null) && (response.equalsIgnoreCase("timedout")))
                return "timedout";
            return response1;
        }
        catch (Exception e)
        {
            Utils.logMessage("e", "EXCEPTION", String.valueOf(e.getMessage()));
            Utils.logMessage("d", "getUid", "exception " + e.getMessage());
            Utils.logCrashToFile(9082, "Error getUid in RegistrationForm_New:UserAccount.aspx" + e.toString(), SessionState.getInstance().getDeviceId(this), this, e);
            return null;
        }
    }

    public void logError(Exception exception, String errormessage)
    {
        Utils.logException(exception, errormessage, "PasswordActivity");
    }

    /**
     * Swaps the field between masked and plain text and updates the icon to match. A masked field
     * becomes plain and gets the "hide" icon, and the reverse.
     */
    public final void togglePasswordVisibility(View paramView)
    {
        if ((passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod))
        {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggleView.setImageResource(R.drawable.ic_password_hide);
        }
        else
        {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleView.setImageResource(R.drawable.ic_password_show);
        }
        // Swapping the transformation method can move the cursor, so it is put back at the end of
        // the text.
        passwordEditText.setSelection(passwordEditText.getText().length());
    }

    /**
     * Builds the JSON body for the login request. It holds client fields, the device id, the
     * device type, the channel, the app name and a rooted flag of 1 or 0; the e-mail and password
     * reach the server in the Authorization header built by sendRequest. If a put throws, the
     * error is logged and the object comes back holding only the fields added so far.
     */
    public JSONObject buildLoginJson(String channelName, String deviceId, String email, String token, String userPass, String deviceModel, int apiVersion)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("client_secret", "YOUR_CLIENT_SECRET");
            jsonObject.put("client_id", "YOUR_CLIENT_ID");
            jsonObject.put("device_id", deviceId);
            jsonObject.put("device_type", "Android");
            jsonObject.put("channel_name", channelName);
            jsonObject.put("app_name", getResources().getString(R.string.app_name));
            jsonObject.put("is_rooted", Utils.isDeviceRooted() ? 1 : 0);
            Utils.logMessage("i", "JSON", String.valueOf(jsonObject.length()));
        }
        catch (JSONException jsonException)
        {
            Utils.logException(jsonException, "putUserJSON", "SignUpUsingThirdParty");
        }
        return jsonObject;
    }

    /**
     * Changes only clickability; the enabled state, which startLoginTask and showResult control,
     * is left alone. ActionReceiver calls this for the clear_top and unsuccessful-signup
     * broadcasts.
     */
    public final void enablePasswordField()
    {
        passwordEditText.setClickable(true);
    }

    /**
     * Called by ActionReceiver when an account is verified through a third party; it also leaves
     * the enabled state alone.
     */
    public final void disablePasswordField()
    {
        passwordEditText.setClickable(false);
    }

    /**
     * A blank password shows a dialog and stops here. Otherwise it starts the login task with the
     * channel name, or "" when there is none, and then, if the data check passes and the splash
     * icon URL is not null, starts loading the splash icon into the app's files directory.
     */
    public final void submitLogin()
    {
        // StringUtils.isBlank also treats whitespace-only input as empty, which fits the trimmed
        // password that sendRequest puts into the header.
        if (StringUtils.isBlank(passwordEditText.getText().toString()))
        {
            showMessageForField(passwordEditText, getResources().getString(R.string.password_cannot_b_empty));
            return;
        }
        Utils.logMessage("d", "call start registering", "else statement");
        String str1 = "";
        if (!TextUtils.isEmpty(channelName))
            str1 = channelName;

        startLoginTask(str1);
        String str2 = getFilesDir() + "/dhq/Images/";
        File localFile1 = new File(str2);
        // The cached icon path is the files directory plus "/dhq/Images/", with the icon's name
        // and ".png" added. It is built from the session meta before the data check, so that meta
        // must already be loaded.
        File localFile2 = new File(localFile1, Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl()) + ".png");
        if (Utils.isSeamlessDataAllowed(this))
        {
            String thumbnailUrl = SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl();
            if (thumbnailUrl != null)
            {
                Utils.loadThumbnailAsync(thumbnailUrl, this, localFile2, null);
            }
        }
    }

    /**
     * Runs on the task's background thread. It builds the request body from the channel and device
     * id and returns requestLoginResponse's result; an exception there is logged and null is
     * returned.
     */
    public final String performLogin(String channelName, int paramInt)
    {
        Utils.getOsVersionString();
        Utils.getAndroidVersionName();
        String str5 = Utils.getDeviceModel();
        String str6 = String.valueOf(Utils.bytesToMegabytes(Utils.getAvailableDataBytes().longValue()) + Utils.bytesToMegabytes(Utils.getAvailableExternalStorageBytes().longValue()));
        String postData = buildLoginJson(channelName, SessionState.getInstance().getDeviceId(this), emailId, "", passwordEditText.getText().toString().trim(), str5, paramInt).toString();
        try
        {
            String response = requestLoginResponse(postData, SessionState.getInstance().getDeviceId(this));
            return response;
        }
        catch (Exception exception)
        {
            Utils.logMessage("i", "JSON", String.valueOf(exception.getMessage()));
        }
        return null;
    }

    /**
     * Disables the password field right after queuing the task, and showResult enables it again.
     * The task is given the base context, which its login step uses for the data-allowed check,
     * the database helper and the crash log.
     */
    public final void startLoginTask(String paramString)
    {
        new PasswordActivity.LoginTask(getBaseContext(), paramString).execute(new Void[0]);
        passwordEditText.setEnabled(false);
    }

    /**
     * Plays the slide-right pair, the reverse of the slide-left used when opening the
     * forgot-password screen; the back section in onClick does the same.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back_section:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.forgot_section:
                // Passes on the app name, logo and both e-mail forms, so the forgot-password
                // screen can use the same details this screen received.
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                intent.putExtra("app_name", appName);
                intent.putExtra("app_logo", appLogo);
                intent.putExtra("email_id", emailId);
                intent.putExtra("email_to_show", emailToShow);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.login_button_section:
                // Takes the same path as the keyboard's Done action, so the blank check and task
                // start live in one place.
                submitLogin();
                break;
        }
    }

    /**
     * The order matters: setContentView comes before init because init finds the views, and init
     * comes before applyFonts and setUpListeners because both use those views. Any exception is
     * logged, and the activity stays open as far as it got.
     */
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        try
        {
            setContentView(R.layout.activity_password);
            actionReceiver = new PasswordActivity.ActionReceiver();
            // Only non-tablet layouts are locked to portrait; tablets keep free rotation.
            if (!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getIntent().getExtras() != null)
            {
                // The channel name is taken only when the extra is present and not null, so the ""
                // default survives for submitLogin to send.
                if ((getIntent().hasExtra("channel_name")) && (getIntent().getExtras().getString("channel_name") != null))
                    channelName = getIntent().getExtras().getString("channel_name");
                emailId = getIntent().getExtras().getString("email");
                emailToShow = getIntent().getExtras().getString("email_to_show");
                appName = getIntent().getExtras().getString("app_name");
                appLogo = getIntent().getExtras().getString("app_logo");
            }
            init();
            applyFonts();
            setUpListeners();
        }
        catch (Exception exception)
        {
            logError(exception, "onCreate");
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Removes the receiver that registerActionReceiver added, so no broadcast reaches this
        // activity after it is destroyed.
        Utils.unregisterLocalReceiver(this, actionReceiver);
    }

    public void onResume()
    {
        super.onResume();
        // Registered on each resume rather than in onCreate, and focus returns to the password
        // field when the user comes back.
        registerActionReceiver();
        if (!passwordEditText.isFocused())
            passwordEditText.requestFocus();
    }

    /**
     * Each of the four checks runs on its own, but an intent carries one action, so at most one
     * branch acts. clear_top makes the field clickable again before finishing,
     * finish_all_activities_close_app just finishes, and the other two change only the field's
     * clickability.
     */
    public class ActionReceiver extends BroadcastReceiver
    {
        public ActionReceiver()
        {
        }

        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase("clear_top"))
            {
                PasswordActivity.this.enablePasswordField();
                finish();
            }
            if (intent.getAction().equalsIgnoreCase("finish_all_activities_close_app"))
                finish();
            if (intent.getAction().equalsIgnoreCase("action_signup_unsuccessfull"))
                PasswordActivity.this.enablePasswordField();
            if (intent.getAction().equalsIgnoreCase("action_account_verified_by_third_party"))
                PasswordActivity.this.disablePasswordField();
        }
    }

    /**
     * Raw AsyncTask: onPreExecute hides the keyboard and the button, doInBackground delegates to
     * login, and onPostExecute hands the result string to showResult on the main thread.
     */
    public class LoginTask extends AsyncTask
    {
        public ApiClient dataHelper;
        /**
         * Holds the channel passed to startLoginTask, which is "" when the activity has none;
         * login sends it to performLogin and saveUserIdData.
         */
        public String channelName;
        public Context appContext;

        public LoginTask(Context context, String paramString)
        {
            appContext = context;
            channelName = paramString;
            dataHelper = new ApiClient(PasswordActivity.this);
        }

        /**
         * Returns "offline" when data use is not allowed, "timedout" for a timeout, and the raw
         * reply for invite, resp or success replies. For a token reply, or when handling fails, it
         * returns handleAuthResponse's result; a NumberFormatException while saving returns the
         * uid instead.
         */
        public String login(Void... paramArrayOfVoid)
        {
            if (Utils.isSeamlessDataAllowed(appContext))
            {
                String response = PasswordActivity.this.performLogin(channelName, PasswordActivity.this.requestCode);
                // Same usability test as requestLoginResponse: a null or "timedout" reply gives 0
                // and goes to the branches below.
                if ((response == null || response.equalsIgnoreCase("timedout") ? 0 : 1) != 0)
                {
                    String authToken = null;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("access_token"))
                        {
                            // When the database file does not exist, the helper instance is
                            // released before getInstance is called again; when the file exists,
                            // the current instance is fetched.
                            File databasePath = getDatabasePath("DronaEncrypted.db");
                            if (!databasePath.exists())
                            {
                                DatabaseHelper.releaseInstance();
                                DatabaseHelper.getInstance(appContext);
                            }
                            else
                            {
                                DatabaseHelper.getInstance(appContext);
                            }

                            String accessToken = jsonObject.optString("access_token");
                            String refreshToken = jsonObject.optString("refresh_token");
                            // optInt returns 0 when expires_in is missing or not a number, so the
                            // saved expiry is then 0.
                            Long expiresIn = (long) jsonObject.optInt("expires_in");
                            String timeNow = AlarmDateUtils.getCurrentDate(appContext);
                            // The expiry and the current date are joined with no separator, so
                            // 3600 is logged as "3600" followed straight by the date text.
                            Utils.logMessage("i", "Token Saved at:", expiresIn.toString() + timeNow);
                            try
                            {
                                String channelId = null;
                                UserRegistrationDetailsVO vo = new UserRegistrationDetailsVO();
                                JSONObject localJSONObject = jsonObject.optJSONObject("user");
                                // With no user object, authToken and channelId stay null, and both
                                // are saved that way and passed to handleAuthResponse.
                                if (localJSONObject != null)
                                {
                                    vo.setUserId(localJSONObject.optString("uid"));
                                    vo.setName(localJSONObject.optString("user_name"));
                                    vo.setEmailID(localJSONObject.optString("user_email"));
                                    vo.setUser_group(localJSONObject.optString("user_group"));
                                    vo.setDesignation(localJSONObject.optString("user_desig"));
                                    vo.setUser_profile_image(localJSONObject.optString("user_profile_image"));
                                    vo.setUser_curr_country(localJSONObject.optString("user_curr_country"));
                                    vo.setUser_curr_city(localJSONObject.optString("user_curr_city"));
                                    vo.setUser_about(localJSONObject.optString("user_about"));
                                    vo.setChannel_id(localJSONObject.optString("channel_id"));
                                    vo.setReadOnly(localJSONObject.optString("readonly"));
                                    Utils.preloadImage(PasswordActivity.this, localJSONObject.optString("user_profile_image"));
                                    authToken = localJSONObject.optString("uid");
                                    channelId = localJSONObject.optString("channel_id");

                                }
                                // Stores the uid, the device id, the whole raw reply, the channel,
                                // both tokens, the expiry and the save time in one call; the
                                // "true" flag and the empty string are passed as they are.
                                DbManager.getInstance().saveUserIdData(authToken, SessionState.getInstance().getDeviceId(PasswordActivity.this), "", response,
                                        channelName, "true", channelId, accessToken, refreshToken, expiresIn, timeNow);
                                SessionState.getInstance().setPageTitle(authToken);
                                vo.setUserId(authToken);
                                JSONObject appMetaObject = jsonObject.optJSONObject("app_meta");
                                FileUtils.setShowTrainingScreen(getApplicationContext(), true);
                                FileUtils.setUserSignedIn(getApplicationContext(), true);
                                SessionState.getInstance().setIsDebug(true);
                                // The app meta is refreshed only when the reply has app_meta and
                                // the session holds meta. A changed modify_date rebuilds the whole
                                // AppVO from the reply; with the same timestamp, only a changed
                                // cat_list_type is copied into the current AppVO.
                                if (appMetaObject != null && SessionState.getInstance().getMeta() != null)
                                {
                                    MetaVO metaVO = DbManager.getInstance().getMetaData();

                                    // Compares against the timestamp stored in the database, not
                                    // the session copy; for example, equal values move on to the
                                    // cat_list_type check.
                                    if (!appMetaObject.optString("modify_date").equalsIgnoreCase(metaVO.getApplicationVO().getTimestamp()))
                                    {
                                        AppVO appVO = Utils.parseAppVO(jsonObject, appContext, metaVO);
                                        SessionState.getInstance().getMeta().setApplicationVO(appVO);
                                    }
                                    else if (!appMetaObject.optString("cat_list_type").equalsIgnoreCase(SessionState.getInstance().getMeta().getApplicationVO().getCatListType()))
                                    {
                                        AppVO applicationVO1 = SessionState.getInstance().getMeta().getApplicationVO();
                                        if (applicationVO1 != null)
                                        {
                                            applicationVO1.setCatListType(appMetaObject.optString("cat_list_type"));
                                            SessionState.getInstance().getMeta().setApplicationVO(applicationVO1);
                                        }
                                    }
                                }
                                // The user VO is attached and the full meta is written back
                                // whether or not app_meta was present.
                                SessionState.getInstance().getMeta().setUserVO(vo);
                                DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                                // A share saved in the session, marked by a non-empty URL, is sent
                                // once login details are stored.
                                if (!SessionState.getInstance().getShareToFeed().getUrl().equals(""))
                                    new ApiClient(PasswordActivity.this).shareToFeed(PasswordActivity.this, SessionState.getInstance().getShareToFeed());
                                Utils.sendWidgetBroadcast(getApplicationContext());
                            }
                            catch (NumberFormatException localNumberFormatException)
                            {
                                return authToken;
                            }
                        }
                        else
                        {
                            // Replies without a token are returned unchanged, so showResult can
                            // parse them again; a reply with none of these keys falls through to
                            // handleAuthResponse with a null authToken.
                            if (jsonObject.has("channel_invites"))
                                return response;
                            else if (jsonObject.has("resp"))
                            {
                                authToken = jsonObject.optString("resp");
                                authToken.equals("7");
                                return response;
                            }
                            else if (jsonObject.has("success"))
                                return response;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any other failure is written to the crash log with the uid read so far,
                        // and control still goes on to handleAuthResponse below.
                        Utils.logCrashToFile(272, "UID: " + authToken, SessionState.getInstance().getDeviceId(PasswordActivity.this), appContext, e);
                    }
                    return Utils.handleAuthResponse(authToken, SessionState.getInstance().getDeviceId(PasswordActivity.this), PasswordActivity.this, false, true);
                }
                else if ((response != null) && (response.equalsIgnoreCase("timedout")))
                {
                    return "timedout";
                }
                return response;
            }
            // showResult tests for this exact text to show the no-connectivity notification.
            return "offline";
        }

        /**
         * Always enables the field again. Parsing fails for "offline", "timedout" or a null
         * result, which leaves jsonObject null, so those cases are handled by text comparison. The
         * error branch, success and channel_invites are checked separately, and a delayed step
         * always restores the button.
         */
        public void showResult(String paramString)
        {
            passwordEditText.setEnabled(true);
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(paramString);
            }
            catch (Exception exception1)
            {
                Utils.logException(exception1, "onPostExecute", "RegisterTask");
            }
            if ((paramString != null) && (paramString.equalsIgnoreCase("offline")))
            {
                NotificationHandler.routeNotification(appContext, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 1, 0, false, "");
            }
            else if ((paramString != null) && (paramString.equalsIgnoreCase("timedout")))
            {
                NotificationHandler.routeNotification(appContext, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
            }
            else if ((paramString != null) && (!paramString.equalsIgnoreCase("activitydestroyed")))
            {
                // The code is "" when the text is not JSON or has no resp key, so a token or
                // invite reply gets no error notification from this block.
                String str2 = jsonObject != null && jsonObject.has("resp") ? jsonObject.optString("resp") : "";

                Utils.logMessage("e", "Server Response: ", str2);
                // Codes 0, 1 and 2 share the server-error message that ends with the app's support
                // e-mail, or with the default_support_id string when that e-mail is empty; unknown
                // non-empty codes further down get the same message.
                if ((str2.equalsIgnoreCase("0")) || (str2.equalsIgnoreCase("1")) || (str2.equalsIgnoreCase("2")))
                {
                    String email = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String content_description = appContext.getResources().getString(R.string.msgbox_description_server_error);
                    if ((email.isEmpty()) || (email.equals("")))
                        email = content_description + appContext.getResources().getString(R.string.default_support_id);
                    else
                        email = content_description + email;
                    NotificationHandler.routeNotification(appContext, getResources().getString(R.string.msgbox_title_server_error), email, 1, 0, false, "");
                }
                else if (str2.equalsIgnoreCase("6"))
                {
                    NotificationHandler.routeNotification(appContext, getResources().getString(R.string.msgbox_title_invalid_credentials), getResources().getString(R.string.msgbox_description_invalid_credentials), 1, 0, false, "");
                }
                else if (str2.equalsIgnoreCase("7"))
                {
                    // For a JSON null sub_code, optString returns the text "null", which the first
                    // branch handles. LD also stores audit_url in StoragePaths.auditUrl before
                    // notifying.
                    String subCode = jsonObject.optString("sub_code");
                    if (subCode == null || subCode.equalsIgnoreCase("null"))
                    {
                        String message = appContext.getResources().getString(R.string.user_account_deactivated);
                        NotificationHandler.routeNotification(appContext, getResources().getString(R.string.Deactivated), message, 18, 0, false, "");
                    }
                    else if (subCode.equalsIgnoreCase("LD"))
                    {
                        StoragePaths.auditUrl = jsonObject.optString("audit_url");
                        NotificationHandler.routeNotification(getApplicationContext(), getResources().getString(R.string.Deactivated), getResources().getString(R.string.limited_device_message), 180, 0, false, "");
                    }
                    else if (subCode.equalsIgnoreCase("RD"))
                    {
                        NotificationHandler.routeNotification(appContext, getResources().getString(R.string.Deactivated), getResources().getString(R.string.rooted_device_detected), 18, 0, false, "");
                    }

                }
                else if (str2.equalsIgnoreCase("10"))
                {
                    String content_description = getResources().getString(R.string.msgbox_description_register);
                    String email = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    if ((email.isEmpty()) || (email.equals("")))
                        email = content_description + getResources().getString(R.string.default_support_id);
                    else
                        email = content_description + email;
                    NotificationHandler.routeNotification(appContext, getResources().getString(R.string.msgbox_title_register), email, 1, 0, false, "");
                }
                else if ((str2.equalsIgnoreCase("A")) || (str2.equalsIgnoreCase("D")) || (str2.equalsIgnoreCase("AD")) || (str2.equalsIgnoreCase("L")))
                {
                    String email = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String content_description = getResources().getString(R.string.msgbox_description_account_expired);
                    if ((email.isEmpty()) || (email.equals("")))
                        email = content_description + getResources().getString(R.string.default_support_id);
                    else
                        email = content_description + email;
                    NotificationHandler.routeNotification(appContext, getResources().getString(R.string.msgbox_title_account_expired), email, 1, 0, false, "");
                }
                else if (!str2.equalsIgnoreCase(""))
                {
                    String email = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String content_description = appContext.getResources().getString(R.string.msgbox_description_server_error);
                    if ((email.isEmpty()) || (email.equals("")))
                        email = content_description + appContext.getResources().getString(R.string.default_support_id);
                    else
                        email = content_description + email;
                    NotificationHandler.routeNotification(appContext, getResources().getString(R.string.msgbox_title_server_error), email, 1, 0, false, "");
                }
                Utils.logMessage("e", "Server Response:", str2);
            }
            // Checked apart from the resp branches: success "1" shows the password-sent message,
            // and any other value shows the failure message.
            if ((jsonObject != null) && (jsonObject.has("success")))
            {
                if (jsonObject.optString("success").equals("1"))
                    NotificationHandler.routeNotification(appContext, getResources().getString(R.string.systemmessage), getResources().getString(R.string.password_sentl), 1, 0, false, "");
                else
                    NotificationHandler.routeNotification(appContext, getResources().getString(R.string.systemmessage), getResources().getString(R.string.failed), 1, 0, false, "");
            }
            // The full reply text, the e-mail, requestCode and the password as typed are handed to
            // SelectChannelActivity, so the next screen can continue the login for the chosen
            // channel.
            if ((jsonObject != null) && (jsonObject.has("channel_invites")))
                try
                {
                    Intent localIntent = new Intent(PasswordActivity.this, SelectChannelActivity.class);
                    localIntent.putExtra("channels", paramString);
                    localIntent.putExtra("email", emailId);
                    localIntent.putExtra("type", PasswordActivity.this.requestCode);
                    localIntent.putExtra("pass", passwordEditText.getText().toString());
                    Utils.startIntentActivity(PasswordActivity.this, localIntent, false);
                }
                catch (Exception localException2)
                {
                    Utils.logException(localException2, "onPostExecute", PasswordActivity.TAG);
                }
            // After a delay of 1000 ms the login button is shown again and the progress GIF
            // hidden, undoing onPreExecute; Handler() binds to the main thread's looper because
            // onPostExecute runs there.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    loginButtonSection.setVisibility(View.VISIBLE);
                    PasswordActivity.this.progressView.setVisibility(View.GONE);
                }
            }, 1000L);
        }

        public Object doInBackground(Object[] paramArrayOfObject)
        {
            // startLoginTask calls execute with new Void[0], so the runtime array really is a
            // Void[] and the cast succeeds.
            return login((Void[]) paramArrayOfObject);
        }

        public void onPostExecute(Object paramObject)
        {
            showResult((String) paramObject);
        }

        /**
         * "input_method" is the input method service, used to close the keyboard for the password
         * field; the button is hidden and the progress GIF shown until showResult's delayed step
         * reverses them.
         */
        public void onPreExecute()
        {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
            loginButtonSection.setVisibility(View.GONE);
            PasswordActivity.this.progressView.setVisibility(View.VISIBLE);
        }
    }

}
