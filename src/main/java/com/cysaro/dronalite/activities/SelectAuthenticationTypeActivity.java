/*
 * Lists the identity providers available for an email address and lets the user choose one.
 * onCreate reads several intent extras: the provider list as a JSON string, the login email and
 * the email to display, the app name, the logo URL and a request string. It then finds the views,
 * sets fonts, wires the back link and hands the providers, both emails and the request string to
 * an IdpListAdapter shown in a RecyclerView. The screen also shows the app logo, the name and the
 * version. Any exception during setup goes to logError instead of ending the activity, so a partly
 * built screen can remain.
 */
package com.cysaro.dronalite.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.drona5.R;

import app.adapters.IdpListAdapter;
import app.core.AppUiHelper;
import app.images.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

public class SelectAuthenticationTypeActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView idpList;
    public IdpListAdapter idpAdapter;
    public JSONArray idpData;
    public String email = "";
    public ImageLoader thumbnailLoader;
    public ImageThumbLayout appLogo;
    public String appLogoUrl = "";
    public String appName = "";
    public TextView appNameText, emailText, changeEmailText, versionText, backSectionText;
    public String placeholder = "";
    public String emailToShow = "";
    public GifImageView progressBar;
    public int topMargin;
    public int pendingCode;
    /**
     * Passed to the adapter exactly as received; this class never parses it.
     */
    public String jsonObjectParent;
    public Typeface semiBoldTypeface, regularTypeface, lightTypeface, regularTextTypeface, lightTitleTypeface, semiBoldTitleTypeface,mediumTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_authentication_type);
        try {
            setContentView(R.layout.activity_select_authentication_type);
            if (!getResources().getBoolean(R.bool.isTablet))
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getIntent().getExtras() != null) {

                try {
                    // A malformed list_idp string is logged and leaves idpData null, and
                    // setupAdapter then passes that null to the adapter.
                    idpData = new JSONArray(getIntent().getExtras().getString("list_idp"));
                } catch (JSONException e) {
                    logError(e, "onCreate");
                }
                // getString returns null for an absent key, which overwrites the "" defaults of
                // these fields.
                email = getIntent().getExtras().getString("email");
                emailToShow = getIntent().getExtras().getString("email_to_show");
                appName = getIntent().getExtras().getString("app_name");
                appLogoUrl = getIntent().getExtras().getString("app_logo");
                jsonObjectParent = getIntent().getExtras().getString("jsonObjectParent");
            }
            // init must run first, because loadTypefaces and bindBackClick use the views that init
            // finds.
            init();
            loadTypefaces();
            bindBackClick();
            setupAdapter();
        } catch (Exception e) {

            logError(e, "onCreate");
        }
    }

    private void bindBackClick() {
        this.backSectionText.setOnClickListener(SelectAuthenticationTypeActivity.this);
    }

    private void init() {
        appNameText = (TextView) findViewById(R.id.appNameText);
        emailText = (TextView) findViewById(R.id.email_id_text);
        idpList = (RecyclerView) findViewById(R.id.rv_fields);
        idpList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        idpList.setLayoutManager(layoutManager);
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        backSectionText = (TextView) findViewById(R.id.back_section);
        changeEmailText = (TextView) findViewById(R.id.tv_change_email);
        versionText = (TextView) findViewById(R.id.appVersionName);
        // Converts 64 dp to pixels. For example, a density of 2.0 gives 128 px for each side.
        final int thumbnailWidth = (int) (64 * getResources().getDisplayMetrics().density);
        final int thumbnailHeight = (int) (64 * getResources().getDisplayMetrics().density);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.FIT_XY);

        versionText.setText("v" + getResources().getString(R.string.version_name));
        versionText.setContentDescription(getResources().getString(R.string.appVersiontext) + " v" + getResources().getString(R.string.version_name));

        // Above SDK 21, the status bar height is added to the 8 dp base margin.
        if (Utils.getSdkVersion() > 21) {
            topMargin = Utils.scaleForDensity(this, 8) + AppUiHelper.getStatusBarHeight(this);
        } else
            topMargin = Utils.scaleForDensity(this, 8);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, topMargin, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams layoutParams1 =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, topMargin, 0, 0);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        thumbnailLoader = new ImageLoader(this);
        // The logo's file name without its extension is passed along with the URL and
        // R.drawable.appicon.
        thumbnailLoader.loadImage(appLogo,
                Utils.getFileNameWithoutExtension(appLogoUrl), appLogoUrl, 0, thumbnailWidth, thumbnailHeight, 292, true, R.drawable.appicon, true);

        this.pendingCode = 9034;

        // A missing email_to_show extra leaves emailToShow null, and setText(null) shows empty
        // text.
        emailText.setText(emailToShow);

        // The null check runs before appName.equals, so a null name keeps the layout's default
        // text. A literal "null" or an empty name keeps
        // the layout's default text.
        if (appName != null && !appName.equals("null") && !appName.isEmpty()) {
            appNameText.setText(appName);
        }

    }

    /**
     * Needs idpData, both emails and jsonObjectParent from onCreate, and idpList from init.
     */
    public final void setupAdapter() {
        idpAdapter = new IdpListAdapter(this, idpData, email, emailToShow, jsonObjectParent);
        idpList.setAdapter(idpAdapter);
    }

    /**
     * Tags every logged exception with this class name and the method name given by the caller.
     */
    public void logError(Exception e, String methodName) {
        Utils.logException(e, methodName, "SelectAuthenticationTypeActivity");
    }

    @Override
    public void onClick(View v) {
        // Only the back link is wired to this listener. It finishes the screen with a slide-right
        // exit.
        switch (v.getId()) {
            case R.id.back_section:
                finish();
                this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                break;
        }
    }
    /**
     * Several fields load the same font file. Only five views get a typeface here.
     */
    public final void loadTypefaces() {
        lightTypeface = Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(this.getAssets(), "Montserrat_Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(this.getAssets(), "Montserrat_SemiBold.ttf");
        regularTextTypeface = Typeface.createFromAsset(this.getAssets(), "Montserrat_Regular.ttf");
        lightTitleTypeface = Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
        semiBoldTitleTypeface = Typeface.createFromAsset(this.getAssets(), "Montserrat_SemiBold.ttf");
        mediumTypeface = Typeface.createFromAsset(this.getAssets(), "Montserrat_Medium.ttf");
        appNameText.setTypeface(semiBoldTitleTypeface);
        emailText.setTypeface(mediumTypeface);
        backSectionText.setTypeface(mediumTypeface);
        changeEmailText.setTypeface(regularTypeface);
        versionText.setTypeface(regularTypeface);
    }
}
