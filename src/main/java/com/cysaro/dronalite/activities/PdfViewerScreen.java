/*
 * Shows one downloaded PDF content item inside the app, and downloads it first when the file is
 * missing or incomplete. onCreate takes the item from SessionState, looks for the file under
 * external storage and then app storage (a per-app folder for microapp ids), and either opens it
 * through playPdf or starts a download. Download progress, the open request, like, bookmark, save
 * and delete results all arrive as local broadcasts handled by ActionReceiver, registered in
 * onResume. Non-microapp files go through startDecryptTask before display and startEncryptTask
 * afterwards; the two are coordinated through an integer status per content id kept in a private
 * SharedPreferences file.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;
import com.github.barteksc.pdfviewer.PDFView;

import app.widgets.HeightAnimation;
import app.core.AppUiHelper;
import app.core.DownloadQueueChecker;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.WatchTracker;
import app.task.EncryptionExecutor;
import app.task.EncryptionStatusTracker;
import app.task.PdfEncryptTask;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.download.VideoDownloadManager;
import com.bumptech.glide.Glide;
import app.listeners.FileDownloadListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import app.config.StoragePaths;
import app.dialogs.DownloadManagerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PdfViewerScreen extends AbstractAppPauseActivity implements FileDownloadListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Label texts set in initViews from contentData; the like toggle in onClick rewrites likesText
     * directly.
     */
    public TextView likesText, commentsText;
    public ImageView likeImage, bookmarkImage, downloadImage;
    /**
     * True once a saveToDownloads row exists for this content (checked in onCreate) or after the
     * first successful save broadcast; it selects the pause, resume or delete prompts on the
     * download button and is cleared by deleteContent for this content.
     */
    public boolean downloaded = false;
    public Toast toast;
    public PDFView pdfView;
    public LinearLayout buttonsLayout;
    public String contentId;
    public RelativeLayout progressLayout, contentLayout, topBarSection, topbarCommentSection, shareSection, bookmarkSection, downloadSection, commentSection, backSection, viewOnWebSection, bottomSection, worthItSection, recommendSection;
    public TextView progressPercentageText, topbarProgressText, pageCountText, viewOnWebText, contentStatsText;
    public ProgressBar progressBar, encryptProgressBar;
    public AppVO appVO;
    public DataVO contentData;
    /**
     * Set in onStart and passed to every watch event, so each report covers the time since the
     * screen last started.
     */
    public long startTime = 0;
    public String userId, channelId;
    /**
     * Last known download percentage; -1 is treated as not yet started by updateProgress and
     * showDownloadState.
     */
    public int progress;
    /**
     * Request code for the external PDF reader; onActivityResult reacts only to this code.
     */
    public final int pdfRequestCode = 103;
    public ActionReceiver actionReceiver;
    public boolean searchMode;
    /**
     * openPdfHandled stops repeated open_pdf broadcasts from opening the file more than once; the
     * view-on-web button clears it before opening again.
     */
    public boolean openPdfHandled = false, pdfReaderMissing = false;
    public boolean canEmail = false;
    /**
     * The file last chosen by playPdf; onDecryptDone opens it, the share button attaches it and
     * onDestroy re-encrypts only when it is set.
     */
    public File pdfFile;
    public boolean pdfOpened;
    /**
     * Set only in onDecryptDone; sharing is refused while it is false.
     */
    public boolean fullyLoaded = false;
    /**
     * Position of the item in the calling list, -1 when unknown; it is sent back in the close
     * broadcast and the activity result.
     */
    public int listPosition = -1;
    /**
     * Empty until the like button is pressed; closeActivity returns RESULT_OK only when it is
     * non-empty.
     */
    public String likeAction = "";
    public SharedPreferences pauseResumePrefs21, encryptionStatusPrefs;
    /**
     * Runs icon changes from broadcast handlers on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The launch intent is read before super.onCreate; the later branches use it only for
        // extras.
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer_screen);
        appVO = SessionState.getInstance().getMeta().getApplicationVO();
        AppUiHelper.applyStatusBarColor(this);
        DatabaseHelper.getInstance(this);
        Utils.requestGarbageCollection();
        try {
            actionReceiver = new ActionReceiver();
            openPdfHandled = false;
            pdfOpened = false;

            // With extras present, the position, uid and search flag come from the intent; a
            // missing "position" or "uid" extra makes toString throw, and the catch below finishes
            // the screen because contentData is still null at that point.
            if (intent.getExtras() != null) {
                listPosition = Integer.parseInt(intent.getExtras().get("position").toString());
                userId = intent.getExtras().get("uid").toString();
                if (userId == null) {
                    userId = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(getApplicationContext()));
                }
                searchMode = intent.getExtras().getBoolean("search");
            } else {
                // Without extras the values come from the default preferences under "cid",
                // "position" and "search"; contentId is replaced by the session item's cid a few
                // lines later when that item exists.
                SharedPreferences PREFS = PreferenceManager.getDefaultSharedPreferences(this);
                contentId = PREFS.getString("cid", "n/a");
                listPosition = PREFS.getInt("position", -1);
                searchMode = PREFS.getBoolean("search", false);
            }
            contentData = SessionState.getInstance().getData();
            channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this);
            // initViews reads counts and flags from contentData, so it runs after contentData is
            // taken from the session.
            initViews();
            if (contentData != null) {
                contentId = contentData.getCid();
                StoragePaths.setCurrentCid(contentId);
                canEmail = contentData.isCan_email();

                // A saveToDownloads row for this cid means the user saved the item before, so the
                // download button starts in its completed state.
                if (DbManager.getInstance().recordExists(contentId, "saveToDownloads", "_cid")) {
                    downloaded = true;
                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                            || Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                        downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                    } else {
                        downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                    }
                }

                //check if pdf exists
                String filename = StoragePaths.externalStorageDir + "/dhq/PDF/" + contentId + ".pdf";
                File file = new File(filename);
                String appFileName = getFilesDir() + "/dhq/PDF/" + contentId + ".pdf";
                File f = new File(appFileName);

                // Microapp items hide the social and button bars and are looked up under a folder
                // named after the id part between the first and second underscores.
                if (isMicroappContent(contentId)) {
                    bottomSection.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.INVISIBLE);

                    String appId = "";
                    String fullId = contentId;
                    String appId_Temp = "";
                    // For a cid such as "microapp_42_doc7" the first '_' is at 8, so the search
                    // starts at 9, finds the next '_' at 11 and takes "42"; with no second
                    // underscore endindex is -1 and the id stays empty.
                    int startindex = fullId.indexOf('_');  //get the first indexValue
                    int endindex = 0;

                    startindex += 1;
                    endindex = fullId.indexOf('_', startindex);
                    if (startindex > 0 && endindex > 0)
                        appId_Temp = fullId.substring(startindex, endindex);

                    appId = appId_Temp;

                    filename = StoragePaths.externalStorageDir + "/dhq/mapp/" + appId + "/" + contentId + ".pdf";
                    file = new File(filename);

                    appFileName = getFilesDir() + "/dhq/mapp/" + appId + "/" + contentId + ".pdf";
                    f = new File(appFileName);
                }

                // A file on disk is shown only when the database says its download reached 100;
                // any lower value resumes the download and shows its progress.
                if (file.exists() || f.exists()) {
                    progress = DbManager.getInstance().getDownloadPercentage(contentId);

                    if (progress == 100) {
                        progressLayout.setVisibility(View.GONE);
                        // Platform versions starting with 2.2 or 2.3 get the view-on-web button
                        // instead of the in-app viewer.
                        if (Utils.getOsVersionString().startsWith("2.3") || Utils.getOsVersionString().startsWith("2.2")) {
                            viewOnWebSection.setVisibility(View.VISIBLE);
                            pdfView.setVisibility(View.GONE);
                        } else {
                            playPdf(false);
                        }
                    } else {
                        startDownload(contentData.getAudioUrl());
                        showDownloadState(false);
                    }
                } else {
                    // With no file at all, the stale downloading row is removed first so that
                    // startDownload inserts a fresh one, and the encryption status is reset to 0.
                    DbManager.getInstance().deleteRecord(contentId, "video_downloading_table", "_videocid");
                    startDownload(contentData.getAudioUrl());
                    showDownloadState(false);
                    setEncryptionStatus(0);
                }

                // The share button is shown only when the item allows email sharing; otherwise it
                // keeps its layout visibility.
                if (canEmail) {
                    shareSection.setVisibility(View.VISIBLE);
                }
                fullyLoaded = false;

            }
        } catch (Exception e) {
            logError(e, "onCreate");
            if (contentData == null) {
                finish();
            }
        }
    }

    /**
     * A cid is microapp content exactly when it starts with "microapp_"; a null cid throws here.
     */
    public final boolean isMicroappContent(String contentid) {
        if (contentid.startsWith("microapp_")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered on every resume, after the earlier registration is dropped,
        // and unregistered in onDestroy.
        StoragePaths.setCurrentCid(contentId);
        registerActions();
        Utils.initSessionCallback();
        // The pause and resume preferences are reloaded on every resume and handed to the shared
        // resume handler.
        pauseResumePrefs21 = getSharedPreferences("pause_resume_info_Pref",
                Context.MODE_PRIVATE);
        Utils.handleAppResume(PdfViewerScreen.this, pauseResumePrefs21);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Reports the screen going to the background before the platform pause runs.
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // For non-microapp content the file is re-encrypted when the screen goes away: if a file
        // was chosen and the status is not 2 the encrypt task starts now; if it is 2 the status
        // becomes 3, which onDecryptDone turns into 1 and a new encrypt task.
        if (contentId != null && !isMicroappContent(contentId)) {
            if (pdfFile != null && getEncryptionStatus() != 2) {
                startEncryptTask("");
            } else if (getEncryptionStatus() == 2) {
                setEncryptionStatus(3);
            }

            // The receiver is unregistered on both paths so broadcasts stop reaching a destroyed
            // screen.
            Utils.unregisterLocalReceiver(this, actionReceiver);
            super.onDestroy();
        } else {
            Utils.unregisterLocalReceiver(this, actionReceiver);
            super.onDestroy();
        }
    }

    public void onStart() {
        super.onStart();
        // Resets the watch timer each time the screen becomes visible again.
        startTime = System.currentTimeMillis();
    }

    /**
     * Looks up every view, applies orientation, theme and permission rules, then syncs the like
     * and bookmark icons from the database; it must run after contentData is set.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        encryptProgressBar = (ProgressBar) findViewById(R.id.encryptDecryptProgressBar);
        progressPercentageText = (TextView) findViewById(R.id.txtProgressPercentage);
        topbarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
        contentStatsText = (TextView) findViewById(R.id.contentStats);
        viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        bottomSection = (RelativeLayout) findViewById(R.id.bottomLikeCommentShareSection);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_buttons);
        pdfView = (PDFView) findViewById(R.id.pdfview);
        ImageThumbLayout titlebar_logo = (ImageThumbLayout) findViewById(R.id.logo);

        backSection = (RelativeLayout) findViewById(R.id.backSection);
        viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
        topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);

        commentSection = (RelativeLayout) findViewById(R.id.commentSection);
        worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
        shareSection = (RelativeLayout) findViewById(R.id.sharePDFSection);
        downloadSection = (RelativeLayout) findViewById(R.id.downloadSection);
        recommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
        bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
        likeImage = (ImageView) findViewById(R.id.imgLike);
        downloadImage = (ImageView) findViewById(R.id.btnDownload);
        ImageView shareImage = (ImageView) findViewById(R.id.inside_download);
        ImageView back_image = (ImageView) findViewById(R.id.back);
        pageCountText = (TextView) findViewById(R.id.topbarPageCount);
        likesText = (TextView) findViewById(R.id.txtLikes);
        commentsText = (TextView) findViewById(R.id.txtComments);
        RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topBar);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        // Landscape pins the content to the display width; portrait lets it fill the parent.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fitContentWidth();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(layoutParams);
        }

        // A header color is applied only when it is set and not the text "null"; dark mode
        // overrides it with a fixed dark gray, and otherwise the value is read as a hex string
        // without '#', so "1A73E8" becomes "#1A73E8".
        if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                topbar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topbar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
            }
        }

        //set the topbar and the progress texts based on the theme
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
            topbarProgressText.setTextColor(getResources().getColor(R.color.white));
            pageCountText.setTextColor(getResources().getColor(R.color.white));
            downloadImage.setImageResource(R.drawable.ic_save_cms);
            shareImage.setImageResource(R.drawable.ic_share_cms_24_new);
            pageCountText.setTextColor(getResources().getColor(R.color.dgray));
        } else {
            topbarProgressText.setTextColor(getResources().getColor(R.color.dgray));
        }
        if (appVO.isAllowDownload()) {
            downloadSection.setVisibility(View.VISIBLE);
        } else {
            downloadSection.setVisibility(View.GONE);
        }

        // the topbar comments section stays hidden in both cases
        if (!appVO.isAllowSocial()) {
            topbarCommentSection.setVisibility(View.GONE);
            commentSection.setVisibility(View.GONE);
            worthItSection.setVisibility(View.GONE);
            recommendSection.setVisibility(View.GONE);
        } else {
            topbarCommentSection.setVisibility(View.GONE);
            commentSection.setVisibility(View.VISIBLE);
            worthItSection.setVisibility(View.VISIBLE);
            recommendSection.setVisibility(View.VISIBLE);
        }

        if (appVO.isAllowSocial()) {
            // Both comment branches print the count, so any count above zero is shown and zero
            // leaves the layout's own text.
            if (contentData.getComments() == 1) {
                commentsText.setText(contentData.getComments() + " ");
            } else if (contentData.getComments() > 0) {
                commentsText.setText(contentData.getComments() + " ");
            }
            likesText.setText(contentData.getLikes() + " ");
        }
        // The recommend button appears only when the item can be recommended and social features
        // are allowed; either condition failing hides it.
        if (contentData.isCan_recommend()) {
            if (appVO.isAllowSocial()) {
                recommendSection.setVisibility(View.VISIBLE);
            } else {
                recommendSection.setVisibility(View.GONE);
            }
        } else {
            recommendSection.setVisibility(View.GONE);
        }

        applyFonts();
        setClickListeners();
        resizeButtons();
        // The top bar logo comes from the app settings, with the bundled logo shown until it
        // loads.
        Glide.with(this)
                .load(SessionState.getInstance().getMeta()
                        .getApplicationVO().getTopBarIcon())
                .placeholder(R.drawable.topbar_logo)
                .into(titlebar_logo);
        updateButtonStates();

    }

    /**
     * Sets the content width to the display width in pixels, read from the default display.
     */
    private void fitContentWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);
    }

    /**
     * Every handled exception in this screen is logged under the same tag with the name of the
     * step that failed.
     */
    public void logError(Exception e, String s) {
        Utils.logException(e, s, "PdfViewerScreen");
    }

    /**
     * To see a pdf, It gives the option to view the pdf with external readers
     */
    public final void openWithExternalReader(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The watch event and data update happen only after the viewer starts; a missing
            // viewer skips them and goes to the dialog.
            startActivityForResult(intent, pdfRequestCode);
            DbManager.getInstance().updateData(contentId, contentData);
            Utils.hitContentAccessed(PdfViewerScreen.this, WatchTracker.getInstance().buildWatchEvent(contentId,
                    contentData, 0, PdfViewerScreen.this, startTime));
        } catch (ActivityNotFoundException e) {
            // When no viewer exists the user may install one: yes opens the store app and falls
            // back to the store web page if that fails, and both answers finish this screen.
            AlertDialog.Builder altDialog = new AlertDialog.Builder(this);
            altDialog.setTitle(getResources().getString(R.string.no_pdfreader_found));
            altDialog.setMessage(getResources().getString(R.string.download_market));
            altDialog.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                                startActivity(intent);
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.adobe.reader")));
                            }
                            finish();
                        }
                    });

            altDialog.setNegativeButton(getResources().getString(R.string.no_thanks),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            altDialog.create().show();
            pdfReaderMissing = true;
            logError(e, "viewPdf");
        }

    }

    /**
     * Shows a file in the embedded viewer starting at page 0, with vertical scrolling, swipe,
     * double tap, links and page counters; a missing path only shows a toast.
     */
    public final void loadPdf(File file) {
        try {
            if (file.exists() && file.isFile()) {
                pdfOpened = true;
                try {
                    pdfView.setBackgroundColor(getResources().getColor(
                            R.color.gray_view_on_web));

                    pdfView.fromFile(file)
                            .defaultPage(0)
                            .spacing(10)
                            .scrollHandle(new DefaultScrollHandle(this))
                            .enableSwipe(true)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .linkHandler(linkTap -> handleLinkTap(linkTap))
                            .onLoad(page -> onPageChanged(page))
                            .onPageChange(new OnPageChangeListener() {
                                @Override
                                public void onPageChanged(int currentPage, int totalPage) {
                                    // The library's page index starts at 0, so page 4 of 10 shows
                                    // as "5/10".
                                    pageCountText.setText((currentPage + 1) + "/" + totalPage);
                                }
                            })
                            .onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    DbManager.getInstance().deleteRecord(contentId, "video_downloading_table", "_videocid");
                                    DataVO data = DbManager.getInstance().getDataByCid(contentId);
                                    startDownload(data.getAudioUrl());
                                }
                            })
                            .load();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this,
                            getResources().getString(R.string.error_outOf_memory)
                                    + e.toString(), Toast.LENGTH_LONG).show();

                } catch (NoSuchFieldError e) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.opening_file_problem)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.opening_file_problem)
                                    + e.toString(), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.file_not_available),
                        Toast.LENGTH_SHORT).show();
            }
            // The item's stored data is refreshed after every attempt, including the missing-file
            // case.
            DbManager.getInstance().updateData(contentId, contentData);
        } catch (Exception e) {
            logError(e, "viewPdf");
        }
    }

    /**
     * This listener will be called when link is tapped
     */
    public final void handleLinkTap(LinkTapEvent linkTap) {
        // The tapped link's URI is handed to the shared URL opener.
        String result = linkTap.getLink().getUri();
        Utils.openUrl(result, this);

    }

    /**
     * This listener will be called when the document is loaded
     */
    public final void onPageChanged(int numberOfPages) {
        pageCountText.setText("1" + "/" + numberOfPages);
        Utils.hitContentAccessed(PdfViewerScreen.this, WatchTracker.getInstance().buildWatchEvent(contentId,
                contentData, 0, PdfViewerScreen.this, startTime));
    }

    /**
     * Shows the progress views and runs the decrypt task on the shared executor; openFile decides
     * in onDecryptDone whether the result goes to an external viewer or the embedded one.
     */
    public void startDecryptTask(File file, String path, String cid, boolean openFile) {
        encryptProgressBar.setVisibility(View.VISIBLE);
        contentStatsText.setVisibility(View.VISIBLE);
        EncryptionStatusTracker decryptPdfTask = new EncryptionStatusTracker(file, path, cid, openFile,
                PdfViewerScreen.this, canEmail, contentData.getAudioUrl());
        EncryptionExecutor.getInstance().getExecutor().execute(decryptPdfTask);
    }

    /**
     * The task receives the encryption status read now and the notification type: empty from
     * onDestroy, "bi" after a download or a decrypt.
     */
    public void startEncryptTask(String notificationType) {
        PdfEncryptTask pdfEncryptTask = new PdfEncryptTask(canEmail, contentId, contentData, PdfViewerScreen.this, getEncryptionStatus(), notificationType);
        EncryptionExecutor.getInstance().getExecutor().execute(pdfEncryptTask);
    }

    /**
     * Status is stored per contentId in a private preferences file; 0 is returned when nothing was
     * stored for this cid.
     */
    public int getEncryptionStatus() {
        encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
        return encryptionStatusPrefs.getInt(contentId, 0);
    }

    /**
     * Makes five top bar buttons square by giving each a width equal to the top bar's layout
     * height; if that height is a layout constant rather than pixels, the constant is copied as
     * is.
     */
    public void resizeButtons() {
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int topBarHeight = topBarSection.getLayoutParams().height;

        ViewGroup.LayoutParams bookmark = worthItSection
                .getLayoutParams();
        bookmark.width = topBarHeight;

        ViewGroup.LayoutParams quick = bookmarkSection
                .getLayoutParams();
        quick.width = topBarHeight;

        ViewGroup.LayoutParams comment = shareSection
                .getLayoutParams();
        comment.width = topBarHeight;

        ViewGroup.LayoutParams share = topbarCommentSection
                .getLayoutParams();
        share.width = topBarHeight;

        ViewGroup.LayoutParams download = downloadSection
                .getLayoutParams();
        download.width = topBarHeight;

    }

    /**
     * Every button is routed to onClick, which branches on the view id.
     */
    public void setClickListeners() {
        shareSection.setOnClickListener(this);
        bookmarkSection.setOnClickListener(this);
        worthItSection.setOnClickListener(this);
        commentSection.setOnClickListener(this);
        topbarCommentSection.setOnClickListener(this);
        backSection.setOnClickListener(this);
        viewOnWebSection.setOnClickListener(this);
        downloadSection.setOnClickListener(this);
        recommendSection.setOnClickListener(this);
    }

    /**
     * Loads three weights of one font from assets; a missing asset throws, which onCreate's catch
     * logs.
     */
    public void applyFonts() {
        Typeface mStormfaceReg = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");

        Typeface mStormfaceLight = Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");

        Typeface mStormfaceSemiBold = Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");

        progressPercentageText.setTypeface(mStormfaceLight);
        topbarProgressText.setTypeface(mStormfaceSemiBold);
        pageCountText.setTypeface(mStormfaceLight);
        viewOnWebText.setTypeface(mStormfaceLight);
        contentStatsText.setTypeface(mStormfaceLight);
        likesText.setTypeface(mStormfaceReg);
        commentsText.setTypeface(mStormfaceReg);
    }

    /**
     * Every action listed here must have a branch in ActionReceiver; unlisted actions never reach
     * it.
     */
    private void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("Start_Download");
        intentFilter.addAction("Stop_Download");
        intentFilter.addAction("action_progress_update");
        intentFilter.addAction("open_pdf");
        intentFilter.addAction("action_update_likes_views_on_list");
        intentFilter.addAction("finish_all_activities_close_app");
        intentFilter.addAction("action_bookmark_unsuccessful");
        intentFilter.addAction("action_delete_content");
        intentFilter.addAction("action_no_delete_content");
        intentFilter.addAction("action_save_successfull");
        intentFilter.addAction("action_save_unsuccessfull");
        intentFilter.addAction("action_Delete_successfull");
        intentFilter.addAction("action_Delete_unsuccessfull");
        Utils.unregisterLocalReceiver(this, actionReceiver);
        Utils.registerLocalReceiver(this, intentFilter, actionReceiver);
    }

    /**
     * The first call finds toast null, so getView throws and the catch creates the toast; later
     * calls reuse it and only replace its text, so messages do not pile up.
     */
    private void showSingleToast(String message) {
        try {
            if (toast.getView().isShown()) {
                toast.setText(message);
            } else {
                toast.setText(message);
            }
        } catch (Exception e) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            logError(e, "showSingleToast");
        }
        toast.show();
    }

    /**
     * A value of 45 shows "45%" in both labels; -1 moves the bar but leaves the texts, and 100
     * hands over to refreshDownloadStatus, which hides the progress views.
     */
    private void updateProgress(int percent) {
        progress = percent;
        progressBar.setProgress(percent);
        progressBar.setSecondaryProgress(0);

        if (percent != -1) {
            progressPercentageText.setText(percent + "%");
            topbarProgressText.setText(percent + "%");
        }

        if (percent == 100) {
            refreshDownloadStatus();
            contentStatsText.setVisibility(View.VISIBLE);
        }
    }

    private void deleteContent(String cid) {
        // The flag, icon and files are this screen's, so they change only when its own content
        // was deleted.
        downloaded = downloaded && !contentData.getCid().equals(cid);
        // The database rows and the download manager broadcast are handled for any cid; a null cid
        // matches nothing below, so only these steps run.
        DbManager.getInstance().deleteSavedDownload(cid);
        DbManager.getInstance().deleteRecord(cid, "data", "_cid");
        Bundle bundle = new Bundle();
        bundle.putString("cidToDelete", cid);
        Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", PdfViewerScreen.this, bundle);
        if (!contentData.getCid().equals(cid)) {
            return;
        }

        // The save icon is restored on the main thread because this method runs from the broadcast
        // receiver.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                        || Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                    downloadImage.setImageResource(R.drawable.ic_save_cms);
                } else {
                    downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                }
            }
        });

        // Only this screen's pdf, when it is the deleted cid, has its files deleted and the progress
        // UI reset here.
        if (contentData.getType().equalsIgnoreCase("pdf") && contentData.getCid().equals(cid)) {
            SharedPreferences prefsForCidInfo = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
            DownloadManagerView downloadManagerView = new DownloadManagerView(PdfViewerScreen.this,
                    prefsForCidInfo);
            // The download manager helper removes the stored files for this item, and the progress
            // views give way to the download button.
            downloadManagerView.deleteDownloadFiles(contentData, true);
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after a like changed elsewhere: the session item's likes move by one in the direction
     * given by the database, and contentData, taken from the same session getter in onCreate, gets
     * the matching flag. Each broadcast moves the count again.
     */
    private void refreshLikes() {
        try {
            if (DbManager.getInstance().isLiked(contentData.getCid())) {
                SessionState.getInstance().getData().setLikes(SessionState.getInstance().getData().getLikes() + 1);
                contentData.setFav(true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeImage.setImageResource(R.drawable.ic_like_filled);
                    }
                });
            } else if (!DbManager.getInstance().isLiked(contentData.getCid())) {
                SessionState.getInstance().getData().setLikes(SessionState.getInstance().getData().getLikes() - 1);
                contentData.setFav(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeImage.setImageResource(R.drawable.ic_like_outline);
                    }
                });
            }
        } catch (Exception e) {
            logError(e, "setLikesData");
        }
    }

    /**
     * Tells the list to refresh this row, returns the result, then finishes; onBackPressed relies
     * on the result being set before the platform back handling runs.
     */
    private void closeActivity() {
        try {
            // Refresh the adapter data
            Bundle bundle = new Bundle();
            bundle.putInt("itemPosition", listPosition);
            bundle.putBoolean("addMeToList", true);
            Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", PdfViewerScreen.this, bundle);

            // RESULT_OK means the like state changed on this screen; 201 means it did not.
            if (!likeAction.equalsIgnoreCase("")) {
                returnResult(Activity.RESULT_OK);
            } else {
                returnResult(201);
            }

            finish();
        } catch (Exception e) {
            logError(e, "closeActivity");
        }
    }

    /**
     * The launch intent is reused as the result, carrying the list position and the current likes
     * count, both as strings.
     */
    private void returnResult(int result) {
        Intent returnIntent = getIntent();
        returnIntent.putExtra("listItemPos", listPosition + "");
        returnIntent.putExtra("likesCount", SessionState.getInstance().getData().getLikes() + "");
        setResult(result, returnIntent);
    }

    /**
     * Opens the comments dialog for this item with the current counts; fromNotifications and the
     * notification type are passed through, and only "COMMENT_KF" and "LIKE_KF" survive, anything
     * else becomes empty.
     */
    private void openComments(boolean fromNotifications, String notificationType) {
        try {
            Intent intent = new Intent(PdfViewerScreen.this, CommentsDialogThemeActivity.class);
            // The assignment inside putExtra also refreshes the userId field from the database.
            intent.putExtra("uid", userId = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(PdfViewerScreen.this)));
            // An empty cid is replaced by the session's current cid.
            if (!contentData.getCid().equals("")) {
                intent.putExtra("cid", contentData.getCid());
            } else {
                intent.putExtra("cid", SessionState.getInstance().getCurrentCid());
            }
            intent.putExtra("channel_id", channelId);
            intent.putExtra("likesCount", "" + contentData.getLikes());
            intent.putExtra("commentsCount", "" + contentData.getComments());
            intent.putExtra("listItemPosition", "" + listPosition);
            if (fromNotifications) {
                intent.putExtra("fromNotifications", true);
            } else {
                intent.putExtra("fromNotifications", false);
            }
            if (notificationType.equals("COMMENT_KF")) {
                intent.putExtra("notificationType", "COMMENT_KF");
            } else if (notificationType.equals("LIKE_KF")) {
                intent.putExtra("notificationType", "LIKE_KF");
            } else {
                intent.putExtra("notificationType", "");
            }
            // A new task is requested when the app is not running, and a separate task when the
            // session is not active.
            if (!SessionState.getInstance().isAppRunning()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!SessionState.getInstance().isActive()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            startActivityForResult(intent, 20);
        } catch (Exception e) {
            logError(e, "openCommnetsDialog");
        }
    }

    /**
     * Sends the file as an email attachment through the app's FileProvider authority, with a
     * signature built from the signed-in user's name and email.
     */
    public void shareByEmail(Context context, String subj, String desc, File media) {
        try {
            Uri imageUri = FileProvider.getUriForFile(
                    context,
                    "com.drona5.fileprovider", media);

            String wiseUser = "<br/><br/>Thanks and Regards<br/><br/>";
            String userName = SessionState.getInstance().getMeta().getUserVO().getName();
            String emailId = SessionState.getInstance().getMeta().getUserVO().getEmailID();

            // Html.fromHtml turns the br tags into line breaks, so the body text is plain lines.
            SpannableString emailBody = new SpannableString(Html.fromHtml(wiseUser + userName + "<br/>" + emailId));

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("message/rfc822");
            // A null subject or the text "null" sends an empty subject.
            if (subj != null && !subj.equalsIgnoreCase("null")) {
                share.putExtra(Intent.EXTRA_SUBJECT, Utils.getJsonStringFromUTF8(subj));
            } else {
                share.putExtra(Intent.EXTRA_SUBJECT, "");
            }
            share.putExtra(Intent.EXTRA_TEXT, Utils.getJsonStringFromUTF8(emailBody.toString()));

            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivityForResult(share, 20);
        } catch (Exception e) {
            Utils.logException(e, "invokeEmailClient", "PDFViewer");
        }
    }

    @Override
    public void onFileDownloadStarted() {
        showDownloadStarted();
    }

    /**
     * Handles every action registered in registerActions. The download and open actions are
     * matched first; the second chain is checked separately for the other actions.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, final Intent intent) {
            try {
                if (intent.getAction().equals("Start_Download")) {
                    showDownloadStarted();
                } else if (intent.getAction().equals("action_progress_update")) {
                    // The progress value sits inside a nested "bundle" extra, and the UI update is
                    // moved to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));
                        }
                    });
                } else if (intent.getAction().equals("Stop_Download")) {
                    refreshDownloadStatus();
                } else if (intent.getAction().equals("open_pdf")) {
                    // The open request is acted on only while this screen or its comments dialog
                    // is on top, so a download finishing in the background does not open the file.
                    String activityName = Utils.getTopActivityClassName(PdfViewerScreen.this);
                    if (activityName.equalsIgnoreCase(PdfViewerScreen.class
                            .getName())
                            || activityName
                            .equalsIgnoreCase(CommentsDialogThemeActivity.class
                                    .getName())) {

                        if (!openPdfHandled) {
                            if (Utils.getOsVersionString().startsWith("2.3") || Utils.getOsVersionString().startsWith("2.2")) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        viewOnWebSection.setVisibility(View.VISIBLE);
                                        pdfView.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // The flag is set first so a repeated open_pdf broadcast is
                                // ignored, and status 1 is stored before playPdf reads it.
                                openPdfHandled = true;
                                setEncryptionStatus(1);
                                playPdf(false);
                            }
                        }
                    }
                }
                if (intent.getAction().equals(
                        "action_update_likes_views_on_list")) {
                    refreshLikes();
                } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_bookmark_unsuccessful")) {
                    // Only a failure reported with position -1 is reverted here, which is the
                    // position this screen passes when it sends a bookmark request; the local
                    // bookmark state is flipped back.
                    int position = intent.getExtras().getBundle("bundle").getInt("itemPosition");
                    if (position == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DbManager.getInstance().isBookmarked(contentId)) {
                                    DbManager.getInstance().saveBookmark(contentId, 0);
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                                    contentData.setBookMarked(false);
                                } else {
                                    DbManager.getInstance().saveBookmark(contentId, 1);
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                                    contentData.setBookMarked(true);
                                }
                            }
                        });
                    }
                } else if (intent.getAction().equals("action_delete_content")) {
                    // Deletion goes ahead only while the shared pending flag is set, and the flag
                    // is cleared after the delete request is sent so a repeated broadcast does
                    // nothing.
                    if (VideoPlayerScreen.deleteContentPending) {
                        setEncryptionStatus(0);
                        String postData = Utils.buildDownloadContentDeleteJson(PdfViewerScreen.this, contentId);
                        Utils.hitGenericApi(PdfViewerScreen.this, "downloadContentDelete", postData, "ContentDownload.aspx", 276);
                        VideoPlayerScreen.deleteContentPending = false;
                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                    || Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                                downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                            } else {
                                downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                            }
                        }
                    });
                } else if (intent.getAction().equals("action_Delete_successfull")) {
                    // The cid comes from the nested bundle and may be null, which deleteContent
                    // tolerates.
                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    String cidToDelete = null;
                    if (bundle != null) {
                        cidToDelete = bundle.getString("cidToDelete");
                    }
                    deleteContent(cidToDelete);
                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                    showSingleToast(getResources().getString(
                            R.string.Message_Content_not_deleted));
                } else if (intent.getAction().equals("action_save_successfull")) {
                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    long downloadSize = 0;
                    long actualSize = 1;
                    // A successful save records zero bytes downloaded out of one for this item.
                    recordDownload(downloadSize, actualSize);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                    || Utils.isDarkModeEnabled(PdfViewerScreen.this)) {
                                downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                            } else {
                                downloadImage.setImageResource(R.drawable.ic_download_completed_24dp);
                            }
                            // The saved notification is shown only on the first success, after
                            // which downloaded stays true.
                            if (!downloaded) {
                                // Notifying user that content is downloaded.
                                NotificationHandler.routeNotification(PdfViewerScreen.this, getResources().getString(R.string.saved_title),
                                        getResources().getString(R.string.saved_message),
                                        11, 0, false, "");
                                downloaded = true;
                            }

                        }
                    });

                    // Marks the session's current cid as downloaded in the database.
                    DbManager.getInstance().setIsDownloads(SessionState.getInstance().getCurrentCid(), 1L);
                } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                    showSingleToast(getResources().getString(
                            R.string.Message_content_not_saved));
                }
            } catch (Exception e) {
                logError(e, "onReceive");
            }
        }
    }

    /**
     * To track the progress for downloading the particular content
     */
    @Override
    public void onFileDownloadComplete(Integer result, Context context, String cid) {
        // Both kinds refresh the progress views; only non-microapp files are encrypted after a
        // download.
        if (isMicroappContent(cid)) {
            refreshDownloadStatus();
        } else {
            refreshDownloadStatus();
            startEncryptTask("bi");
        }

    }

    /**
     * Shows the progress views and fills them with the current database percentage.
     */
    public void showDownloadStarted() {
        showDownloadState(false);
        progress = getDownloadProgress();
        updateProgress(progress);
    }

    /**
     * Without a downloading row the item is saved and a row is created with progress "-1"; an
     * existing row is kept so the download resumes. The date is formatted to text and parsed back
     * to milliseconds so both stored forms match.
     */
    public void startDownload(String url) {
        try {
            if (Utils.isNetworkConnected(PdfViewerScreen.this)) {
                if (!DbManager.getInstance().recordExists(contentId,
                        "video_downloading_table", "_videocid")) {
                    DbManager.getInstance().saveData(contentData);
                    contentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    long intTimeStamp = Utils.parseDateTimeMillis(contentData
                            .getContent_downloaddate());
                    DbManager.getInstance().saveVideoDownloading(contentId, "-1",
                            "true", url, intTimeStamp);
                }

                startDownloadTask(url);

                showDownloadState(false);
            } else {
                // Without a connection nothing is queued and the user gets a no-connectivity
                // notification.
                NotificationHandler.routeNotification(PdfViewerScreen.this, getResources().getString(R.string.systemmessage),
                        getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            }
        } catch (Exception e) {
            logError(e, "startDownload");
        }
    }

    /**
     * Counts downloads that are started but not finished: with percentages 0, 40, 100 and -1 the
     * result is 2.
     */
    private int countDownloadedItems() {
        int result = 0;
        ArrayList<String> cids = DbManager.getInstance().getDownloadingVideoIds();
        for (int i = 0; i < cids.size(); i++) {
            String cid = cids.get(i);
            int progress = DbManager.getInstance().getDownloadPercentage(cid);
            if (progress >= 0 && progress < 100) {
                result++;
            }
        }
        return result;
    }

    /**
     * Replaces the download button with the progress views and fills them from the database. With
     * partialDownloaded, a paused download shows the progress minus one on the main bar and the
     * full value as secondary; otherwise the main bar shows the value.
     */
    private void showDownloadState(boolean partialDownloaded) {
        boolean paused = isPaused();
        progressLayout.setVisibility(View.VISIBLE);
        topbarProgressText.setVisibility(View.VISIBLE);
        downloadImage.setVisibility(View.GONE);

        progressBar.setMax(100);

        progress = getDownloadProgress();
        if (partialDownloaded) {
            progressBar.setSecondaryProgress(progress);
            if (paused) {
                progressBar.setProgress(progress - 1);
            } else {
                progressBar.setProgress(0);
            }
        } else {
            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(0);
        }
        // Texts for a known percentage, taking 37: paused gives "37% paused", starting or running
        // gives "37%", anything else gives "37% " and the queued text.
        if (progress != -1) {
            if (paused) {
                progressPercentageText.setText(progress + "% paused");
                topbarProgressText.setText(progress + "%");
            } else if (DownloadQueueChecker.isStarting(contentId)
                    || DownloadQueueChecker.isRunning(contentId)) {
                progressPercentageText.setText(progress + "%");
                topbarProgressText.setText(progress + "%");
            } else {
                progressPercentageText.setText(progress + "% "
                        + getResources().getString(R.string.queued));
            }
        } else {
            // With no percentage yet, three or more unfinished downloads show queued; fewer show
            // initializing.
            int downloadedCount = countDownloadedItems();
            if (downloadedCount >= 3) {
                progressPercentageText
                        .setText(getResources().getString(R.string.queued));
            } else {
                progressPercentageText.setText(getResources().getString(
                        R.string.initializing_download));
            }
        }
    }

    /**
     * Saves the item into saveToDownloads with the given sizes and today's date, then creates a
     * downloading row when none exists, or marks the existing row 100 with an empty URL.
     */
    private void recordDownload(long downloadSize, long actualSize) {
        contentData
                .setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

        //store in saveToDownloads table
        DbManager.getInstance().insertSaveToDownloads(SessionState.getInstance().getCurrentCid(), contentData, downloadSize, actualSize);

        //store in video_downloading_table
        if (!DbManager.getInstance().recordExists(contentId,
                "video_downloading_table", "_videocid")) {

            // A new downloading row is added only for pdf items whose audio URL is neither empty
            // nor "NA".
            if (!contentData.getAudioUrl().equals("")
                    && !contentData.getAudioUrl().equalsIgnoreCase("NA")
                    && contentData.getType().equalsIgnoreCase("pdf")) {
                DbManager.getInstance().insertVideoDownloading(contentData.getCid(), "-1", "true", contentData.getContentUrl());
            }
            DbManager.getInstance().saveData(contentData);

        } else {
            long download_date = Utils.parseDateTimeMillis(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            DbManager.getInstance().saveVideoDownloading(contentId, "100",
                    "false", "", download_date);
        }

    }

    /**
     * commit writes synchronously, so a getEncryptionStatus call right after sees the new value;
     * failures are only logged.
     */
    public void setEncryptionStatus(int status) {
        try {
            encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor encryptionStatusEditor = encryptionStatusPrefs.edit();
            encryptionStatusEditor.putInt(contentId, status);
            encryptionStatusEditor.commit();
        } catch (Exception e) {
            logError(e, "setFileEncryptionStatusInSharedPrefs");
        }
    }

    /**
     * A percentage from 0 to 99 keeps the progress views with the value as secondary progress;
     * 100, -1 or any other value hides them and shows the download button.
     */
    public void refreshDownloadStatus() {
        progress = DbManager.getInstance().getDownloadPercentage(contentId);
        if (progress >= 0 && progress < 100) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(progress);
        } else {
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the decrypted pdfFile only when this screen or its comments dialog is on top:
     * externally through the FileProvider URI when openFile is true, otherwise in the embedded
     * viewer.
     */
    public void onDecryptDone(boolean openFile) {
        try {
            String topPage = Utils.getTopActivityClassName(PdfViewerScreen.this);
            if (topPage.equalsIgnoreCase(PdfViewerScreen.class
                    .getName())
                    || topPage
                    .equalsIgnoreCase(CommentsDialogThemeActivity.class
                            .getName())) {
                if (openFile) {
                    openWithExternalReader(FileProvider.getUriForFile(PdfViewerScreen.this,
                            "com.drona5.fileprovider", pdfFile));
                } else {
                    loadPdf(pdfFile);
                }
                fullyLoaded = true;
            }
            // The stats text is collapsed with a 700 ms height animation when it is showing.
            if (contentStatsText.getVisibility() == View.VISIBLE) {
                HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 700, 1);
                heightAnimation.setInitialHeight(contentStatsText.getHeight());
                contentStatsText.startAnimation(heightAnimation);
            }

        } catch (Exception e) {
            logError(e, "DecryptPDFTask:onPost");
        }
        // Status 3 was set by onDestroy while decryption was running, so it becomes 1 and the file
        // is encrypted again; any other value resets it to 0. This runs even when opening failed.
        if (getEncryptionStatus() == 3) {
            setEncryptionStatus(1);
            startEncryptTask("bi");
        } else {
            setEncryptionStatus(0);
        }
        encryptProgressBar.setVisibility(View.GONE);
        contentStatsText.setVisibility(View.GONE);

    }

    /**
     * Resumes from the stored percentage, so a partly downloaded file continues rather than
     * restarts; nothing happens offline.
     */
    public void startDownloadTask(String url) {
        if (Utils.isNetworkConnected(PdfViewerScreen.this)) {
            VideoDownloadManager downloadManager = new VideoDownloadManager(this);
            int percentage = DbManager.getInstance().getDownloadPercentage(contentId);
            downloadManager.startDownload(PdfViewerScreen.this, contentId, percentage, url, contentData, 3);
        }
    }

    /**
     * Reads the paused state from the download status column for this cid.
     */
    public boolean isPaused() {
        return DbManager.getInstance().isVideoDownloadStatusTrue(contentId);
    }

    /**
     * onClick checks this before isPaused, so a pending download gets the resume prompt.
     */
    public boolean isResumable() {
        return DbManager.getInstance().isVideoDownloadPending(contentId);
    }

    /**
     * get current downloading progress
     */
    public int getDownloadProgress() {
        progress = DbManager.getInstance().getDownloadPercentage(contentId);
        return progress;
    }

    /**
     * Opens the downloaded pdf, decrypting it first unless it belongs to a microapp
     */
    public final void playPdf(boolean openWithExternalReader) {
        Intent intent = getIntent();
        // The cid comes from the launching intent's "cid" extra. When that extra is absent, the
        // contentId field is used instead.
        String cid = intent.getStringExtra("cid");
        if (cid == null) {
            cid = contentId;
        }

        // Microapp files are loaded directly without decryption, from external storage first and
        // then the private files folder, using the same appId rule as onCreate.
        if (isMicroappContent(cid)) {

            String appId = "";
            String fullId = cid;
            String appId_Temp = "";
            int startindex = fullId.indexOf('_');  //get the first indexValue
            int endindex = 0;

            startindex += 1;
            endindex = fullId.indexOf('_', startindex);
            if (startindex > 0 && endindex > 0)
                appId_Temp = fullId.substring(startindex, endindex);

            appId = appId_Temp;
            String path = "";
            try {
                // The private copy is only tried when external storage is mounted; unmounted
                // storage always gives the storage-removed notification.
                if (Utils.isExternalStorageMounted()) {
                    path = StoragePaths.externalStorageDir + "/dhq/mapp/" + appId + "/" + cid + ".pdf";
                    pdfFile = new File(path);

                    if (pdfFile.exists()) {
                        loadPdf(pdfFile);
                    } else {
                        String appPath = getFilesDir() + "/dhq/mapp/" + appId + "/" + cid + ".pdf";
                        pdfFile = new File(appPath);
                        if (pdfFile.exists()) {
                            loadPdf(pdfFile);
                        } else {
                            // With neither copy present, the downloading row is removed so the
                            // next start begins again, the user is told the content was deleted,
                            // and the path is logged.
                            DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
                            NotificationHandler.routeNotification(PdfViewerScreen.this,
                                    getResources().getString(R.string.content_cannot_open),
                                    getResources().getString(R.string.content_deleted_by_user),
                                    175, 0, false, "");
                            Utils.logCrashToFile(175, "URL " + appPath + " Error:" + appPath, SessionState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this, null);
                        }
                    }
                } else {
                    NotificationHandler.routeNotification(PdfViewerScreen.this,
                            getResources().getString(R.string.video_playing_error),
                            getResources().getString(R.string.sdcard_removed),
                            175, 0, false, "");
                }
            } catch (Exception e) {
                logError(e, "playPDFButtonPressed");
            }
        } else {
            try {
                if (Utils.isExternalStorageMounted()) {
                    String path = StoragePaths.externalStorageDir + "/dhq/PDF/" + cid + ".pdf";
                    pdfFile = new File(path);

                    if (pdfFile.exists()) {
                        // Both status branches decrypt; status 1 also shows the progress views,
                        // which startDecryptTask shows as well.
                        int status = getEncryptionStatus();
                        if (status == 1) {
                            encryptProgressBar.setVisibility(View.VISIBLE);
                            contentStatsText.setVisibility(View.VISIBLE);
                            startDecryptTask(pdfFile, path, cid, openWithExternalReader);
                        } else {
                            startDecryptTask(pdfFile, path, cid, openWithExternalReader);
                        }
                    } else {
                        String appPath = getFilesDir() + "/dhq/PDF/" + cid + ".pdf";
                        pdfFile = new File(appPath);
                        if (pdfFile.exists()) {
                            int status = getEncryptionStatus();
                            if (status == 1) {
                                encryptProgressBar.setVisibility(View.VISIBLE);
                                contentStatsText.setVisibility(View.VISIBLE);
                                startDecryptTask(pdfFile, appPath, cid, openWithExternalReader);
                            } else {
                                startDecryptTask(pdfFile, appPath, cid, openWithExternalReader);
                            }
                        } else {
                            // Same handling as the microapp case: drop the row, notify the user
                            // and log the missing path.
                            DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
                            NotificationHandler.routeNotification(PdfViewerScreen.this,
                                    getResources().getString(R.string.content_cannot_open),
                                    getResources().getString(R.string.content_deleted_by_user),
                                    175, 0, false, "");
                            Utils.logCrashToFile(175, "URL " + appPath + " Error:" + appPath, SessionState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this, null);
                        }
                    }
                } else {
                    NotificationHandler.routeNotification(PdfViewerScreen.this,
                            getResources().getString(R.string.video_playing_error),
                            getResources().getString(R.string.sdcard_removed),
                            175, 0, false, "");
                }
            } catch (Exception e) {
                logError(e, "playPDFButtonPressed");
            }
        }
    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Applies the same landscape and portrait widths as initViews when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);

        int orient = myConfig.orientation;

        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            fitContentWidth();
        } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void onStop() {
        // The current cid is cleared on stop only for items whose type is not pdf; pdf items keep
        // it for work that runs after the screen stops.
        if (!contentData.getType().equalsIgnoreCase("pdf")) {
            StoragePaths.setCurrentCid(null);
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Only old platform versions finish after the external viewer returns; newer ones stay on
        // this screen.
        if (requestCode == pdfRequestCode) {
            if (Utils.getOsVersionString().startsWith("2.3") || Utils.getOsVersionString().startsWith("2.2")) {
                pdfOpened = true;
                finish();
            }
        }
    }

    /**
     * click events
     */
    @Override
    public void onClick(View v) {
        String jObjString = "";
        switch (v.getId()) {
            case R.id.sharePDFSection:
                try {
                    // Sharing needs a fully opened file: before that a wait toast is shown, a null
                    // file shows the same toast, and a file that no longer exists is skipped
                    // without a message.
                    if (fullyLoaded) {
                        if (pdfFile == null || !pdfFile.exists() || !pdfFile.isFile()) {
                            if (pdfFile == null) {
                                Toast.makeText(this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            shareByEmail(PdfViewerScreen.this, contentData.getTitle(), contentData.getInfo(), pdfFile);
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logError(e, "sharePDFSection");
                }
                break;
            case R.id.viewOnWebSection:
                // Clears the open guard and sends the file to an external viewer through the
                // decrypt path.
                openPdfHandled = false;
                playPdf(true);
                break;
            case R.id.btn_Inside_BookmarkSection:
                // The icon, the flag and the database change first; the server request follows,
                // and a failure broadcast with position -1 reverts the change in ActionReceiver.
                if (contentData.isBookMarked()) {
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                    contentData.setBookMarked(false);
                    channelId = DbManager.getInstance()
                            .getChannelId(SessionState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this);
                    DbManager.getInstance().saveBookmark(contentData.getCid(), 0);
                    try {
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("type", "setBookmark");

                        JSONObject jObj = new JSONObject();
                        jObj.put("channel_id", channelId);
                        jObj.put("uid", userId);
                        jObj.put("cid", contentId);
                        jObj.put("bookmark_status", "0");

                        mainObj.put("data", jObj);

                        jObjString = mainObj.toString();
                        Utils.logMessage("d", "request json", "==" + jObjString);
                    } catch (Exception e) {
                        logError(e, "btn_Inside_BookmarkSection");
                    }
                    Utils.startAsyncDownload(contentData, PdfViewerScreen.this, jObjString,
                            "Community.aspx", 276,
                            -1);
                } else {
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                    contentData.setBookMarked(true);
                    DbManager.getInstance().saveBookmark(contentData.getCid(), 1);
                    try {
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("type", "setBookmark");

                        JSONObject jObj = new JSONObject();
                        jObj.put("channel_id", channelId);
                        jObj.put("uid", userId);
                        jObj.put("cid", contentId);
                        jObj.put("bookmark_status", "1");

                        mainObj.put("data", jObj);

                        jObjString = mainObj.toString();
                        Utils.logMessage("d", "request json", "==" + jObjString);
                    } catch (Exception e) {
                        logError(e, "btn_Inside_BookmarkSection");
                    }
                    Utils.startAsyncDownload(contentData, PdfViewerScreen.this, jObjString,
                            "Community.aspx", 276,
                            -1);
                }
                break;

            case R.id.commentSection:
            case R.id.topbarCommentSection:
                openComments(false, "");
                break;
            // A saved item asks through a notification to resume, pause or delete, in that order
            // of checks; an unsaved item posts a save request whose result arrives as a save
            // broadcast.
            case R.id.downloadSection:
                try {
                    if (Utils.isNetworkConnected(PdfViewerScreen.this)) {
                        if (downloaded) {
                            if (isResumable()) {
                                NotificationHandler.routeNotification(
                                        getApplicationContext(),
                                        getResources().getString(
                                                R.string.download),
                                        getResources().getString(
                                                R.string.downloading_resume_message),
                                        182,
                                        0, false, contentId);
                            } else if (isPaused()) {
                                NotificationHandler.routeNotification(
                                        getApplicationContext(),
                                        getResources().getString(
                                                R.string.download),
                                        getResources().getString(
                                                R.string.downloading_pause_message),
                                        181,
                                        0, false, contentId);

                            } else {
                                NotificationHandler.routeNotification(
                                        getApplicationContext(),
                                        getResources().getString(
                                                R.string.delete_title),
                                        getResources().getString(
                                                R.string.delete_message),
                                        177,
                                        0, false, contentId);
                            }
                        } else {
                            String postData = Utils.putSaveToDBJson(PdfViewerScreen.this, contentId, "KB");
                            Utils.hitGenericApiWithData(PdfViewerScreen.this, "saveToDb", postData,
                                    "ContentDownload.aspx",
                                    276, "");
                        }
                    } else {
                        // Offline presses show a toast and change nothing.
                        Toast.makeText(PdfViewerScreen.this,
                                getResources().getString(R.string.internet_not_connected),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    logError(e, "downloadSection");
                }
                break;
            case R.id.backSection:
                closeActivity();
                break;
            case R.id.bottomRecommendSection:
                if (Utils.isNetworkConnected(PdfViewerScreen.this)) {
                    // Opens the user picker for this cid with a bottom-to-top animation and sets
                    // its static flag after starting it.
                    if (contentData.isCan_recommend()) {
                        Intent intent = new Intent(PdfViewerScreen.this, UserListActivity.class);
                        intent.putExtra("ContentId", contentData.getCid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                        UserListActivity.staticFlag = true;
                    } else {
                        Toast.makeText(PdfViewerScreen.this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NotificationHandler.routeNotification(PdfViewerScreen.this,
                            getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.no_connectivity),
                            11, 0, false, "");
                }
                break;
            // Toggles the like using the database state, updating the label, icon, flag and stored
            // row before sending the request; likeAction records the change for the result.
            case R.id.worth_itSection:
                channelId = DbManager.getInstance()
                        .getChannelId(SessionState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this);
                Utils.logMessage("d", "is fav==", "==" + contentData.isFav());
                if (DbManager.getInstance().isLiked(contentId)) {
                    try {
                        // A label that is not a plain number makes parseInt throw; the empty catch
                        // leaves it unchanged and the rest of the toggle still runs. A count of 0
                        // is never lowered.
                        int likesCnt = Integer.parseInt(likesText.getText().toString());
                        if (likesCnt > 0) {
                            likesText.setText(likesCnt - 1 + "");
                        }
                    } catch (Exception e) {
                    }

                    likeImage.setImageResource(R.drawable.ic_like_outline);
                    contentData.setFav(false);
                    likeAction = "decremented";
                    DbManager.getInstance().saveBookmark(contentData.getCid(), 0, (int) contentData.getLikes());
                    Utils.hitFeedAction(PdfViewerScreen.this, contentData.getCid(), userId, channelId, "0", "setLike");
                } else {
                    try {
                        // The new label is the item's stored likes plus one, not the label's
                        // current text.
                        int likesCnt = (int) contentData.getLikes() + 1;
                        likesText.setText(likesCnt + "");
                    } catch (Exception e) {
                    }

                    likeImage.setImageResource(R.drawable.ic_like_filled);
                    contentData.setFav(true);
                    likeAction = "incremented";
                    DbManager.getInstance().saveBookmark(contentData.getCid(), 1, (int) contentData.getLikes());
                    Utils.hitFeedAction(PdfViewerScreen.this, contentData.getCid(), userId, channelId, "1", "setLike");
                }
                break;
            default:
                break;
        }
    }

    private void updateButtonStates() {
        // isLiked drives the like state and isBookmarked drives the bookmark state. Both
        // icons and flags on contentData are synced from the database at start.
        if (DbManager.getInstance().isLiked(contentData.getCid())) {
            Utils.logMessage("d", "inside set values", "is data vo fav=" + contentData.isFav());
            likeImage.setImageResource(R.drawable.ic_like_filled);
            contentData.setFav(true);
        } else {
            Utils.logMessage("d", "inside set values", "is data vo fav=" + contentData.isFav());
            likeImage.setImageResource(R.drawable.ic_like_outline);
            contentData.setFav(false);
        }

        if (DbManager.getInstance().isBookmarked(contentData.getCid())) {
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
            contentData.setBookMarked(true);
        } else {
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            contentData.setBookMarked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // closeActivity sets the result and finishes before the platform back handling runs.
        closeActivity();
        super.onBackPressed();
    }
}
