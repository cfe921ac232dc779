/*
 * Shows a configurable in-app dialog whose text, buttons and actions are all chosen by the integer
 * "type" extra, while the "title", "description", "cid" and "id" extras supply the text, a content
 * lookup and an error code. onCreate reads the extras, sizes the bars to the screen height, and
 * sets labels and visibility for the one-, two- or three-button rows. It then attaches click
 * handlers that, again switched on dialogType, open other screens, send local broadcasts or pause,
 * resume or clear a download through DbManager and FileDownloader. onDestroy sends more broadcasts
 * for some types, and a FinishAllReceiver registered in onResume closes the dialog on the app-wide
 * close broadcast.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import com.liulishuo.filedownloader.FileDownloader;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;

import java.io.File;

public class DialogThemeActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public static final String TAG = "DialogThemeActivity";
    public DataVO currentContent;
    public RelativeLayout okButtonLayout;
    public LinearLayout twoButtonLayout, threeButtonLayout;
    public RelativeLayout noSection, yesButtonSection;
    /**
     * dialogType stays -1 only when the intent has no extras, which sends it to the final else
     * branch. When extras exist but lack "type" or "id", Bundle.getInt returns 0 for that key.
     */
    public int dialogType = -1, errorCode;
    /**
     * When extras exist this is never null, because a missing "cid" becomes "". It is the key for
     * the download task id and path lookups in onClick.
     */
    public String contentId;
    public Button startNewContentButton, submitButton, cancelButton;
    public Typeface typeface;
    public RelativeLayout commentsLayout, topBar, closeSection;
    public int displayHeight;
    public ApiClient activityHelper;
    /**
     * Filled only for types 284 and 286 from the session's upgrade info, then parsed into the
     * ACTION_VIEW intent the yes section starts.
     */
    public String upgradeLink = "";
    /**
     * Set false by the yes section and true by the no section and the close section.
     * handleDeleteContent reads it to choose between the delete and no-delete broadcasts,
     * including when onDestroy runs for type 177.
     */
    public boolean dismissedByUser = false;
    /**
     * Assigned inside the handleAppResume call in onResume, so it stays null for type 20, which
     * skips that call.
     */
    public SharedPreferences resumePrefs;
    /**
     * Created in onCreate, registered on every onResume and unregistered in onDestroy. It shares
     * its name with finish(), but Java keeps fields and methods apart.
     */
    public FinishAllReceiver finish;

    /**
     * Registers the receiver that closes this dialog when the app is shut down.
     */
    private void registerLockReceiver() {
        try {

            // The action must match the string broadcast by the OK, no and close handlers below,
            // or those broadcasts would not close this dialog.
            IntentFilter screenOnOffFilter = new IntentFilter();
            screenOnOffFilter.setPriority(1);
            screenOnOffFilter.addAction("finish_all_activities_close_app");
            // Any exception during registration is swallowed, so the dialog still opens but will
            // not react to the close-app broadcast.
            Utils.registerLocalReceiver(this, screenOnOffFilter, finish);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String formattedDescription;
        try {
            // Called before super so a touch outside never dismisses the dialog. Together with the
            // empty onBackPressed, this leaves the buttons and the close broadcast as the only
            // ways out.
            setFinishOnTouchOutside(false);
            super.onCreate(savedInstanceState);
            activityHelper = new ApiClient(this);
            // Must exist before onResume registers it. onResume always follows onCreate, so the
            // receiver is set unless an exception stops onCreate before this step.
            finish = new FinishAllReceiver();
            String title = "", description = "";
            SessionState.getInstance().getMeta().getApplicationVO();
            getResources().getBoolean(R.bool.isTablet);
            // With no extras, title and description stay "" and contentId stays null.
            if (getIntent().getExtras() != null) {
                title = getIntent().getExtras().getString("title");
                description = getIntent().getExtras().getString("description");
                contentId = getIntent().getExtras().getString("cid");
                // A missing cid skips the database lookup, leaving currentContent null unless a
                // type below looks it up again with Utils.findDataByCid.
                if (contentId == null) {
                    contentId = "";
                } else {
                    currentContent = DbManager.getInstance().getDataByCid(contentId);
                }
                dialogType = getIntent().getExtras().getInt("type");
                errorCode = getIntent().getExtras().getInt("id");
                Utils.logMessage("e", "Description:", description);
            }
            typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
            // For types 10, 12, 13, 22, 23 and a numeric type 14 this converted string is used as
            // a content id, not as display text.
            formattedDescription = Utils.getJsonStringFromUTF8(description);
            setContentView(R.layout.dialog);
            Button yes = (Button) findViewById(R.id.yes);
            Button no = (Button) findViewById(R.id.no);
            Button ok = (Button) findViewById(R.id.ok);
            startNewContentButton = (Button) findViewById(R.id.startNewContent);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);
            startNewContentButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // Taps on the non-clickable buttons pass to their parent sections, whose listeners
            // below do the work.
            yes.setClickable(false);
            no.setClickable(false);
            ok.setClickable(false);

            TextView commentsTxtView = null, des = null;

            TextView messageText = (TextView) findViewById(R.id.title);
            des = (TextView) findViewById(R.id.description);
            // commentsTxtView is the same view as des, so the typeface set through it applies to
            // the description.
            commentsTxtView = des;
            commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
            topBar = (RelativeLayout) findViewById(R.id.topBar);
            closeSection = (RelativeLayout) findViewById(R.id.closeSection);
            noSection = (RelativeLayout) findViewById(R.id.noSection);
            yesButtonSection = (RelativeLayout) findViewById(R.id.yesButtonSection);
            okButtonLayout = (RelativeLayout) findViewById(R.id.okbtnlayout);
            twoButtonLayout = (LinearLayout) findViewById(R.id.twobtnlayout);
            threeButtonLayout = (LinearLayout) findViewById(R.id.threeBtnlayout);

            // Phones always get the 8% landscape sizing whatever their orientation, and tablets
            // pick by their current orientation. An undefined orientation keeps the XML sizes. For
            // a 1280-pixel display height the bars become 102 px in landscape (1280 × 0.08 =
            // 102.4, truncated) or 51 px in portrait.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                applyLandscapeLayout();
            } else {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    applyPortraitLayout();
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    applyLandscapeLayout();
                }
            }

            messageText.setText(title);
            commentsTxtView.setTypeface(typeface);
            TextView messageView = (TextView) findViewById(R.id.message);
            messageView.setTypeface(typeface);
            yes.setTypeface(typeface);
            no.setTypeface(typeface);
            ok.setTypeface(typeface);
            messageText.setTypeface(typeface);

            // The same pressed-state drawable gives the four tap targets visual feedback, because
            // the buttons inside them do not take the touch.
            okButtonLayout.setBackgroundResource(R.drawable.button_pressed);
            yesButtonSection.setBackgroundResource(R.drawable.button_pressed);
            noSection.setBackgroundResource(R.drawable.button_pressed);
            closeSection.setBackgroundResource(R.drawable.button_pressed);

            // Close taps go to the switch in onClick(View) under R.id.closeSection.
            closeSection.setOnClickListener(this);
            // This listener is replaced when the shared yesButtonSection listener is set after the
            // chain. For this type that listener also ends in finish(), because -1000 is not 286.
            if (dialogType == -1000) {
                yes.setText(getResources().getString(R.string.recommok));
                des.setText(formattedDescription);
                messageText.setText(title);

                noSection.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                yesButtonSection.setLayoutParams(params);
                yesButtonSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else if (dialogType == 284 || dialogType == 286) {
                // The upgrade message replaces the description. Type 284 offers "no thanks", while
                // 286 offers exiting the app, and its yes tap does not close the dialog.
                upgradeLink = SessionState.getInstance().getUpgrade().getUpgrade_link();
                SessionState.getInstance().getUpgrade().getUpgrade_version();
                des.setText(Utils.getJsonStringFromUTF8(SessionState.getInstance().getUpgrade().getUpgrade_message()));
                yes.setText(getResources().getString(R.string.Install));
                if (dialogType == 284)
                    no.setText(getResources().getString(R.string.no_thanks));
                else
                    no.setText(getResources().getString(R.string.exit_app));
            } else if (dialogType == 5) {
                yes.setText(getResources().getString(R.string.yes));
                no.setText(getResources().getString(R.string.no_thanks));
                des.setText(formattedDescription);
            } else if (dialogType == 25) {
                yes.setText(getResources().getString(R.string.gotosettings));
                no.setText(getResources().getString(R.string.ignore));
                des.setText(formattedDescription);
            } else if (dialogType == 179) {
                yes.setText(getResources().getString(R.string.gotosettings));
                no.setText(getResources().getString(R.string.ignore));
                des.setText(formattedDescription);
            } else if (dialogType == 180) {
                yes.setText(getResources().getString(R.string.recommok));
                no.setText(getResources().getString(R.string.review_devices));
                des.setText(formattedDescription);
            } else if (dialogType == 6) {
                yes.setText(getResources().getString(R.string.subscribe));
                no.setText(getResources().getString(R.string.no_thanks));
                des.setText(formattedDescription);
            } else if (dialogType == 1 || dialogType == 11 || dialogType == 17 || dialogType == 175
                    || dialogType == 9006 || dialogType == 285 || dialogType == 282 || dialogType == 9
                    || dialogType == 19 || dialogType == 20 || dialogType == 26 || dialogType == 178
                    || dialogType == 18) {
                // Message-only dialogs show a single OK button
                if ((dialogType == 11 || dialogType == 1 || dialogType == 20) && title.equals(getResources().getString(R.string.systemmessage))) {
                    // Only types 1, 11 and 20 swap a title equal to the system-message string for
                    // the info title. Other titles are shown unchanged.
                    messageText.setText(getResources().getString(R.string.msgbox_title_Info));
                }
                okButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                des.setText(formattedDescription);
            } else if (dialogType == 27) {
                // The no button here becomes "show answers", which opens QuizPagesActivity through
                // launchNextScreen(false).
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.VISIBLE);
                threeButtonLayout.setVisibility(View.GONE);
                yes.setText(R.string.ok);
                no.setText(R.string.show_answers);
                des.setText(formattedDescription);
            } else if (dialogType == 14) {
                // The parse is a guard: a non-numeric description such as "Reminder" throws and
                // lands in the catch, which shows the text as is. A numeric one such as "42" is
                // looked up as content. Any exception on that path also reaches the catch.
                try {
                    Integer.parseInt(formattedDescription);
                    currentContent = Utils.findDataByCid(formattedDescription, true);
                    String contentTitle = Utils.getJsonStringFromUTF8(currentContent.getTitle());
                    if (currentContent != null) {
                        String decs = getResources().getString(R.string.remindermessage);
                        decs = decs + " " + contentTitle + " " + getResources().getString(R.string.author) + ":" + currentContent.getSpeaker();
                        des.setText(decs);
                        // The activity is added to the session's items list on both the lookup
                        // path and the fallback path.
                        SessionState.getInstance().getItems().add(this);
                    }
                } catch (Exception e) {
                    des.setText(formattedDescription);
                    SessionState.getInstance().getItems().add(this);
                }

            } else if (dialogType == 118) {
                yes.setText(getResources().getString(R.string.recommok));
                des.setText(formattedDescription);
                messageText.setText(title);

                noSection.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                yesButtonSection.setLayoutParams(params);
                // Setting a listener makes the yes button clickable again, so a tap on the button
                // itself runs this handler and does not reach yesButtonSection.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("hfkh", "hjfkhgf");
                    }
                });
            } else if (dialogType == 10) {
                // For this type the description is a content id. When it resolves, the message
                // view shows the open-content prompt and des shows the content title.
                currentContent = Utils.findDataByCid(formattedDescription, true);
                if (currentContent != null) {
                    StringBuilder title1 = new StringBuilder();

                    String typeConverted = getResources().getString(R.string.open_content);
                    if (title1.toString().length() > 0) {
                        String showContent = title1.toString() + " " + getResources().getString(R.string.recommends_you) + " "
                                + "\"" + currentContent.getTitle() + "\"" + " \n" + typeConverted;
                        messageView.setText(Utils.getJsonStringFromUTF8(showContent));
                        des.setVisibility(View.GONE);
                    } else {
                        messageView.setText(typeConverted);
                        des.setText(Utils.getJsonStringFromUTF8(currentContent.getTitle()));
                        des.setVisibility(View.VISIBLE);
                    }
                    messageView.setVisibility(View.VISIBLE);
                }
                // Added to the session history whether or not the content was found.
                SessionState.getInstance().getHistory().add(this);
            } else if (dialogType == 16) {
                // On yes, type 16 reaches SettingsActivity only while the session's checked flag
                // is set. Otherwise launchNextScreen falls through to ListActivity.
                yes.setText(getResources().getString(R.string.edit));
                des.setText(formattedDescription);
            } else if (dialogType == 15) {
                okButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                des.setText(formattedDescription);
            } else if (dialogType == 12 || dialogType == 22) {
                // Types 22 and 23 switch to the OK-only row, while 12 and 13 keep the two-button
                // row whose yes section opens the content. All four fill des, passed as the
                // message argument, through showDownloadStatus.
                if (dialogType == 22) {
                    okButtonLayout.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }
                showDownloadStatus(formattedDescription, title, des, messageView, dialogType);

            } else if (dialogType == 13 || dialogType == 23) {
                if (dialogType == 23) {
                    okButtonLayout.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }
                showDownloadStatus(formattedDescription, title, des, messageView, dialogType);
            } else if (dialogType == 181) {
                // Types 181 and 182 use the three-button row. Its first button pauses (181) or
                // resumes (182) the download, the second deletes it, and the cancel button is
                // hidden.
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startNewContentButton.setText(getResources().getString(R.string.pause));
                submitButton.setText(getResources().getString(R.string.delete));
                cancelButton.setVisibility(View.GONE);
                des.setText(formattedDescription);
            } else if (dialogType == 182) {
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startNewContentButton.setText(getResources().getString(R.string.resume));
                submitButton.setText(getResources().getString(R.string.delete));
                cancelButton.setVisibility(View.GONE);
                des.setText(formattedDescription);
            } else if (dialogType == 177) {
                yes.setText(getResources().getString(R.string.yes));
                no.setText(getResources().getString(R.string.no));
                des.setText(formattedDescription);
            } else {
                des.setText(formattedDescription);

            }
        } catch (Exception e) {
            Utils.logException(e, "onCreate", TAG);
            return;
        }
        try {
            // finish() only schedules destruction, so the broadcasts below still go out. Types 18
            // and 20 close the whole app, and 26 asks for the login screen.
            okButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    if (dialogType == 20) {
                        Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
                    } else if (dialogType == 26) {
                        Utils.sendLocalBroadcast("switch_login_activity", DialogThemeActivity.this, null);
                    } else if (dialogType == 18) {
                        Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
                    }
                }
            });

            // dismissedByUser is cleared first so that, for type 177, onDestroy broadcasts the
            // delete.
            yesButtonSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissedByUser = false;
                    // For these types currentContent is usually set, so launchNextScreen passes
                    // its cid as "activitytolaunch" and ignores the settings flag.
                    if (dialogType == 10 || dialogType == 12
                            || dialogType == 13 || dialogType == 14) {
                        launchNextScreen(false);
                    } else if (dialogType == 284) {
                        // Types 284 and 286 both open the upgrade link in an external viewer and
                        // log it with code 284.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeLink));
                        startActivity(i);
                        Utils.logCrashToFile(284, "URL " + upgradeLink, SessionState.getInstance().getDeviceId(DialogThemeActivity.this), DialogThemeActivity.this, null);
                    } else if (dialogType == 286) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeLink));
                        startActivity(i);
                        Utils.logCrashToFile(284, "URL " + upgradeLink, SessionState.getInstance().getDeviceId(DialogThemeActivity.this), DialogThemeActivity.this, null);
                    } else if (dialogType == 16) {
                        // Types 16, 25 and 179 open settings only while no sync is running. The
                        // dialog closes either way.
                        if (!SessionState.getInstance().isSyncing())
                            launchNextScreen(true);
                    } else if (dialogType == 25) {
                        if (!SessionState.getInstance().isSyncing())
                            launchNextScreen(true);
                    } else if (dialogType == 179) {
                        if (!SessionState.getInstance().isSyncing())
                            launchNextScreen(true);
                    } else if (dialogType == 180) {
                        finish();
                    } else if (dialogType == 6 || dialogType == 9008) {
                        // do nothing
                    } else if (dialogType == 21) {
                        Bundle data = new Bundle();
                        data.putString("channame", formattedDescription);
                        Utils.sendLocalBroadcast("action_invalid_channel", DialogThemeActivity.this, data);
                    } else if (dialogType == 5) {
                        // Type 5 copies the internal files "dhq" folder to the external storage
                        // "dhq" folder, skipping the copy when both resolve to the same path. If
                        // the external folder is missing, it posts a type 9006 notification, which
                        // this activity shows as an OK-only message.
                        File sdcardDir = getFilesDir();
                        File AppFolder = new File(sdcardDir, "/dhq");
                        File phoneMemoryAppFolder = new File(StoragePaths.externalStorageDir + "/dhq");
                        if (phoneMemoryAppFolder.exists()) {
                            try {
                                if (!AppFolder.getAbsolutePath().equalsIgnoreCase(phoneMemoryAppFolder.getAbsolutePath())) {
                                    Utils.copyFileOrDirectory(AppFolder, phoneMemoryAppFolder);
                                }
                            } catch (Exception e) {
                                Utils.logException(e, "", "");
                            }

                        } else {
                            NotificationHandler.routeNotification(DialogThemeActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.sdcard_removed), 9006, 0, false, "");
                        }
                    }
                    // The mandatory upgrade dialog stays open
                    if (dialogType != 286) {
                        finish();
                    }
                }
            });
            // dismissedByUser is set first so a later handleDeleteContent sends the no-delete
            // broadcast. For type 180, launchNextScreen opens the support page and finishes the
            // dialog itself.
            noSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissedByUser = true;
                    if (dialogType == 180) {
                        launchNextScreen(true);
                    } else if (dialogType == 27) {
                        launchNextScreen(false);
                        finish();
                    } else if (dialogType == 286) {
                        Utils.sendLocalBroadcast("finish_all_activities_close_app", DialogThemeActivity.this, null);
                        finish();
                    } else {
                        // For type 10 only, declining also broadcasts a view refresh.
                        if (dialogType == 10)
                            Utils.sendLocalBroadcast("refresh_view", DialogThemeActivity.this, null);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Utils.logException(e, "onCreate", TAG);
        }
    }

    /**
     * Sets the top bar height, close section width, OK row height and two-button row height to 8%
     * of the display height, e.g. 720 px gives 57 px (57.6 truncated). The three-button row is not
     * resized. Failures are only logged.
     */
    private void applyLandscapeLayout() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            displayHeight = display.getHeight();
            ViewGroup.LayoutParams layoutParams = topBar.getLayoutParams();
            layoutParams.height = (int) ((double) displayHeight * .08);
            layoutParams = closeSection.getLayoutParams();
            layoutParams.width = (int) ((double) displayHeight * .08);
            layoutParams = okButtonLayout.getLayoutParams();
            layoutParams.height = (int) ((double) displayHeight * .08);
            layoutParams = twoButtonLayout.getLayoutParams();
            layoutParams.height = (int) ((double) displayHeight * .08);
        } catch (Exception e) {
            Utils.logException(e, "makeUIChanges", TAG);
        }
    }

    /**
     * Same targets as the landscape sizing at 4% of display height, e.g. 1920 px gives 76 px (76.8
     * truncated). Called from onCreate for portrait tablets and on every change to portrait.
     */
    public final void applyPortraitLayout() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            displayHeight = display.getHeight();
            ViewGroup.LayoutParams layoutParams = topBar.getLayoutParams();
            layoutParams.height = (int) ((double) displayHeight * .04);
            layoutParams = closeSection.getLayoutParams();
            layoutParams.width = (int) ((double) displayHeight * .04);
            layoutParams = okButtonLayout.getLayoutParams();
            layoutParams.height = (int) ((double) displayHeight * .04);
            layoutParams = twoButtonLayout.getLayoutParams();
            layoutParams.height = (int) ((double) displayHeight * .04);
        } catch (Exception e) {
            Utils.logException(e, "makePotraitUIChanges", TAG);
        }
    }

    /**
     * The description is a content id looked up with Utils.findDataByCid; an id not found leaves
     * the message unset. Title text containing "Complete" selects the success message, otherwise
     * errorCode picks which failure message is shown.
     */
    public final void showDownloadStatus(String description, String title, TextView message, TextView failedTextView, int dialogType) {

        String titleStr, desc;
        currentContent = Utils.findDataByCid(description, true);
        if (currentContent != null) {
            titleStr = Utils.getJsonStringFromUTF8(currentContent.getTitle());
            String type = "";
            // The type label matches "v", "audio" or "pdf" case-insensitively. Any other type
            // leaves the label empty, so the sentence reads with a blank where the media kind
            // would be.
            if (currentContent.getType().equalsIgnoreCase("v")) type = getResources().getString(R.string.video);
            else if (currentContent.getType().equalsIgnoreCase("audio")) type = getResources().getString(R.string.audio);
            else if (currentContent.getType().equalsIgnoreCase("pdf")) type = getResources().getString(R.string.pdf);


            // The match is case-sensitive, so a title holding "complete" in lower case falls
            // through to the error branches.
            if (title.contains("Complete")) {
                desc = getResources().getString(R.string.successfull_download) + " " + type
                        + ".\n"
                        + getResources().getString(R.string.title) + ":"
                        + titleStr + "\n " + getResources().getString(R.string.author) + ":" + currentContent.getSpeaker();
                message.setText(desc);

            } else if (errorCode == 9008 || errorCode == 265) {
                String text;
                if (errorCode == 9008) {
                    text = getResources().getString(R.string.sdcardabsent_lowcache);
                } else {
                    text = getResources().getString(R.string.nospace_sdcard);
                }
                message.setText(text);

            } else if (errorCode == 9006) {
                String text;
                text = titleStr + "\n" + getResources().getString(R.string.sdcardabsent);
                message.setText(text);
            } else {
                desc = getResources().getString(R.string.download_error) + " " + type
                        + ".\n"
                        + getResources().getString(R.string.title) + ": "
                        + titleStr;
                message.setText(desc);
            }
        }
        // Added to the session favorites list even when the content id did not resolve.
        SessionState.getInstance().getFavorites().add(this);

    }

    /**
     * Leaving the body empty without calling super means the back key never closes the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // These actions run however the dialog closes, including through the close-app broadcast.
        // Type 9 also stops the BackGroundContentReciever service before asking the grid screen to
        // finish.
        if (dialogType == 9) {
            Intent recensionIntent = new Intent(this, BackGroundContentReciever.class);
            stopService(recensionIntent);
            Utils.sendLocalBroadcast("finish_grid_activity", this, null);
        } else if (dialogType == 19) {
            Utils.sendLocalBroadcast("finish_activity", this, null);
        } else if (dialogType == 177) {
            // If the dialog closes through the close-app broadcast, dismissedByUser keeps its
            // false default, so the delete broadcast is sent.
            handleDeleteContent();
        } else if (dialogType == 178) {
            Utils.sendLocalBroadcast("action_delete_content", this, null);
        }

        // Pairs with the registration done on each onResume.
        Utils.unregisterLocalReceiver(this, finish);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startNewContent:
                // Resume reads the stored percentage, marks the download active with it, and
                // restarts it from the stored URL through Utils.startVideoDownload. It does
                // nothing when no content was found, but always closes.
                if (dialogType == 182) {
                    if (currentContent != null) {
                        int downloadid = DbManager.getInstance().getDownloadPercentage(currentContent.getCid());
                        DbManager.getInstance().updateDownloadStatus(currentContent.getCid(), downloadid + "", "true");
                        Utils.startVideoDownload(DbManager.getInstance().getDownloadUrl(currentContent.getCid()), currentContent.getCid(), currentContent, DialogThemeActivity.this, null, 3);
                    }
                    finish();
                } else if (dialogType == 181) {
                    // A task id of 0 means no recorded download, so nothing is paused. Otherwise
                    // the status is marked inactive with the current percentage before the
                    // FileDownloader task is paused.
                    int downloadid = DbManager.getInstance().getDownloadTaskId(contentId);
                    if (downloadid != 0) {
                        int downloaded = DbManager.getInstance().getDownloadPercentage(currentContent.getCid());
                        DbManager.getInstance().updateDownloadStatus(currentContent.getCid(), downloaded + "", "false");
                        FileDownloader.getImpl().pause(downloadid);
                    }
                    finish();
                }
                break;
            case R.id.btnSubmit:
                // Sends the delete broadcast first, since dismissedByUser is still false here
                // unless a no or close tap set it. The FileDownloader task is then paused and its
                // file at the stored path cleared, when a task id exists.
                handleDeleteContent();
                int downloadid = DbManager.getInstance().getDownloadTaskId(contentId);
                String path = DbManager.getInstance().getDownloadPath(contentId);
                if (downloadid != 0) {
                    FileDownloader.getImpl().pause(downloadid);
                    FileDownloader.getImpl().clear(downloadid, path);
                }
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.closeSection:
                // Types 18 and 286 close the whole app, type 20 finishes the splash screen and
                // type 26 switches to login. Every close tap ends the dialog.
                dismissedByUser = true;
                if (dialogType == 286 || dialogType == 18) {
                    Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
                } else if (dialogType == 20) {
                    Utils.sendLocalBroadcast("finish_splash", this, null);
                } else if (dialogType == 26) {
                    Utils.sendLocalBroadcast("switch_login_activity", this, null);
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Picks the target from dialogType: SettingsActivity (16 with checked flag, 25),
     * SettingsActivity_New (179), the support webview (180), QuizPagesActivity (27), otherwise
     * ListActivity. SINGLE_TOP with CLEAR_TOP reuses an existing instance and drops activities
     * above it. Only type 180 finishes the dialog here; the other callers finish it themselves.
     * Exceptions are swallowed.
     */
    public final void launchNextScreen(boolean isSettings) {
        try {
            Intent viewIntent = null;
            if ((SessionState.getInstance().isChecked() && dialogType == 16)
                    || dialogType == 25) {
                viewIntent = new Intent(DialogThemeActivity.this, SettingsActivity.class);
                viewIntent.putExtra("splashscreen", true);
            } else if (dialogType == 179) {
                viewIntent = new Intent(DialogThemeActivity.this, SettingsActivity_New.class);
            } else if (dialogType == 180) {
                viewIntent = new Intent(DialogThemeActivity.this, ActionButtonWebview.class);
                viewIntent.putExtra("url", StoragePaths.supportUrl);
                viewIntent.putExtra("title", getResources().getString(R.string.support));
                viewIntent.putExtra("actionbuttonscreentype", 3);
            } else if (dialogType == 27) {
                viewIntent = new Intent(DialogThemeActivity.this, QuizPagesActivity.class);
                viewIntent.putExtra("show_ans", true);
            } else
                viewIntent = new Intent(DialogThemeActivity.this, ListActivity.class);

            viewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A found content item is handed over by cid, and the session's current cid is cleared
            // and its launched flag set. Without content, the isSettings argument is passed
            // instead.
            if (currentContent != null) {
                viewIntent.putExtra("activitytolaunch", currentContent.getCid());
                SessionState.getInstance().setCurrentCid("");
                SessionState.getInstance().setIsLaunched(true);
            } else {
                viewIntent.putExtra("settings", isSettings);
            }
            if (dialogType == 180) {
                startActivity(viewIntent);
                finish();
            } else
                startActivity(viewIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        }
    }

    /**
     * An inner class, so finish() closes the enclosing dialog. Actions other than close-app are
     * ignored, and a missing action throws into the empty catch.
     */
    public class FinishAllReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        // The screen-sleep report runs before the superclass pause handling.
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The receiver is registered on every resume. Type 20 skips the pause/resume handling, so
        // resumePrefs stays unset for it.
        Utils.initSessionCallback();
        registerLockReceiver();
        if (dialogType != 20)
            Utils.handleAppResume(this, resumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE));
        super.onResume();
    }

    /**
     * Broadcasts whether the content should be deleted, depending on how the dialog was dismissed.
     */
    public final void handleDeleteContent() {
        // Called from onDestroy for type 177 and from the delete button. Only the delete path also
        // sets VideoPlayerScreen.deleteContentPending.
        if (dismissedByUser)
            Utils.sendLocalBroadcast("action_no_delete_content", this, null);
        else {
            Utils.sendLocalBroadcast("action_delete_content", this, null);
            VideoPlayerScreen.deleteContentPending = true;
        }
    }
}
