/*
 * Shows the signed-in user's profile (email, name, designation, about text and picture), taken
 * from the shared SessionState user record, and lets the user edit and save it. Unless a migration
 * flag is set, UserInfoTask first fetches the profile from the server, stores it in the session
 * and the database, and refreshes the fields. The submit button's label holds the screen's mode:
 * "save" once something is edited, "skip" otherwise. Saving runs ProfileUpdateTask directly, or
 * ImageUploadTask first, which starts ProfileUpdateTask itself when name or designation differ. A
 * new picture comes from the gallery (request 2000) and then the cropper (request 1).
 * gotoNextScreen decides where to go once done, and FinishReceiver closes the screen on a local
 * broadcast.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.drona5.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.config.StoragePaths;
import app.core.SessionState;
import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.widgets.MessageDialog;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * This activity contains user details and user can update these details anytime he wants to
 */
public class UserDetailsActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * Client used in gotoNextScreen to cancel this screen's pending requests before leaving; each
     * task also builds its own client.
     */
    public ApiClient networkHelper;
    public final int initialState = 1;
    public Button submitButton;
    public Typeface lightFont, semiBoldFont, mediumFont;
    public TextView titleText, emailText, designationText, nameTextView, categoryNameText;
    public EditText nameEdit, aboutEdit;
    public ImageView uploadImageView;
    public CircleImageView profileImage;
    public RelativeLayout backSection;
    public ProfileUpdateTask profileUpdateTask;
    /**
     * Holds the file path resolved from the gallery pick, then is replaced by the cropper's
     * "bitmap" extra; ImageUploadTask opens it as a file path.
     */
    public String imagePath = "";
    public ImageUploadTask imageUploadTask;
    /**
     * profileImageUpdated is set after a successful picture upload so ProfileUpdateTask shows no
     * second success message; hasChanges is set by the name and designation watchers and
     * recomputed after an upload; imageChanged decides whether a save starts with the picture
     * upload.
     */
    public boolean profileImageUpdated = false, hasChanges = false, imageChanged = false;
    public GifImageView progressGif;
    public UserInfoTask userInfoTask;
    public Intent nextIntent;
    public FinishReceiver finishReceiver;
    /**
     * Preference file read on each resume and passed to Utils.handleAppResume.
     */
    public SharedPreferences pauseResumePrefs25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged to file with code 9085 and the activity stays open
        // with whatever views were set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.user_details);
            SessionState.getInstance().getMeta().getApplicationVO();

            AppUiHelper.applyStatusBarColor(this);
            // Phones are locked to portrait; tablets keep the default orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            networkHelper = new ApiClient(this);
            DatabaseHelper.getInstance(this);
            finishReceiver = new FinishReceiver();
            // Creates the same sub-path that findCachedProfileImage searches for a locally stored
            // profile picture.
            Utils.createDirectory(this, "/dhq/Images/ProfileImages");
            initViews();
            Utils.fillMetaVoIfEmpty();
            // The page title is set to the user id looked up from the database by device id.
            SessionState.getInstance().setPageTitle(DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(this)));
            // With the migrated flag set, the server fetch is skipped and the button is put in
            // skip mode at once, so leaving without edits just navigates on.
            if (!isMigrated()) {
                userInfoTask = new UserInfoTask(this);
                userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                    submitButton.setText(getResources().getString(R.string.skip));
                }
            }
            // When the "openByUser" extra is false or absent, a "clear_top" local broadcast is
            // sent; if the intent has no extras at all, getExtras() returns null and the call
            // throws into the catch below.
            if (!getIntent().getExtras().getBoolean("openByUser", false)) {
                Utils.sendLocalBroadcast("clear_top", this, null);
            }
        } catch (Exception ex) {
            Utils.logCrashToFile(9085,
                    "Error in UserDetailsActivity :" + ex.toString(),
                    SessionState.getInstance().getDeviceId(this),
                    this, ex);
        }
    }

    /**
     * Registers FinishReceiver for the "finish_all_activities_close_app" local broadcast with
     * priority 1; onResume calls it on every resume, and any exception is ignored.
     */
    private void registerLockReceiver() {
        try {
            IntentFilter lockIntentFilter = new IntentFilter();
            lockIntentFilter.setPriority(1);
            lockIntentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, lockIntentFilter, finishReceiver);
        } catch (Exception ex) {
        }
    }

    private boolean isMigrated() {
        return getSharedPreferences("migrateInfoPref", Context.MODE_PRIVATE).getBoolean("isMigrate", false);
    }

    /**
     * Whitespace-only text counts as blank: "  " trims to "" of length 0, giving true. A null
     * argument throws.
     */
    private boolean isBlank(final String text) {
        return text.trim().length() == 0;
    }

    /**
     * Shows an info dialog sized from the display's width and height; OK returns focus to the
     * field that failed validation before dismissing, while the close area only dismisses.
     */
    private void showValidationError(final EditText editText, String message) {
        try {
            final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            final int width = getWindowManager().getDefaultDisplay().getWidth();
            final int height = getWindowManager().getDefaultDisplay().getHeight();
            messageDialog.displayDialog(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.requestFocus();
                    messageDialog.dismiss();
                }
            });
            messageDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Binds every view, applies the fonts, fills the fields from the session user record, then
     * adds the listeners. The text is set before the watchers are attached, so the initial fill
     * does not switch the button to "save".
     */
    private void initViews() {
        lightFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_Light.ttf");
        semiBoldFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_SemiBold.ttf");
        mediumFont = Typeface.createFromAsset(this.getAssets(), "Montserrat_Medium.ttf");
        submitButton = (Button) findViewById(R.id.btnSubmit);
        titleText = (TextView) findViewById(R.id.title);
        uploadImageView = (ImageView) findViewById(R.id.ivClickToUploadPicture);
        nameEdit = (EditText) findViewById(R.id.txtName);
        nameTextView = (TextView) findViewById(R.id.txtNameTV);
        emailText = (TextView) findViewById(R.id.txtEmail);
        designationText = (TextView) findViewById(R.id.txtDesig);
        aboutEdit = (EditText) findViewById(R.id.txtAboutme);
        profileImage = (CircleImageView) findViewById(R.id.civ_profile_image);
        progressGif = (GifImageView) findViewById(R.id.progressbar);
        backSection = (RelativeLayout) findViewById(R.id.back_section);
        categoryNameText = (TextView) findViewById(R.id.category_name);
        categoryNameText.setText(getResources().getString(R.string.edit_profile));

        submitButton.setTypeface(semiBoldFont);
        categoryNameText.setTypeface(semiBoldFont);
        titleText.setTypeface(mediumFont);
        nameEdit.setTypeface(mediumFont);
        nameTextView.setTypeface(mediumFont);
        emailText.setTypeface(mediumFont);
        designationText.setTypeface(mediumFont);
        aboutEdit.setTypeface(lightFont);

        emailText.setText(SessionState.getInstance().getMeta().getUserVO().getEmailID());
        nameEdit.setText(SessionState.getInstance().getMeta().getUserVO().getName());
        nameTextView.setText(SessionState.getInstance().getMeta().getUserVO().getName());
        designationText.setText(SessionState.getInstance().getMeta().getUserVO().getDesignation());
        aboutEdit.setText(SessionState.getInstance().getMeta().getUserVO().getUser_about());
        // Email and designation get spoken descriptions saying they cannot be changed; the name
        // gets one only in read-only mode, in UserInfoTask.
        emailText.setContentDescription(SessionState.getInstance().getMeta().getUserVO().getEmailID() + ", you can not change your email address");
        designationText.setContentDescription(SessionState.getInstance().getMeta().getUserVO().getDesignation() + ", you can not change your designation");

        Utils.logMessage("d", "Inside Init uid = ", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(getApplicationContext())));

        // A picture is loaded only when the stored URL is neither empty nor "NA" (any case);
        // otherwise the layout's image stays.
        if (!SessionState.getInstance().getMeta().getUserVO().getUser_profile_image().equals("")
                && !SessionState.getInstance().getMeta().getUserVO().getUser_profile_image().equalsIgnoreCase("NA")) {
            com.bumptech.glide.Glide.with(this)
                    .load(SessionState.getInstance().getMeta().getUserVO().getUser_profile_image())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_profile_new)
                    .into(profileImage);
        }

        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        submitButton.setOnClickListener(this);
        backSection.setOnClickListener(this);

        // Editing the name marks the profile as changed and switches the button to save mode.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
                submitButton.setText(getResources().getString(R.string.save));
            }
        });

        // designationText is a TextView, so this watcher fires on programmatic setText, such as
        // the refresh in UserInfoTask.
        designationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
                submitButton.setText(getResources().getString(R.string.save));
            }
        });

        // The about text switches the button to save but leaves hasChanges untouched, so after a
        // picture upload an about-only edit does not trigger ProfileUpdateTask.
        aboutEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setText(getResources().getString(R.string.save));
            }
        });

        // pickImage runs from the touch listener on each touch event it receives; returning false
        // leaves the event unconsumed. UserInfoTask removes this listener in read-only mode.
        profileImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pickImage();
                return false;
            }
        });
    }

    /**
     * Chooses the next screen from the "openByUser" extra: false goes to a home screen, true
     * finishes back to the caller, absent goes to HomePackageActivity. Errors are logged, not
     * thrown.
     */
    public final void gotoNextScreen() {
        try {
            Utils.logMessage("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");
            if (getIntent().hasExtra("openByUser")) {
                boolean flag = getIntent().getExtras().getBoolean("openByUser", false);
                if (!flag) {
                    String url = SessionState.getInstance().getMeta().getApplicationVO().getBannerUrl();
                    // The banner route needs seamless data allowed and a URL that is not "", "NA"
                    // or "null" (case-insensitive for the last two); otherwise the custom home
                    // screen setting picks the target.
                    if (Utils.isSeamlessDataAllowed(this) && !url.equals("") && !url.equalsIgnoreCase("NA") && !url.equalsIgnoreCase("null")) {
                        nextIntent = new Intent(this, HomePackageActivity.class);
                        nextIntent.putExtra("url", url);
                        nextIntent.putExtra("fromGrid", false);
                        nextIntent.putExtra("forBanner", true);
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        if (AppUiHelper.getShowCustomHomeScreen(this)) {
                            nextIntent = new Intent(this, CustomHomeScreenActivity.class);
                        } else {
                            nextIntent = new Intent(this, HomePackageActivity.class);
                        }
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // Pending requests from this screen's client are cancelled before the next
                    // activity starts.
                    networkHelper.cancelRequests(this);
                    Utils.startIntentActivity(this, nextIntent, true);
                } else {
                    // Only reached when the extra is present and true, so this check always
                    // finishes the activity.
                    boolean openByUser = getIntent().getExtras().getBoolean("openByUser");
                    if (openByUser) {
                        finish();
                    }
                }
            } else {
                nextIntent = new Intent(this, HomePackageActivity.class);
                Utils.startIntentActivity(this, nextIntent, true);
            }
        } catch (Exception ex) {
            Utils.logException(ex, "GoToNextScreen", "USerDetailsActivity");
        }
    }

    /**
     * With read permission, opens the gallery picker with request code 2000, which
     * onActivityResult handles; without it, asks for the permission and onRequestPermissionsResult
     * opens the picker. pickerActive is set after the launch attempt whether or not a picker app
     * was found.
     */
    public final void pickImage() {
        if (hasStoragePermission()) {
            try {
                final Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 2000);
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(this, "No apps found to perform this action", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            StoragePaths.pickerActive = true;
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Builds the name as storage root + "/dhq/Images/ProfileImages/" + user id + user name +
     * ".jpeg". For example, id "42" and name "Ana" give ".../ProfileImages/42Ana.jpeg". External
     * storage is tried first, then the app's files directory, and "" means neither exists.
     */
    public final String findCachedProfileImage() {
        String filePath = "";
        try {
            filePath = StoragePaths.externalStorageDir + "/dhq/Images/ProfileImages/" + DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(this))
                    + SessionState.getInstance().getMeta().getUserVO().getName() + ".jpeg";
            if (new File(filePath).exists()) return filePath;
            filePath = getFilesDir() + "/dhq/Images/ProfileImages/" + DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(this))
                    + SessionState.getInstance().getMeta().getUserVO().getName() + ".jpeg";
            if (new File(filePath).exists()) return filePath;
            else return "";
        } catch (Exception e) {
            // On an exception the path built so far is returned, which may be "" or a path not yet
            // checked for existence.
            return filePath;
        }
    }

    public final boolean hasStoragePermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rationale check's result is not used; request code 23 is the one
     * onRequestPermissionsResult matches.
     */
    public final void requestStoragePermission() {
        androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 23 with at least one result counts, and only the first grant is checked; a
        // denial does nothing.
        if (requestCode == 23 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    final Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 2000);
                } catch (Exception ex) {
                    Toast.makeText(this, getResources().getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            StoragePaths.pickerActive = true;
            switch (requestCode) {
                // image picked from the gallery, hand it to the cropper
                case 2000:
                    if (data != null && data.getDataString() != null) {
                        // The picked content URI is turned into a file path before being passed to
                        // the cropper as the "uri" extra.
                        Uri pathUri = Uri.parse(data.getDataString());
                        imagePath = Utils.getRealPathFromUri(pathUri, this);
                        Intent imageCropperIntent = new Intent(this, ImageCropperActivity.class);
                        imageCropperIntent.putExtra("uri", imagePath);
                        startActivityForResult(imageCropperIntent, 1);
                    }
                    break;
                // cropped image returned by the cropper
                case 1:
                    if (data != null) {
                        // The cropper's "bitmap" extra is a URI string: it is resolved to a file
                        // for decoding, while imagePath keeps the raw extra string for the later
                        // upload.
                        String path = data.getExtras().getString("bitmap");
                        File file = new File(Utils.getRealPathFromUri(Uri.parse(path), this));
                        imagePath = data.getExtras().getString("bitmap");
                        Bitmap original = BitmapFactory.decodeStream(new FileInputStream(file));
                        profileImage.setImageBitmap(Utils.toCircleBitmap(original));
                        // Marks the picture for upload on the next save and puts the button in
                        // save mode.
                        imageChanged = true;
                        submitButton.setText(getResources().getString(R.string.save));
                    }
                    break;
            }
        } catch (Exception ex) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The button's label, not a flag, decides the action: "save" validates the name and
        // uploads, while any other label validates and navigates.
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (submitButton.getText().toString().equals(getResources().getString(R.string.save))) {
                    if (isBlank(nameEdit.getText().toString())) {
                        showValidationError(nameEdit, getResources().getString(R.string.name_cannot_b_empty));
                    } else
                    if (!imageChanged) {
                        // A new task is made only when none exists or the last one finished, since
                        // an AsyncTask runs once; skipping execution while RUNNING keeps a second
                        // tap from starting another update.
                        if (profileUpdateTask == null || profileUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                            profileUpdateTask = new ProfileUpdateTask(this);
                        }
                        if (profileUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
                            profileUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        // The picture upload goes first; its onPostExecute starts
                        // ProfileUpdateTask itself if name or designation changed.
                        imageUploadTask = new ImageUploadTask(this);
                        imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Cleared right away so a later save without a new crop does not upload
                        // the same picture again.
                        imageChanged = false;
                    }
                } else {
                    if (isBlank(nameEdit.getText().toString())) {
                        showValidationError(nameEdit, getResources().getString(R.string.name_cannot_b_empty));
                    } else {
                        gotoNextScreen();
                    }
                }
                break;

            case R.id.back_section:
                finish();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The session callback is set up and the resume preferences are processed before the
        // finish receiver is registered and super.onResume runs.
        Utils.initSessionCallback();
        pauseResumePrefs25 = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs25);
        registerLockReceiver();
        super.onResume();
    }

    /**
     * This asynctask is used to get user information from server and fill in fields
     */
    public class UserInfoTask extends AsyncTask {
        /**
         * The constructor builds networkHelper, but doInBackground sends through a fresh local
         * client built from context.
         */
        public Context context;
        public ApiClient networkHelper;

        public UserInfoTask(Context context) {
            this.context = context;
            networkHelper = new ApiClient(UserDetailsActivity.this);
        }

        @Override
        public String doInBackground(Object[] params) {
            String response = null;
            try {
                if (Utils.isSeamlessDataAllowed(getApplicationContext())) {
                    String deviceId = SessionState.getInstance().getDeviceId(UserDetailsActivity.this);
                    DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "getMyInfo");
                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("uid", DbManager.getInstance().getUserId(deviceId));
                    jsonObject.put("data", dataJsonObject);

                    ApiClient networkHelper = new ApiClient(context);
                    response = networkHelper.sendRequest(jsonObject.toString(), "UserAccount.aspx", 9066);
                }
                // A null reply or the sentinels "timedout", "wrongsettings" and "offline" (any
                // case) all become null, so onPostExecute only hides the progress animation.
                if (response != null && (!response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline"))) {
                    return response;
                }
            } catch (Exception ex) {
                Utils.logException(ex, "GetUserInfoTask:onpost", "UserdetailsActivity");
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            if (progressGif != null) {
                progressGif.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            // "activitydestroyed" is passed through by doInBackground and skipped here without
            // parsing.
            if (result != null && !result.equalsIgnoreCase("activitydestroyed")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("resp")) {
                        String res = jsonObject.optString("resp");
                        // Error codes: "0" is a server exception and "1" an invalid request; "2"
                        // means the user was not found and the message ends with the configured
                        // support email, or the default id when that email is empty.
                        if (res.equalsIgnoreCase("0"))
                            NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                        else if (res.equalsIgnoreCase("1"))
                            NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_request), 1, 0, false, "");
                        else if (res.equalsIgnoreCase("2")) {
                            String supportEmail = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                            String msg = context.getResources().getString(R.string.user_not_found);
                            if (!supportEmail.isEmpty() && !supportEmail.equals("")) {
                                msg = msg + supportEmail;
                            } else {
                                msg = msg + context.getResources().getString(R.string.default_support_id);
                            }
                            NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), msg, 1, 0, false, "");
                        }
                    } else if (jsonObject.has("user_info")) {
                        // Each server field is copied into the shared session record, and the
                        // whole record is written with insertMetaData; optString returns "" for
                        // missing keys, so absent fields blank the stored values.
                        JSONObject userObject = jsonObject.optJSONObject("user_info");
                        SessionState.getInstance().getMeta().getUserVO().setUserId(userObject.optString("uid"));
                        SessionState.getInstance().getMeta().getUserVO().setName(userObject.optString("user_name"));
                        SessionState.getInstance().getMeta().getUserVO().setEmailID(userObject.optString("user_email"));
                        SessionState.getInstance().getMeta().getUserVO().setUser_group(userObject.optString("user_group"));
                        SessionState.getInstance().getMeta().getUserVO().setDesignation(userObject.optString("user_desig"));
                        SessionState.getInstance().getMeta().getUserVO().setUser_profile_image(userObject.optString("user_profile_image"));
                        Utils.preloadImage(UserDetailsActivity.this, userObject.optString("user_profile_image"));
                        SessionState.getInstance().getMeta().getUserVO().setUser_curr_country(userObject.optString("user_curr_country"));
                        SessionState.getInstance().getMeta().getUserVO().setUser_curr_city(userObject.optString("user_curr_city"));
                        SessionState.getInstance().getMeta().getUserVO().setUser_about(userObject.optString("user_about"));
                        SessionState.getInstance().getMeta().getUserVO().setReadOnly(userObject.optString("readonly"));

                        DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());

                        nameEdit.setText(SessionState.getInstance().getMeta().getUserVO().getName());
                        nameTextView.setText(SessionState.getInstance().getMeta().getUserVO().getName());
                        emailText.setText(SessionState.getInstance().getMeta().getUserVO().getEmailID());
                        designationText.setText(SessionState.getInstance().getMeta().getUserVO().getDesignation());
                        aboutEdit.setText(SessionState.getInstance().getMeta().getUserVO().getUser_about());

                        // With readonly "1" the profile is locked: key listeners are removed, the
                        // editable name is hidden behind its TextView, and the touch listener that
                        // opens the picker is removed.
                        if (SessionState.getInstance().getMeta().getUserVO().getReadOnly().equals("1")) {
                            emailText.setKeyListener(null);
                            designationText.setKeyListener(null);
                            nameEdit.setKeyListener(null);
                            nameTextView.setKeyListener(null);
                            nameEdit.setVisibility(View.INVISIBLE);
                            nameTextView.setVisibility(View.VISIBLE);
                            nameTextView.setContentDescription(SessionState.getInstance().getMeta().getUserVO().getName() + ", you can not change your name");
                            profileImage.setOnTouchListener(null);
                            nameEdit.setFocusable(false);
                            designationText.setFocusable(false);
                        } else {
                            nameEdit.setVisibility(View.VISIBLE);
                            nameTextView.setVisibility(View.GONE);
                        }

                        if (!SessionState.getInstance().getMeta().getUserVO().
                                getUser_profile_image().equals("") && !SessionState.getInstance().
                                getMeta().getUserVO().getUser_profile_image().equalsIgnoreCase("NA")) {
                            // The server URL wins; only when it is empty or "NA" is the locally
                            // stored picture decoded and shown as a circle.
                            com.bumptech.glide.Glide.with(UserDetailsActivity.this)
                                    .load(SessionState.getInstance().getMeta().getUserVO().getUser_profile_image())
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(R.drawable.default_profile_new)
                                    .into(profileImage);
                        } else {
                            if (!findCachedProfileImage().equals("")) {
                                Bitmap bitmap = BitmapFactory.decodeFile(findCachedProfileImage());
                                profileImage.setImageBitmap(Utils.toCircleBitmap(bitmap));
                            }
                        }
                        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The setText calls above fire the watchers, which switch the button to
                        // "save"; resetting it here keeps freshly loaded data from counting as an
                        // edit, though hasChanges stays true.
                        if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                            submitButton.setText(getResources().getString(R.string.skip));
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "GetUserInfoTask:backgoround", "UserdetailsActivity");
                }
            }
            if (progressGif != null) {
                progressGif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This task is used to upload user profile image on server
     */
    public class ImageUploadTask extends AsyncTask {
        /**
         * Modal spinner shown for the upload; onPostExecute dismisses it.
         */
        public ProgressDialog progressDialog;
        public Context context;
        public ApiClient networkHelper;

        public ImageUploadTask(Context context) {
            this.context = context;
            networkHelper = new ApiClient(UserDetailsActivity.this);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String jsonResponse = null;
            if (Utils.isSeamlessDataAllowed(context)) {
                try {
                    File file = new File(imagePath);
                    Utils.logMessage("e", "User Details:", imagePath);
                    String fileType;
                    if (file.exists()) {

                        fileType = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
                        jsonResponse = Utils.uploadFileToServer(Utils.getBaseUrl(context) + "UserProfileImgUpload.aspx", UserDetailsActivity.this, file, fileType, "Audio", null);
                    } else {
                        NotificationHandler.routeNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info),
                                getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
                    }
                } catch (Exception ex) {
                    Utils.logException(ex, "UploadImageTask", "UserDetailsActivity");
                }
            } else {
                jsonResponse = "offline";
            }
            return jsonResponse;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled by back or an outside touch, so the screen stays
            // blocked until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            if (result != null) {
                // "offline" is not JSON, so after this message the parse below throws and is
                // logged; the dialog is dismissed just before the parse.
                if (result.equals("offline")) {
                    NotificationHandler.routeNotification(context, getResources().getString(R.string.you_are_offline),
                            getResources().getString(R.string.profile_offline_error), 1, 0, false, "");
                    if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                        submitButton.setText(getResources().getString(R.string.skip));
                    }
                }
                if (!result.equalsIgnoreCase("activitydestroyed")) {
                    try {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(result);
                        UserRegistrationDetailsVO userRegistrationDetailsVO = SessionState.getInstance().getMeta().getUserVO();
                        // A "resp" reply navigates on before showing its code's message: "0"
                        // server exception, "2" cannot be updated, "3" invalid user.
                        if (jsonObject.has("resp")) {
                            gotoNextScreen();
                            String res = (String) jsonObject.optString("resp");
                            if (res.equalsIgnoreCase("0"))
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                            else if (res.equalsIgnoreCase("2"))
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_cannot_be_updated), 1, 0, false, "");
                            else if (res.equalsIgnoreCase("3"))
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_user), 1, 0, false, "");
                        } else {
                            // On success, listeners are told through "profileImageUpdate", the new
                            // URL (when sent) is stored in the session record and persisted, and
                            // profileImageUpdated stops ProfileUpdateTask from repeating the
                            // success message.
                            if (jsonObject.has("success")) {
                                Utils.sendLocalBroadcast("profileImageUpdate", context, null);
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_update_successfull),
                                        1, 0, false, "");

                                profileImageUpdated = true;
                                if (jsonObject.has("profile_image_url")) {
                                    String image_url = jsonObject.getString("profile_image_url");
                                    userRegistrationDetailsVO.setUser_profile_image(image_url);
                                    Utils.preloadImage(UserDetailsActivity.this, image_url);
                                    DbManager.getInstance().updateMetaData(SessionState.getInstance().getMeta());
                                }
                            }
                        }
                        // True when the name or designation on screen differs from the session
                        // record; for example, field "Ana B" against stored "Ana" gives true and
                        // starts ProfileUpdateTask, while equal values navigate on. The about text
                        // is not compared.
                        hasChanges = nameEdit.getText().toString().equals(userRegistrationDetailsVO.getName()) &&
                                designationText.getText().toString().equals(userRegistrationDetailsVO.getDesignation()) ? false : true;
                        if (hasChanges) {
                            profileUpdateTask = new ProfileUpdateTask(context);
                            profileUpdateTask.execute();
                        } else {
                            gotoNextScreen();
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "UploadImageTask", "UserDetailActivity");
                    }
                }
            }
            // The dialog is dismissed here as well, which covers a null result that skipped the
            // block above; progressGif is bound in initViews.
            if (progressGif != null) {
                progressGif.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        }
    }


    /**
     * This asynctask is used to upload name, designation and about them for user account
     */
    public class ProfileUpdateTask extends AsyncTask {
        /**
         * As in the other tasks, doInBackground sends through a fresh local client, not this
         * field.
         */
        public Context context;
        public ApiClient networkHelper;

        public ProfileUpdateTask(Context context) {
            this.context = context;
            networkHelper = new ApiClient(UserDetailsActivity.this);
        }

        @Override
        public Object doInBackground(Object[] params) {
            if (Utils.isSeamlessDataAllowed(context)) {
                try {
                    String deviceId = SessionState.getInstance().getDeviceId(UserDetailsActivity.this);
                    String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "updateMyInfo");
                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("uid", DbManager.getInstance().getUserId(deviceId));
                    dataJsonObject.put("channel_id", channelId);
                    try {
                        dataJsonObject.put("user_name", nameEdit.getText().toString().trim());
                        dataJsonObject.put("user_desig", designationText.getText().toString().trim());
                        dataJsonObject.put("user_about", aboutEdit.getText().toString().trim());
                    } catch (JSONException ex) {
                    }
                    dataJsonObject.put("user_curr_country", SessionState.getInstance().getMeta().getUserVO().getUser_curr_country());
                    dataJsonObject.put("user_curr_city", SessionState.getInstance().getMeta().getUserVO().getUser_curr_city());
                    jsonObject.put("data", dataJsonObject);
                    ApiClient networkHelper = new ApiClient(context);
                    String jsonResponse = networkHelper.sendRequest(jsonObject.toString(), "UserAccount.aspx", 9066);
                    if (jsonResponse != null) {
                        return jsonResponse;
                    }
                } catch (Exception ex) {
                    Utils.logException(ex, "ProfileUpload:doInBackground", "USerDetailsActivity");
                }
            } else {
                // Without seamless data, a no-connectivity notice is routed from the background
                // thread and null is returned, which puts the button back in skip mode.
                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            if (progressGif != null) {
                progressGif.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            if (result != null) {
                try {
                    // The sentinel strings are checked before the reply is parsed. Other text that
                    // is not JSON throws when parsed and is only logged, so no message is shown.
                    gotoNextScreen();
                    // gotoNextScreen has already run above, so these notices are routed after
                    // navigation has started.
                    if (result.equalsIgnoreCase("offline")) {
                        NotificationHandler.routeNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                    } else if (result.equalsIgnoreCase("timedout")) {
                        NotificationHandler.routeNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("resp")) {
                            String res = jsonObject.optString("resp");
                            if (res.equalsIgnoreCase("0"))
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                            else if (res.equalsIgnoreCase("2"))
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_cannot_be_updated), 1, 0, false, "");
                            else if (res.equalsIgnoreCase("3"))
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_user), 1, 0, false, "");
                        } else if (jsonObject.has("success")) {
                            Utils.sendLocalBroadcast("profileImageUpdate", context, null);
                            // Skipped after a picture upload, which already showed the success
                            // message.
                            if (!profileImageUpdated) {
                                NotificationHandler.routeNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_update_successfull), 1, 0, false, "");
                            }
                            // The session record takes the untrimmed field text, though trimmed
                            // text was sent, and is then persisted with updateMetaData.
                            SessionState.getInstance().getMeta().getUserVO().setName(nameEdit.getText().toString());
                            SessionState.getInstance().getMeta().getUserVO().setDesignation(designationText.getText().toString());
                            SessionState.getInstance().getMeta().getUserVO().setUser_about(aboutEdit.getText().toString());
                            DbManager.getInstance().updateMetaData(SessionState.getInstance().getMeta());
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            } else {
                // A null result (no data, a null reply or an exception) leaves the user on the
                // screen in skip mode, without navigating.
                if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                    submitButton.setText(getResources().getString(R.string.skip));
                }
            }
            if (progressGif != null) {
                progressGif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes this activity when the app-wide close broadcast arrives; a null action throws and is
     * ignored.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception ex) {
            }
        }
    }
}
