/*
 * Connects this app to a partner native app. It works out which URL scheme to open, either from a
 * deep link's scheme query parameter or from extras sent by another screen, and shows that
 * category's name, image and description. It then opens the partner app with a nonce and user id
 * appended to the scheme. onCreate binds views and resolves the scheme, and two seconds after each
 * resume the receiver is registered and checkLoginAndProceed hands off to sendDataToNativeApp.
 * That method checks the stored token's age and refreshes it, launches the partner app, or, for
 * deep links, polls in startSplashWait until the refresh, grid and meta flags in StoragePaths are
 * all set before openCategoryForScheme matches the scheme. SplashReceiver sets those flags from
 * broadcasts and resumes the flow when a token refresh finishes.
 */
package com.cysaro.dronalite.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.images.ImageLoader;
import com.bumptech.glide.Glide;
import app.core.AppUiHelper;
import app.core.SessionState;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;
import app.widgets.MessageDialog;

import java.io.File;

/**
 * Screen shown while the partner app is resolved and launched. It implements OnClickListener
 * itself so the about button can route clicks to onClick.
 */
public class NativeAppConnect extends AbstractAppPauseActivity implements
        OnClickListener
{
    public ImageView categoryImage;
    /**
     * Scheme of the partner app, normalized to end in "://" by bindViews; launchNativeApp later
     * appends a query separator to this same field.
     */
    public String  schemeUrl = "";
    public ApiClient refresher;
    /**
     * True when extras set dronaToNative; the partner app is then launched directly once the token
     * is fresh, without the deep-link scheme lookup.
     */
    public boolean fromDrona=false;
    /**
     * Device id from SessionState, used as the key for every DbManager lookup here.
     */
    public String sessionKey;
    /**
     * Holds the value from DbManager.getUserId, not a token; an empty or null value sends
     * deep-link launches to the login screen.
     */
    public String accessToken;
    public SplashReceiver splashReceiver;
    public RelativeLayout downloadSection;
    public RelativeLayout pleaseWaitLayout;
    /**
     * Minutes since the token was saved, compared against tokenValidityMinutes to decide on a
     * refresh.
     */
    public Long tokenAgeMinutes;
    public Long tokenValidityMinutes;
    /**
     * Starts as an empty CategoryVO so layout code can read it on the deep-link path, where it is
     * never looked up in the meta.
     */
    public CategoryVO category=new CategoryVO();
    public ImageView blurBackgroundImage;
    public TextView categoryNameText;
    public TextView descriptionText;
    public ImageLoader imageLoader;
    public TextView aboutButton;
    public TextView appNameText;
    public TextView nativeAppNameText;
    public TextView authenticatingText;
    public LinearLayout authenticatingLayout;
    public RelativeLayout topSection;
    public boolean resumeFlag=false;
    public ImageView rotateDeviceImage;
    public LinearLayout rotateDeviceLayout;
    public ImageThumbLayout nativeAppLogo;
    public SharedPreferences pauseResumePrefs;
    /**
     * Handler on the creating (main) thread; it runs the polling Runnable stored in pendingCheck.
     */
    public Handler handler = new Handler();
    public Runnable pendingCheck;
    /**
     * Starts true and is rewritten on every pass of openCategoryForScheme's loop, so after a break
     * it reports whether the last compared entry matched.
     */
    public boolean schemeMatched=true;
    /**
     * Guards against registering splashReceiver twice, since onResume registers it on every
     * resume.
     */
    private boolean splashReceiverRegistered=false;
    private void logException(Exception exception, String methodName) {
        Utils.logException(exception, methodName, "NativeAppConnect");
    }
    /**
     * Binds the views, applies fonts, resets the StoragePaths progress flags and resolves
     * schemeUrl and the category from either a VIEW intent or extras. It must run before any other
     * method here, because all of them read the views, sessionKey, refresher or schemeUrl it sets.
     */
    private void bindViews()
    {
        downloadSection=(RelativeLayout) findViewById(R.id.download_app_section);
        pleaseWaitLayout=(RelativeLayout) findViewById(R.id.pleaseWaitLayout);
        categoryNameText=(TextView) findViewById(R.id.txtCategoryName);
        descriptionText=(TextView) findViewById(R.id.zipDownloadDesciption);
        blurBackgroundImage=(ImageView) findViewById(R.id.blurCategoryBackgroundImage);
        categoryImage = (ImageView) findViewById(R.id.categoryImage);
        aboutButton =(TextView)  findViewById(R.id.aboutThisAppButton);
        appNameText = (TextView) findViewById(R.id.appNameText);
        nativeAppNameText = (TextView) findViewById(R.id.nativeAppNameText);
        authenticatingText=(TextView) findViewById(R.id.authenticatingText);
        ImageThumbLayout appLogo=(ImageThumbLayout) findViewById(R.id.appLogo);
        nativeAppLogo=(ImageThumbLayout) findViewById(R.id.nativeappLogo);
        authenticatingLayout=(LinearLayout) findViewById(R.id.authenticatingLayout);
        topSection=(RelativeLayout) findViewById(R.id.zipTopSection);
        rotateDeviceImage=(ImageView) findViewById(R.id.rotate_device_image);
        rotateDeviceLayout=(LinearLayout) findViewById(R.id.rotate_device_layout);
        // Created here and used later by sendDataToNativeApp to load the partner app logo into
        // nativeAppLogo.
        imageLoader=new ImageLoader(this);
        Typeface imageThumbCaptionFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        // Loaded but never applied; only the caption font is set on the text views.
        Typeface imageThumbDetailsFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        appNameText.setTypeface(imageThumbCaptionFont);
        nativeAppNameText.setTypeface(imageThumbCaptionFont);
        authenticatingText.setTypeface(imageThumbCaptionFont);
        aboutButton.setOnClickListener(this);
        // Resetting these flags means startSplashWait waits for fresh broadcasts from this visit
        // instead of results left over from an earlier screen.
        StoragePaths.isTokenRefreshing=false;
        StoragePaths.isGridUpdated=false;
        StoragePaths.isMetaUpdated=false;
        categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nativeAppLogo.setAdjustViewBounds(true);
        nativeAppLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The top bar text is shown only when the application VO exists and the text is neither
        // empty nor the literal "NA"; otherwise the layout's own text stays.
        if(SessionState.getInstance().getMeta().getApplicationVO()!=null&&
                !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("")&&
                        !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA"))
        {
            appNameText.setText(Utils.getJsonStringFromUTF8(SessionState.getInstance().getMeta().getApplicationVO().getTopBarText()));
        }
        if(SessionState.getInstance().getMeta().getApplicationVO()!=null)
        {
        // Builds a .png path under files/dhq/Images named from the splash icon URL through
        // getFileNameWithoutExtension; the bitmap is only applied when that file exists and
        // decodes.
        String appLogoFilePath = getFilesDir()+"/dhq/Images/"+Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl())+".png";
        File appLogoFile = new File(appLogoFilePath);
        Bitmap appLogoImage = Utils.loadBitmapFromFile(appLogoFile);
        if(appLogoFile.exists()&&appLogoImage!=null)
            appLogo.setImageBitmap(appLogoImage);
        }
        sessionKey = SessionState.getInstance().getDeviceId(this);
        accessToken = DbManager.getInstance().getUserId(sessionKey);
        refresher = new ApiClient(this);
        splashReceiver = new SplashReceiver();
        if(Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {
            String scheme=(getIntent().getData().getQueryParameter("scheme"));
            schemeUrl=scheme;
            if(schemeUrl==null) {
                Toast.makeText(this,getResources().getString(R.string.not_valid_app),Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                Utils.logMessage("e","Scheme:",schemeUrl);
                // Marks the deep-link path; checkLoginAndProceed, SplashReceiver and
                // sendDataToNativeApp all branch on this flag.
                StoragePaths.isViewIntent=true;
            }

        }
        else {
            if (getIntent()!=null&&getIntent().getExtras() != null) {
                schemeUrl = getIntent().getExtras().getString("schemeUrl");
                fromDrona = getIntent().getExtras().getBoolean("dronaToNative");
                // The please-wait overlay is shown only on the extras path; the deep-link path
                // leaves the layout's own visibility.
                pleaseWaitLayout.setVisibility(View.VISIBLE);
                String categoryId = getIntent().getExtras().getString("catId");
                String folderCategoryId = null;
                if(getIntent().getExtras().getString("folderCategoryId")!=null&&
                        !getIntent().getExtras().getString("folderCategoryId").equals(""))
                    folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
                // A non-empty folderCategoryId takes priority over catId when looking up the
                // category in the meta.
                if (folderCategoryId!=null&&folderCategoryId.length()>0) {
                    category=Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), folderCategoryId);
                }
                else
                {
                    category=Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), categoryId);
                }
                categoryNameText.setText(category.getName());
                // A local image file is scaled and blurred; when the path is set but no file
                // exists, Glide loads the image URL with the default category image as
                // placeholder, and a null path leaves both images unset.
                if(category.getImage_path()!=null) {
                    File imageFile = new File(category.getImage_path());
                    Bitmap categoryLogoBitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.categoryimage);
                    if (imageFile.exists()) {
                        categoryLogoBitmap = Utils.loadBitmapFromFile(imageFile);
                        // Scales both sides by 1.2 and truncates, so a 200 by 150 bitmap becomes
                        // 240 by 180 for the foreground image, while the blur uses the unscaled
                        // bitmap.
                        int scaledWidth = (int) (categoryLogoBitmap.getWidth() * 1.2);
                        int scaledHeight = (int) (categoryLogoBitmap.getHeight() * 1.2);
                        Bitmap contentbitmap = Utils.resizeBitmap(categoryLogoBitmap, scaledWidth, scaledHeight);
                        Bitmap bluredBackroundBitmap = Utils.blurBitmap(getApplicationContext(), categoryLogoBitmap);
                        blurBackgroundImage.setImageBitmap(bluredBackroundBitmap);
                        categoryImage.setImageBitmap(contentbitmap);
                    } else {
                        Glide.with(this).load(category.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.categoryimage).into(categoryImage);
                    }
                }
                // New versions prefer the what's-new text; either text is skipped when empty or
                // equal to the string "null", and if both are skipped the description keeps its
                // layout text.
                if (category.isNewVersion()) {
                    if(!category.getWhats_new().equals("")&&!category.getWhats_new().equals("null")&&!category.getWhats_new().isEmpty())
                        descriptionText.setText(category.getWhats_new());
                    else if(!category.getPlugin_description().equals("")&&!category.getPlugin_description().equals("null")&&!category.getPlugin_description().isEmpty())
                        descriptionText.setText(category.getPlugin_description());
                }
                else
                {
                    if(!category.getPlugin_description().equals("")&&!category.getPlugin_description().equals("null")&&!category.getPlugin_description().isEmpty())
                        descriptionText.setText(category.getPlugin_description());
                }
            }
        }
        adjustLayoutForOrientation();


        if (!schemeUrl.contains("://")) {
            schemeUrl = schemeUrl + "://";
        }
    }

    /**
     * Sizes the top section and category image for the current orientation, or shows a rotate
     * prompt when the category is a plugin flagged 0 for that device type and orientation.
     * onConfigurationChanged calls it again, so each branch sets rotateDeviceLayout's visibility
     * explicitly.
     */
    private void adjustLayoutForOrientation()
    {
        if(getResources().getBoolean(R.bool.isTablet))
        {
            // A plugin with isTabletPortrait 0 in portrait asks the user to turn to landscape; the
            // landscape check below mirrors it.
            if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT&&category.getIsTabletPortrait()==0&&category.getSubType().equalsIgnoreCase("plugin"))
            {
                rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                rotateDeviceLayout.setVisibility(View.VISIBLE);
            }
            else if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE&&category.getIsTabletLandscape()==0&&category.getSubType().equalsIgnoreCase("plugin"))
            {
                rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                rotateDeviceLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                rotateDeviceLayout.setVisibility(View.GONE);
                float density = getResources().getDisplayMetrics().density;
                // Tablet sizing: the top section takes 60 percent of the display height and the
                // image a 128 dp square, so a 1600 px tall display at density 2.0 gives 960 px and
                // 256 px.
                int viewHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
                topSection.getLayoutParams().height = viewHeight;
                int width = (int) (128.0F * density);
                categoryImage.getLayoutParams().width=width;
                categoryImage.getLayoutParams().height=width;
            }
        }
        else
        {
            if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
            {
                if(category.getIsPhonePortrait()==0&&category.getSubType().equalsIgnoreCase("plugin"))
                {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                }
                else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                    // Phone portrait sizing is based on display width: for a 1080 px wide display
                    // the top section is 972 px tall and the image a 356 px square.
                    int height = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.9);
                    topSection.getLayoutParams().height = height;
                    categoryImage.getLayoutParams().width=(int)(getWindowManager().getDefaultDisplay().getWidth()*0.33);
                    categoryImage.getLayoutParams().height=(int)(getWindowManager().getDefaultDisplay().getWidth()*0.33);
                }
            }
            else if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
            {
                if(category.getIsPhoneLandscape()==0&&category.getSubType().equalsIgnoreCase("plugin"))
                {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    rotateDeviceLayout.setVisibility(View.GONE);
                    float density = getResources().getDisplayMetrics().density;
                    int height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
                    topSection.getLayoutParams().height = height;
                    // Phone landscape uses a 64 dp square, half the tablet size, so at density 3.0
                    // the image is 192 px.
                    int width = (int) (64.0F * density);
                    categoryImage.getLayoutParams().width=width;
                    categoryImage.getLayoutParams().height=width;
                }
            }
        }
    }

   /**
    * Finds the action entry whose designation, normalized with "://", equals schemeUrl ignoring
    * case, reports the access and launches the partner app. A missing app makes the download
    * section visible instead, and no match shows the invalid-app toast and closes the screen. With
    * an empty action array the loop never runs and schemeMatched keeps its prior value, true by
    * default, so no toast appears.
    */
   public final void openCategoryForScheme()
   {
       for(int i=0;i<SessionState.getInstance().getMeta().getActionarray().size();i++)
       {
           String scheme=SessionState.getInstance().getMeta().getActionarray().get(i).getDesignation();
           if (!scheme.contains("://")) {
               scheme = scheme + "://";
           }
           if(scheme.equalsIgnoreCase(schemeUrl))
           {
               schemeMatched=true;
               Utils.sendCategoryAccessed(NativeAppConnect.this, "categoryAccessed", "", "GetCategoryContent.aspx",9078, "0",SessionState.getInstance().getMeta().getActionarray().get(i).getCategoryId());
               // Clearing the deep-link flag here stops later broadcasts or resumes from starting
               // the scheme lookup again.
               StoragePaths.isViewIntent=false;
               try
               {
                   launchNativeApp();
                   // finish runs only if startActivity did not throw, so on a missing app the
                   // screen stays open to show the download section.
                   finish();
               }catch (ActivityNotFoundException e)
               {
                   downloadSection.setVisibility(View.VISIBLE);
               }
               break;
           }
           else
           {
               StoragePaths.isViewIntent=false;
               schemeMatched=false;
           }
       }
       if(!schemeMatched)
       {
           Toast.makeText(this,getResources().getString(R.string.not_valid_app),Toast.LENGTH_LONG).show();
           finish();
       }
   }
    /**
     * Listens for the local broadcasts registered in registerSplashReceiver. Each action is tested
     * independently, so one intent can trigger only its own branch, but all run on the main
     * thread.
     */
    public class SplashReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Utils.logMessage("e", "Received Action Splash:", intent.getAction());
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
                if (intent.getAction().equals("action_refreshing_access_token_done"))
                {
                    StoragePaths.isTokenRefreshing=false;
                    // After a refresh the same split as in sendDataToNativeApp applies: partner
                    // launches go straight out, deep links wait for data or match at once, and
                    // both are skipped while the account is locked.
                    if(fromDrona && !accountLocked)
                    {
                        try
                        {
                            launchNativeApp();
                            finish();
                        }catch (ActivityNotFoundException e)
                        {
                            downloadSection.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    if(StoragePaths.isViewIntent && !accountLocked)
                    {
                        // With data allowed, the grid and meta are refreshed and polled first;
                        // otherwise the scheme is matched against the meta already in memory.
                        if(Utils.isSeamlessDataAllowed(NativeAppConnect.this))
                        {
                            startSplashWait();
                        }
                        else
                            openCategoryForScheme();
                    }
                }
                // Offline and timeout results also count as a finished grid update, so polling in
                // startSplashWait is not left waiting when no update can arrive.
                if (intent.getAction().equals("action_update_finished")||intent.getAction().equals("action_download_images")||
                        intent.getAction().equals("action_offline")||intent.getAction().equals("action_timedout")||
                        intent.getAction().equals("action_knowledge_base_finished"))
                {
                    Utils.logMessage("e", "Inside Splash Screen", "Grid Update finished");
                    StoragePaths.isGridUpdated=true;
                }
                if (intent.getAction().equals("action_app_meta_finished"))
                {
                    Utils.logMessage("e", "Inside Splash Screen", "Meta Update finished");
                    StoragePaths.isMetaUpdated=true;
                }

                if (intent.getAction().equals("action_mpin_authentication_done"))
                {
                    // Re-runs the token check and launch once PIN authentication completes.
                    sendDataToNativeApp();
                }

        }
    }
    /**
     * Opens the partner app through a VIEW intent on schemeUrl plus "nonce" and "uid" parameters.
     * Callers catch ActivityNotFoundException from startActivity when nothing handles the scheme.
     */
    public void launchNativeApp()
    {
        // Both values are read fresh from the database, so a refresh that finished moments earlier
        // is picked up.
        String nonceToken = DbManager.getInstance().getAccessToken(sessionKey);
        accessToken = DbManager.getInstance().getUserId(sessionKey);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        if (schemeUrl.contains("?"))
        {
            schemeUrl = schemeUrl + "&";
        }
        else
        {
            schemeUrl = schemeUrl + "?";
        }

        String data = "nonce=" + nonceToken.substring(0, 10) + "&uid="
                + accessToken;

        intent.setData(Uri.parse(schemeUrl + data));
        startActivity(intent);
    }
    /**
     * Registers splashReceiver for the flow's actions with a local receiver helper, at most once
     * per instance; onDestroy unregisters it.
     */
    private void registerSplashReceiver()
    {
        if(splashReceiverRegistered)
            return;
        final IntentFilter SplashIntentFilter = new IntentFilter();
        SplashIntentFilter.setPriority(1);

        SplashIntentFilter
                .addAction("finish_all_activities_close_app");

        SplashIntentFilter
                .addAction("action_refreshing_access_token_done");
        SplashIntentFilter.addAction("action_download_images");
        SplashIntentFilter.addAction("action_knowledge_base_finished");
        SplashIntentFilter.addAction("action_offline");
        SplashIntentFilter.addAction("action_timedout");
        SplashIntentFilter.addAction("action_update_finished");
        SplashIntentFilter.addAction("action_app_meta_finished");
        SplashIntentFilter.addAction("action_mpin_authentication_done");

        Utils.registerLocalReceiver(this, SplashIntentFilter, splashReceiver);
        splashReceiverRegistered=true;
    }
    public final void checkLoginAndProceed()
    {
        if (accountLocked) //Ignore application switch: nothing is handed to the partner app while the lock stands
        {
            return;
        }
        // Deep links need a stored user id; without one the login screen opens and this screen
        // waits for a later resume or broadcast to continue.
        if(StoragePaths.isViewIntent)
        {
            accessToken = DbManager.getInstance().getUserId(sessionKey);
            if(accessToken!=null&&accessToken.length()>0)
            {
                sendDataToNativeApp();
            }
            else
            {
                Intent intent=new Intent(NativeAppConnect.this,DronaLoginActivityOpen.class);
                startActivity(intent);
            }
        }
        else
        {
            sendDataToNativeApp();
        }
    }
    /**
     * Shows the authenticating overlay with the partner app's name and logo, then decides from the
     * token's age whether to refresh it or proceed with the launch. Any exception is logged and
     * otherwise ignored, so a failure leaves the overlay showing. When no save time is stored,
     * nothing past the logo lookup happens.
     */
    public final void sendDataToNativeApp()
    {
        try
        {
            authenticatingLayout.setVisibility(View.VISIBLE);
            // Same scheme normalization and case-insensitive match as openCategoryForScheme; the
            // first matching entry supplies the display name and logo.
            for(int i=0;i<SessionState.getInstance().getMeta().getActionarray().size();i++)
            {
                String scheme=SessionState.getInstance().getMeta().getActionarray().get(i).getDesignation();
                if (!scheme.contains("://")) {
                    scheme = scheme + "://";
                }
                if(scheme.equalsIgnoreCase(schemeUrl))
                {
                    CategoryVO category=SessionState.getInstance().getMeta().getActionarray().get(i);
                    nativeAppNameText.setText(Utils.getJsonStringFromUTF8(category.getName()));
                    imageLoader.loadImage(nativeAppLogo, Utils.getFileNameWithoutExtension(category.getImageUrl()),category.getImageUrl(), 0, 0, 0, 292, true,R.drawable.categoryimage, true);
                    break;
                }
            }
            String tokenSavedAtDb = DbManager.getInstance().getTokenSavedAt(sessionKey);
            // expiresIn is divided by 60, so 3600 becomes a 60-minute validity.
            tokenValidityMinutes = DbManager.getInstance().getExpiresIn(sessionKey)/60L;

            if (tokenSavedAtDb != null && !tokenSavedAtDb.equals(""))
            {
                String savedAt = DbManager.getInstance().getTokenSavedAt(
                        sessionKey);

                // Milliseconds since the save time become whole minutes: 2,700,000 ms is 45
                // minutes.
                tokenAgeMinutes = Utils.getMillisSinceDate(
                        this.getApplicationContext(), savedAt, -1L)/1000/60;
                Utils.logMessage("e", "Token Saved in Database", DbManager
                        .getInstance().getTokenSavedAt(sessionKey)
                        +" "+tokenAgeMinutes.toString());

                // Refreshes when 15 minutes or less remain: with 60 minutes of validity and an age
                // of 45, 60 minus 45 is 15, which triggers a refresh. The refresh result arrives
                // later as action_refreshing_access_token_done in SplashReceiver.
                if(tokenValidityMinutes - tokenAgeMinutes <= 15)
                {
                    if (Utils.isSeamlessDataAllowed(this))
                    {
                        Utils.logMessage("e", "Inside Splash Screen",
                                "Refreshing Access Token");
                        // Setting this flag holds startSplashWait's polling until the receiver
                        // clears it.
                        StoragePaths.isTokenRefreshing = true;
                        refresher.refreshToken(
                                getApplicationContext(), true, null);
                    }
                    else
                    {
                        showConnectivityDialog(
                                getResources().getString(
                                        R.string.no_connectivity),
                                getResources().getString(
                                        R.string.msgbox_title_Info),
                                getResources().getString(
                                        R.string.retry),
                                getResources().getString(
                                        R.string.cancel));
                    }
                }
                else
                {
                    if(fromDrona){
                        try
                        {
                            // A scheme reduced to "://" by normalization means no scheme was
                            // supplied, so the download section is shown instead of launching.
                            if(schemeUrl==null||schemeUrl.equalsIgnoreCase("://")||schemeUrl.length()==0)
                            {
                                downloadSection.setVisibility(View.VISIBLE);
                                Utils.logMessage("e","Scheme not found","NativeAppConnect: sendDataToNativeApp()");
                            }
                            else {
                                launchNativeApp();
                                finish();
                            }
                        }catch (ActivityNotFoundException e)
                        {
                            downloadSection.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    if(StoragePaths.isViewIntent)
                    {
                            if(Utils.isSeamlessDataAllowed(this)) {
                                startSplashWait();
                            }
                            else
                            {
                                openCategoryForScheme();
                            }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logException(e, "sendDataToNativeApp");
        }
    }

    /**
     * Shows a modal message dialog sized to the display. Retry requests a token refresh and
     * dismisses, and cancel dismisses and closes this screen.
     */
    public void showConnectivityDialog(String message, String title, String primaryButton, String secondaryButton)
    {
        final MessageDialog dialog = new MessageDialog(this, android.R.style.Theme_Dialog);

        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        dialog.displayDialog(primaryButton, secondaryButton, message, title, false, width, height);

        dialog.getPrimaryButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresher.refreshToken(
                        getApplicationContext(), true, null);
                dialog.dismiss();
            }
        });

        dialog.getSecondaryButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
    /**
     * Polls every three seconds until no token refresh is running and both the grid and meta
     * updates have finished, then matches the scheme. The first check runs three seconds after
     * posting, so the flags set just below are already in place by then.
     */
    public void startSplashWait() {
        pendingCheck = new Runnable() {
            @Override
            public void run() {
                if (!StoragePaths.isTokenRefreshing&&StoragePaths.isGridUpdated&&StoragePaths.isMetaUpdated)
                {
                    openCategoryForScheme();
                } else {
                    // poll again
                    handler.postDelayed(pendingCheck, 3000L);
                }
            }
        };
        // start polling
        handler.postDelayed(pendingCheck, 3000L);

        // When offline no meta update will arrive, so that flag is set in advance; likewise the
        // grid flag is set when the session did not come from the grid.
        if (SessionState.getInstance().isOffline()) {
            StoragePaths.isMetaUpdated = true;
        }

        if (!SessionState.getInstance().isFromGrid())
        {
            StoragePaths.isGridUpdated = true;
        }

        refresher.requestAppMeta(this);
        refresher.requestGridUpdate(this, false);
    }
    @Override
    public void onBackPressed() {
        // Stops polling so a later check cannot call openCategoryForScheme after the user leaves.
        handler.removeCallbacks(pendingCheck);
        super.onBackPressed();
    }
    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.aboutThisAppButton)
        {
            // Opens the category's native download URL with a VIEW intent; on the deep-link path
            // the category is the empty default.
            Intent aboutWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(category.getNativeDownloadURL()));
            startActivity(aboutWebIntent);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies orientation sizing because rotation is delivered here instead of recreating
        // the activity.
        adjustLayoutForOrientation();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_native_app_connect);
            SessionState.getInstance().getMeta().getApplicationVO();
            AppUiHelper.applyStatusBarColor(this);
            bindViews();
            // Access and time-spent reporting run only on the extras path, since only that path
            // looks up a category with an id.
            if (category != null && category.getCategoryId() != null && !TextUtils.isEmpty(category.getCategoryId())) {
                Utils.sendCategoryAccessed(this, "categoryAccessed", "", "GetCategoryContent.aspx",9078, "0",category.getCategoryId());
                Utils.hitTimeSpent(this, 0l, category.getCategoryId(), category, "actionButton");
            }
        } catch (Exception exception) {
            logException(exception, "onCreate");
        }
    }

    @Override
    public void onDestroy()
    {
        Utils.unregisterLocalReceiver(this, splashReceiver);
        // Removes any pending poll so it cannot run against a destroyed activity.
        handler.removeCallbacks(pendingCheck);
        super.onDestroy();
    }


    @Override
    public void onPause()
    {
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Everything is deferred by two seconds on a new main-thread Handler, so the receiver is
        // registered and the login check starts only after that delay on every resume.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                 try
                 {
                     Utils.initSessionCallback();
                     registerSplashReceiver();
                     // Resume handling using the pause_resume_info_Pref preferences only runs when
                     // a user id was found in bindViews.
                     if(accessToken!=null&&accessToken.length()>0)
                     {
                         pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
                         Utils.handleAppResume(NativeAppConnect.this,pauseResumePrefs);
                     }
                     checkLoginAndProceed();
                }
                 catch (Exception exception)
                 {
                    logException(exception, "onResume");
                }
            }
        }, 2000L);
    }
}
