/*
 * Runs a sign-up screen whose only working path is Google sign-in. onCreate builds the Google
 * client, looks up views and fonts, and points both sign-up buttons at startSignIn, which launches
 * Google's account picker. The result comes back through onActivityResult to handleSignInResult.
 * That method puts the account's email and given name into an HS256-signed JWT and hands it to
 * sendSignupToken for a background request. The underlined "Sign In" link replaces this screen
 * with the login activity.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

public class DronaSignupOpen extends AbstractAppPauseActivity  {

    public Typeface regularFont, semiBoldFont, lightFont,  lightFontAlt, regularFontAlt,
            semiBoldFontAlt, mediumFont;
    public Context context;
    public TextView appNameText, nameLabel, emailLabel, termDescription, termsAndConditions, continueButton, signUpButtonCustomized, appVersionView;
    public EditText nameEditText, emailEditText;
    public ImageThumbLayout appLogo;
    public RelativeLayout continueButtonSection;
    public GoogleSignInClient googleSignInClient;
    /**
     * startSignIn and onActivityResult both read this one field, so the request that is launched
     * and the result that is accepted always carry the same code.
     */
    public int signInRequestCode = 1011;

    /**
     * googleSignInClient is assigned only in onCreate, so this must not run before onCreate has
     * finished.
     */
    private void startSignIn()
    {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * getResult(ApiException.class) throws when sign-in failed or was cancelled. In that case only
     * the status code is logged, and no token is built or sent.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String user_email = account.getEmail();
            String user_name = account.getGivenName();
            // The claims carry the issuer, the account email, the given name, type "google" and
            // action "signup". They are signed with HMAC-SHA256 using the bytes of the key string
            // literal. compact() returns the dot-joined header.payload.signature string.
            String jwtToken = Jwts.builder()
                    .setHeaderParam("typ", "JWT")
                    .setHeaderParam("alg", "HS256")
                    .claim("iss", "YOUR_ISSUER_ID")
                    .claim("user_email", user_email)
                    .claim("user_name", user_name)
                    .claim("type", "google")
                    .claim("action", "signup")
                    .signWith(io.jsonwebtoken.SignatureAlgorithm.HS256, "YOUR_SIGNING_KEY".getBytes())
                    .compact();

            sendSignupToken(jwtToken);

        } catch (ApiException e) {
            Log.w("ddd", "signInResult:failed code=" + e.getStatusCode());

        }
    }

    /**
     * Must run after setContentView, because findViewById searches only the layout that is already
     * inflated. Each "Alt" typeface loads the same asset file as its counterpart.
     */
    private void initViews() {

        lightFontAlt = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularFontAlt = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiBoldFontAlt = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        appNameText = findViewById(R.id.appNameText);
        nameLabel = findViewById(R.id.name_label);
        emailLabel = findViewById(R.id.email_label);
        nameEditText = findViewById(R.id.enter_name_edittext);
        emailEditText = findViewById(R.id.enter_email_edittext);
        termDescription = findViewById(R.id.term_description);
        termsAndConditions = findViewById(R.id.terms_and_conditions);
        continueButton = findViewById(R.id.continue_button);
        continueButtonSection = findViewById(R.id.continue_button_section);
        signUpButtonCustomized = findViewById(R.id.tv_sign_up_button_customized);
        appVersionView = findViewById(R.id.appVersionName);

        // Produces text of the form "<txt_drona_mobile> v<version_name>". The content description
        // below adds the appVersiontext string in front, for screen readers.
        appVersionView.setText(getResources().getString(R.string.txt_drona_mobile) + " v" +
                getResources().getString(R.string.version_name));

        appVersionView.setContentDescription(getResources().getString(R.string.appVersiontext)
                + getResources().getString(R.string.txt_drona_mobile) + " v" +
                getResources().getString(R.string.version_name));

        appVersionView.setPadding(0,0,0,0);

    }
    /**
     * Both sign-up controls run the same Google flow; only the view that is clicked differs.
     */
    private void onSignInButtonClicked(View view) {
        startSignIn();
    }

    private void onSignUpButtonClicked(View view) {
        startSignIn();
    }

    /**
     * finish() removes this screen from the back stack, so Back from the login screen does not
     * return here.
     */
    private void onLoginClicked(View view) {
        Intent intent = new Intent(DronaSignupOpen.this, DronaLoginActivityOpen.class);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the context field, which is set in onCreate before any button can be clicked. The JSON
     * built from the token is handed to Utils to send off the main thread.
     */
    public void sendSignupToken(String jwtToken)
    {
        Utils.runBackgroundTask(context, "", Utils.buildUserJson(this, jwtToken));
    }


    /**
     * Results with any other request code go only to super and are otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(signInTask);
        }
    }

    /**
     * Changes only the first TextView child it finds. If the button has no TextView child, the
     * label stays as it is.
     */
    public void setSignInButtonText(SignInButton signInButton, String buttonText) {
        // The Google button keeps its label in a child TextView
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Reads fields that initViews assigns, so it must be called after initViews or it dereferences
     * null views.
     */
    public final void applyTypefaces() {
        appNameText.setTypeface(semiBoldFont);
        appNameText.setTypeface(semiBoldFontAlt);
        emailLabel.setTypeface(mediumFont);
        signUpButtonCustomized.setTypeface(mediumFont);
        emailEditText.setTypeface(regularFont);
        termDescription.setTypeface(regularFont);
        termsAndConditions.setTypeface(mediumFont);
        continueButton.setTypeface(mediumFont);
        appVersionView.setTypeface(regularFont);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drona_signup_open);

        // Assigned before anything else so that sendSignupToken always has a non-null context.
        context = this;
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        initViews();

        appLogo = findViewById(R.id.appLogo);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView loginTextView = findViewById(R.id.tv_login);
        TextView loginDescriptionView = findViewById(R.id.tv_login_desc);

        // The HTML <u> tag is how the link text gets its underline.
        loginTextView.setText(Html.fromHtml("<u>Sign In</u>"));
        loginTextView.setTypeface(mediumFont);
        loginDescriptionView.setTypeface(regularFont);

        RelativeLayout fieldsLayout = findViewById(R.id.rl_fields);
        RelativeLayout openSignInLayout = findViewById(R.id.rl_open_sign_in);

        fieldsLayout.setVisibility(View.VISIBLE);
        openSignInLayout.setVisibility(View.VISIBLE);

        SignInButton signUpButton = findViewById(R.id.sign_up_button);
        // This local RelativeLayout hides the TextView field of the same name. The click listener
        // goes on the layout, while applyTypefaces styles the field.
        RelativeLayout signUpButtonCustomized = findViewById(R.id.rl_sign_up_button_customized);
        setSignInButtonText(signUpButton, "Or Sign Up with Google");

        // Listeners are attached only after initViews, because the handlers rely on
        // googleSignInClient and the fonts.
        signUpButton.setOnClickListener(view -> onSignInButtonClicked(view));
        signUpButtonCustomized.setOnClickListener(view -> onSignUpButtonClicked(view));
        loginTextView.setOnClickListener(view -> onLoginClicked(view));
        applyTypefaces();
    }
}
