/*
 * Lets a user request a password reset by email. The screen is prefilled from launch extras and
 * checks the typed address locally, then sends it as JSON on a background task and turns the
 * server's reply into a message dialog. Clicks on the reset section and the keyboard's Done action
 * both lead into validateAndSubmit, which either shows an error dialog or starts AuthRequestTask.
 * That task hides the keyboard and swaps the reset button for a progress animation, then restores
 * both once the reply is handled. A local broadcast receiver is registered in onResume and
 * unregistered in onDestroy, and finishes the screen when the close-all action is sent.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.SessionState;
import app.core.StringUtils;
import app.net.tasks.ApiClient;
import app.widgets.MessageDialog;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener for the back and reset views; pause and resume reporting go
 * through the base class and the Utils calls in onResume and onPause.
 */
public class ForgotPasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    /**
     * Passed with each logged exception so that log entries name this screen.
     */
    private static final String CLASS_NAME = "ForgotPasswordActivity";
    public EditText emailEditText;
    public TextView emailLabel, descriptionText, resetButton;
    public RelativeLayout resetButtonSection;
    public GifImageView progressBar;
    public TextView backSection, appNameText, versionText;
    public int topMargin;
    public Typeface lightTypeface, regularTypeface, semiBoldTypeface, mediumTypeface, lightTypeface2, regularTypeface2, appNameTypeface;
    public ApiClient apiClient;
    public FinishReceiver finishReceiver;
    /**
     * Filled from the launch Intent's extras in onCreate; Bundle.getString returns null for an
     * absent key, so after onCreate these fields may hold null instead of the empty default.
     */
    public String appName = "";

    public String appLogo = "";

    public String emailId = "";

    public String emailToShow = "";

    /**
     * Opened in onResume under a fixed preference name and handed to Utils.handleAppResume.
     */
    public SharedPreferences pauseResumePrefs12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure anywhere in setup is logged through logError instead of being thrown.
        try {
            setContentView(R.layout.activity_forgot_password);
            // Phones are locked to portrait; when the isTablet resource is true the default
            // orientation is kept.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (getIntent().getExtras() != null) {
                appName = getIntent().getExtras().getString("app_name");
                appLogo = getIntent().getExtras().getString("app_logo");
                emailId = getIntent().getExtras().getString("email_id");
                emailToShow = getIntent().getExtras().getString("email_to_show");
            }
            // Views must be bound before setListeners attaches handlers to them; the receiver is
            // only created here and is registered later, in onResume.
            bindViews();
            finishReceiver = new FinishReceiver();
            setListeners();
        } catch (Exception exception) {
            logError(exception, "onCreate");
        }
    }

    /**
     * Called from AuthRequestTask.onPreExecute; enableInputs reverses it on both the normal and
     * the exception path of onPostExecute.
     */
    private void disableInputs() {
        emailEditText.setClickable(false);
        resetButtonSection.setClickable(false);
    }

    private void enableInputs() {
        emailEditText.setClickable(true);
        resetButtonSection.setClickable(true);
    }

    /**
     * Looks up the views and applies Montserrat fonts loaded from assets. It then fills the
     * version label, computes topMargin, prefills the email field and creates the ApiClient that
     * AuthRequestTask uses.
     */
    private void bindViews() {
        appNameText = findViewById(R.id.appNameText);
        descriptionText = findViewById(R.id.appDescText);
        resetButton = findViewById(R.id.reset_button);
        backSection = findViewById(R.id.back_section);
        emailEditText = findViewById(R.id.email_edittext);
        resetButtonSection = findViewById(R.id.reset_button_section);
        progressBar = findViewById(R.id.progressbar);
        emailLabel = findViewById(R.id.email_label);
        versionText = findViewById(R.id.appVersionName);
        lightTypeface2 = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface2 = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        appNameTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
        appNameText.setTypeface(appNameTypeface);
        descriptionText.setTypeface(mediumTypeface);
        emailLabel.setTypeface(mediumTypeface);
        emailEditText.setTypeface(regularTypeface);
        resetButton.setTypeface(mediumTypeface);
        backSection.setTypeface(mediumTypeface);
        versionText.setTypeface(regularTypeface);
        // The visible text is "v" plus the version name, while the accessibility description puts
        // the appVersiontext string in front of it.
        versionText.setText("v" + getResources().getString(R.string.version_name));
        versionText.setContentDescription(getResources().getString(R.string.appVersiontext) + " v" + getResources().getString(R.string.version_name));
        versionText.setPadding(0, 0, 0, 0);
        // Above SDK level 21 the margin adds the status bar height to the density-scaled 8; for
        // example a scaled value of 16 plus a 48 px status bar gives 64, while at level 21 or
        // below it would be just 16.
        if (Utils.getSdkVersion() > 21) {
            topMargin = Utils.scaleForDensity(ForgotPasswordActivity.this, 8) + AppUiHelper.getStatusBarHeight(ForgotPasswordActivity.this);
        } else {
            topMargin = Utils.scaleForDensity(ForgotPasswordActivity.this, 8);

        }

        RelativeLayout.LayoutParams emailLabelParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        emailLabelParms.setMargins(0, topMargin, 0, 0);
        emailLabelParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        emailEditText.requestFocus();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dp = displayMetrics.density;

        // Prefills the address passed as email_to_show and places the cursor after its last
        // character.
        emailEditText.setText(emailToShow);
        emailEditText.setSelection(emailEditText.getText().length());
        // Created here, so a request can only be sent once bindViews has run.
        apiClient = new ApiClient(this);

    }


    /**
     * Listens at priority 1 for the close-all action, which FinishReceiver answers by finishing
     * this screen; called on every resume.
     */
    private void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
    }

    private void setListeners() {
        resetButtonSection.setOnClickListener(this);
        backSection.setOnClickListener(this);

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the trailing icon shows a check only while the trimmed text
                // passes isValidEmail; the leading email icon is kept in both cases.
                if (StringUtils.isValidEmail(Utils.getTrimmedText(emailEditText))) {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, R.drawable.ic_valid_email, 0);
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
                }
            }
        });

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action submits; returning true consumes it, while other actions
                // return false and get the default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmit();
                    return true;
                } else
                    return false;
            }
        });

    }


    public final String getRequestJson() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("email", emailEditText.getText().toString().trim());

        } catch (Exception exception) {
            logError(exception, "getUserAuthJson");
        }
        return mainObject.toString();
    }

    @Override
    public void onClick(View view) {
        // Back slides this screen out to the right; the reset section runs the same validation
        // path as the keyboard's Done key.
        switch (view.getId()) {
            case R.id.back_section:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.reset_button_section:
                validateAndSubmit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back view, so both ways out look the same.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the enclosing activity, not just the receiver, when the close-all action
            // arrives.
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                ForgotPasswordActivity.this.finish();
            }
        }
    }


    /**
     * Logging hook used by every catch block in this class, tagged with CLASS_NAME and the given
     * method label.
     */
    public void logError(Exception exception, String method) {
        Utils.logException(exception, method, CLASS_NAME);
    }


    /**
     * Checks run in order: a blank field shows the empty-email message, and a trimmed address
     * failing isValidEmail shows the invalid-email message. Only an address that passes both
     * starts a new AuthRequestTask.
     */
    public final void validateAndSubmit() {
        if (StringUtils.isBlank(emailEditText.getText().toString())) {
            String message = getResources().getString(R.string.email_cannot_b_empty);
            showMessageForEditText(emailEditText, message, false);
        } else if (!StringUtils.isValidEmail(Utils.getTrimmedText(emailEditText))) {
            String message = getResources().getString(R.string.invalid_email);
            showMessageForEditText(emailEditText, message, false);
        } else {
            new AuthRequestTask().execute();
        }
    }


    /**
     * Shows a one-button info dialog sized to the full display. With isCloseApp true, OK dismisses
     * the dialog and finishes this screen; otherwise OK dismisses it and returns focus to field.
     * The close section only dismisses, whatever isCloseApp is.
     */
    public final void showMessageForEditText(final EditText field, final String messageToShow, final boolean isCloseApp) {
        try {
            final MessageDialog messageDialog = new MessageDialog(this,
                    android.R.style.Theme_Dialog);
            int messageboxWidth = getWindowManager().getDefaultDisplay().getWidth();
            int messageboxHeight = getWindowManager().getDefaultDisplay().getHeight();
            messageDialog.displayDialog(null, null, messageToShow, getResources().getString(R.string.msgbox_title_Info), true, messageboxWidth, messageboxHeight);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isCloseApp) {
                        messageDialog.dismiss();
                        ForgotPasswordActivity.this.finish();
                    } else {
                        field.requestFocus();
                        messageDialog.dismiss();

                    }
                }
            });
            messageDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();

                }
            });

        } catch (Exception ex) {
            logError(ex, "showMessageForEditText");
        }
    }

    /**
     * onPreExecute runs on the UI thread and locks the form, doInBackground sends the request, and
     * onPostExecute maps the reply to a dialog and unlocks the form.
     */
    public class AuthRequestTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            disableInputs();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the soft keyboard attached to the email field's window.
            inputManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            resetButtonSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... params) {
            // If sendRequest throws, the result becomes "offline" so onPostExecute shows the
            // no-connectivity message.
            String response = "";
            try {
                // When Utils.isSeamlessDataAllowed returns false, no request is made; otherwise
                // the JSON from getRequestJson is sent to forgotpassword.aspx along with 9065 as
                // the third argument.
                if (Utils.isSeamlessDataAllowed(getApplicationContext()))
                    response = apiClient.sendRequest(getRequestJson(), "forgotpassword.aspx", 9065);
                else
                    response = "offline";

            } catch (Exception exception) {
                logError(exception, "UserAuthetication:doInBackground");
                response = "offline";
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // Transport results arrive as plain words: "offline" must match exactly and
                // "timedout" in any case, and each shows its own message.
                if (response != null && response.equals("offline")) {
                    showMessageForEditText(emailEditText, getResources().getString(R.string.no_connectivity), false);
                } else if (response != null && response.equalsIgnoreCase("timedout")) {
                    showMessageForEditText(emailEditText, getResources().getString(R.string.connection_timeout_exception), false);
                }
                // A reply that is not JSON, including the two words above, makes this constructor
                // throw, so control moves to the catch block, which restores the form.
                JSONObject jsonObject = new JSONObject(response);
                // A "resp" field carries a code. "0" or "1" give the server-error text plus a
                // support address, and "100" gives invalid_clint_message formatted with app_name
                // plus the address. "9" gives the invalid-email text, and any other code shows no
                // dialog.
                if (jsonObject.has("resp")) {
                    String str = jsonObject.optString("resp");
                    if (str.equalsIgnoreCase("0") || str.equalsIgnoreCase("1")) {
                        String message = getResources().getString(R.string.msgbox_description_server_error);
                        // The suffix is the support email from the session's application data, or
                        // the default_support_id string when that email is empty.
                        String mailId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                        if ((!mailId.isEmpty()) && (!mailId.equals("")))
                            message = message + mailId;
                        else
                            message = message + getResources().getString(R.string.default_support_id);
                        showMessageForEditText(emailEditText, message, false);
                    } else if (str.equalsIgnoreCase("100")) {
                        String mailId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                        String message = String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name));
                        if ((!mailId.isEmpty()) && (!mailId.equals("")))
                            message = message + mailId;
                        else
                            message = message + getResources().getString(R.string.default_support_id);
                        showMessageForEditText(emailEditText, message, false);
                    } else if (str.equalsIgnoreCase("9")) {
                        showMessageForEditText(emailEditText, getResources().getString(R.string.invalid_email), false);
                    }
                } else if (jsonObject.has("success")) {
                    // A "success" value of "1" shows password_sentl with isCloseApp true, so OK on
                    // that dialog also closes this screen.
                    if (jsonObject.optString("success").equals("1"))
                        showMessageForEditText(emailEditText, getResources().getString(R.string.password_sentl), true);
                } else {
                    // A JSON object with neither key is treated as a server error and gets the
                    // same support-address suffix.
                    String message = getResources().getString(R.string.msgbox_description_server_error);
                    String mailId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    if ((!mailId.isEmpty()) && (!mailId.equals("")))
                        message = message + mailId;
                    else
                        message = message + getResources().getString(R.string.default_support_id);
                    showMessageForEditText(emailEditText, message, false);
                }
                // Restores the form after each handled reply; the catch block below repeats these
                // steps so that a parse or lookup failure does not leave the progress animation
                // showing.
                enableInputs();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                logError(exception, "UserAuthetication: onPost");
                enableInputs();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the close receiver that onResume registered, before the base class tears
        // down.
        Utils.unregisterLocalReceiver(ForgotPasswordActivity.this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initSessionCallback();
        registerCloseReceiver();
        // Reads the shared pause/resume preference file and passes it to Utils.handleAppResume
        // each time the screen comes back.
        pauseResumePrefs12 = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(ForgotPasswordActivity.this, pauseResumePrefs12);
        if (emailEditText.isFocused()) {
            emailEditText.requestFocus();
        }
    }

    @Override
    public void onPause() {
        // Reports the pause through Utils before the base class handles it.
        Utils.reportScreenSleep(ForgotPasswordActivity.this);
        super.onPause();
    }
}
