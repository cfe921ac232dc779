/*
 * Shows a full-screen dialog that offers, or forces, the download and install of a home-screen
 * package for one category. The fragment arguments supply the download URL, the category id, the
 * download type and an initial-upgrade flag. The static currentCategory supplies the icon and the
 * name. Once the views exist, onActivityCreated may start the install on its own. Download
 * progress then arrives as local broadcasts to ActionReceiver, which is registered in onResume and
 * unregistered in onPause; at 100 the dialog closes and asks for the custom home screen to open.
 * The context set in onAttach and the rootView inflated in onCreateView must both exist before
 * onActivityCreated runs.
 */
package com.cysaro.dronalite.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.db.DbManager;
import com.bumptech.glide.Glide;
import app.listeners.FileDownloadListener;

import java.io.File;

@Deprecated
public class HomeScreenUpdateFragment extends DialogFragment implements View.OnClickListener,  FileDownloadListener {

    /**
     * Static, so it is shared by every instance. It must be set before onCreateView, which reads
     * its image URL and name without a null check.
     */
    public static CategoryVO currentCategory;
    public String downloadUrl;
    public String categoryId;
    /**
     * "OPT" (case-insensitive) shows the skip button and "FORCE" hides it. Any other value leaves
     * the layout's own visibility, and null throws in bindViews.
     */
    public String downloadType;
    /**
     * When true, the install starts without a tap and the progress milestones 40, 70 and 90 change
     * the title.
     */
    public boolean initialUpgrade;
    /**
     * Assigned in onAttach and used for assets, the files directory, network checks and local
     * broadcasts.
     */
    public Context context;
    public Typeface lightTypeface;
    public Typeface extraLightTypeface;
    public Typeface regularTypeface;

    public RelativeLayout installSection;
    @BindView(R.id.img_app_logo)
    ImageThumbLayout imgAppIcon;

    public RelativeLayout contentSection;
    public RelativeLayout progressSection;
    public RelativeLayout skipSection;
    public ProgressBar progressBar;

    public TextView installTextview;
    @BindView(R.id.title_textview)
    TextView titleTextview;
    @BindView(R.id.txt_app_name)
    TextView txtAppName;
    @BindView(R.id.tv_do_not_close)
    TextView tvDoNotClose;
    @BindView(R.id.tv_necessary)
    TextView tvNecessary;

    public TextView skipTextview;
    public TextView closeMessageTextview;

    public View rootView;
    /**
     * Created once in onCreate, so onResume and onPause register and unregister the same receiver
     * instance.
     */
    public ActionReceiver actionReceiver;


    public HomeScreenUpdateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without arguments these fields stay null or false, and a null downloadType then fails in
        // bindViews.
        if (getArguments() != null) {
            this.downloadUrl = getArguments().getString("package_download_url");
            this.categoryId = getArguments().getString("package_category_id");
            this.downloadType = getArguments().getString("package_download_type");
            this.initialUpgrade = getArguments().getBoolean("package_initial_upgrade");

        }
        this.actionReceiver = new ActionReceiver();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back dismisses the dialog and also finishes the host activity, so the screen underneath
        // is not shown.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            public void onBackPressed() {
                dismiss();
                getActivity().finish();
            }
        };
        try {
            dialog.getWindow().requestFeature(1);
        } catch (Exception e) {
            logError(e, "onCreateDialog");
        }
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Uses a transparent background and ignores outside touches; onStart later sets an
            // opaque background and full-screen size.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().setCanceledOnTouchOutside(false);

            this.rootView = inflater.inflate(R.layout.fragment_home_screen_update, container, false);
            ButterKnife.bind(this, rootView);


            // Any exception in this block is only logged, and the method then returns whatever
            // rootView holds, which may still be null.
            lightTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Light.ttf");
            extraLightTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_ExtraLight.ttf");
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Regular.ttf");


            // The cached icon path is filesDir/dhq/Images/ followed by the image URL's file name
            // without its extension and with ".png" added.
            String iconPath = context.getFilesDir() + "/dhq/Images";
            File iconFolder = new File(iconPath);
            File myImage = new File(iconFolder, Utils.getFileNameWithoutExtension(currentCategory.getImageUrl()) + ".png");

            // Reads the cached file and falls back to the bundled appicon drawable when no bitmap
            // can be loaded.
            if (Utils.loadBitmapFromFile(myImage) != null) {
                imgAppIcon.setImageBitmap(Utils.loadBitmapFromFile(myImage));
            } else {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
                imgAppIcon.setImageBitmap(bm);
            }
            // When a URL exists, Glide loads it over the bitmap set above, using appicon as the
            // placeholder and caching all variants on disk.
            if (currentCategory.getImageUrl() != null && !currentCategory.getImageUrl().isEmpty()) {
                Glide.with(this.context)
                        .load(currentCategory.getImageUrl())
                        .placeholder(R.drawable.appicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgAppIcon);
            }
            // Deletes the cached PNG after its bitmap has been read.
            Utils.deleteRecursively(myImage);
            imgAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            txtAppName.setText(Utils.getJsonStringFromUTF8(currentCategory.getName()));
            txtAppName.setTypeface(Typeface.createFromAsset(context.getAssets(), "Montserrat_Light.ttf"));

            titleTextview.setTypeface(lightTypeface);
        } catch (Exception e) {
            logError(e, "onCreateView");
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the rootView from onCreateView.
        bindViews();
        // Going offline does not return early; if an install is triggered below, startInstall
        // shows the offline title itself.
        if (!Utils.isNetworkConnected(this.context)) {
            showOfflineState();
        }
        // A stored old home-screen category whose id differs from the current one counts as a
        // change. If comparing the ids throws, the exception is logged and the category is treated
        // as unchanged.
        CategoryVO ocvo = DbManager.getInstance().getOldHomescreenCategory();
        boolean isCategoryChanged = false;
        if (ocvo != null && currentCategory != null) {
            try {
                if (!ocvo.getCategoryId().equals(currentCategory.getCategoryId())) {
                    isCategoryChanged = true;
                }
            } catch (Exception e) {
                Utils.logException(e, "onActivityCreated", "HomeScreenUpdateFragment");
            }
        }

        // Example: with initialUpgrade false and categoryId "12", the status key "cat12" being
        // true starts the install with no tap.
        if (initialUpgrade || DbManager.getInstance().isVideoDownloadStatusTrue("cat" + this.categoryId) || isCategoryChanged) {
            startInstall();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Install starts the download. Skip dismisses the dialog and broadcasts
     * action_show_old_homescrn.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.install_section:
                startInstall();
                break;
            case R.id.skip_section:
                dismiss();
                Utils.sendLocalBroadcast("action_show_old_homescrn", context, null);
                break;
        }
    }

    public void logError(Exception e, String methodName) {
        Utils.logException(e, methodName, "HomeScreenUpdateFragment");
    }

    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                // -1 is MATCH_PARENT for both dimensions, and color -1 is opaque white.
                dialog.getWindow().setLayout(-1, -1);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
            }
        } catch (Exception e) {
            logError(e, "onStart");
        }
    }

    public void onResume() {
        super.onResume();
        // Updates are received only between onResume and onPause.
        registerReceiver();
    }

    public void onPause() {
        Utils.unregisterLocalReceiver(this.context, this.actionReceiver);
        super.onPause();
    }

    // Reacts to app close requests, download progress and loss of connectivity.
    public class ActionReceiver extends BroadcastReceiver {
        /**
         * Progress is read from the int keyed "action_progress_update" inside the extras bundle
         * named "bundle". A missing key or bundle ends in the catch and is logged. The title
         * milestones need exact values, so a jump from 39 to 41 skips the 40 text. 100 finishes
         * the download whatever initialUpgrade is.
         */
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    dismiss();
                } else if (intent.getAction().equals("action_progress_update")) {
                    int progress = intent.getExtras().getBundle("bundle").getInt("action_progress_update");
                    Utils.logMessage("e", "Custom Home Screen", "Progress:" + progress);
                    progressBar.setProgress(progress);

                    if (progress == 40 && initialUpgrade) {
                        titleTextview.setText(getResources().getString(R.string.assets_update));
                    } else if (progress == 70 && initialUpgrade) {
                        titleTextview.setText(getResources().getString(R.string.config_update));
                    } else if (progress == 90 && initialUpgrade) {
                        titleTextview.setText(getResources().getString(R.string.ready_update));
                    }

                    if (progress == 100) {
                        onDownloadFinished();
                    }

                } else if (intent.getAction().equals("internetLost")) {
                    showOfflineState();
                }
            } catch (Exception e) {
                logError(e, "onReceive");
            }
        }
    }

    private void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_progress_update");
            intentFilter.addAction("internetLost");
            Utils.registerLocalReceiver(this.context, intentFilter, this.actionReceiver);
        } catch (Exception e) {
            logError(e, "registerLocalBroadCastManager");
        }

    }

    /**
     * Finds the remaining views in rootView, sets the skip button's visibility from downloadType,
     * applies the regular font and routes both buttons to onClick.
     */
    public void bindViews() {
        installTextview = (TextView) this.rootView.findViewById(R.id.install_textview);
        closeMessageTextview = (TextView) this.rootView.findViewById(R.id.close_message_textview);
        skipTextview = (TextView) this.rootView.findViewById(R.id.skip_textview);

        installSection = this.rootView.findViewById(R.id.install_section);
        contentSection = this.rootView.findViewById(R.id.content_section);
        progressSection = this.rootView.findViewById(R.id.progress_section);
        skipSection = this.rootView.findViewById(R.id.skip_section);
        progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);

        if (downloadType.equalsIgnoreCase("OPT")) {

            skipSection.setVisibility(View.VISIBLE);
        } else if (downloadType.equalsIgnoreCase("FORCE")) {

            skipSection.setVisibility(View.GONE);
        }

        titleTextview.setTypeface(regularTypeface);
        installTextview.setTypeface(regularTypeface);
        closeMessageTextview.setTypeface(regularTypeface);
        skipTextview.setTypeface(regularTypeface);

        installSection.setOnClickListener(this);
        skipSection.setOnClickListener(this);

        // The install button starts out drawn with the pressed-state background.
        installSection.setBackgroundResource(R.drawable.button_custom_homescreen_pressed);
    }

    /**
     * Online, it shows the progress section and starts the download. Offline, it only sets the
     * offline title and leaves the progress section hidden.
     */
    public void startInstall() {

        contentSection.setVisibility(View.GONE);
        skipSection.setVisibility(View.GONE);

        if (Utils.isNetworkConnected(this.context)) {
            if (initialUpgrade) {
                titleTextview.setText(getResources().getString(R.string.checking_update));
            } else {
                titleTextview.setText(getResources().getString(R.string.installing_update));
            }
            progressSection.setVisibility(View.VISIBLE);
            // Uses the same "cat"+categoryId key that onActivityCreated checks, with this fragment
            // as the download listener.
            Utils.startVideoDownload(downloadUrl, "cat" + this.categoryId, null, this.context, this, 1);
        } else {
            titleTextview.setText(getResources().getString(R.string.you_are_offline));
        }
    }

    /**
     * Hides all four sections so that only the offline title stays visible.
     */
    public final void showOfflineState() {
        contentSection.setVisibility(View.GONE);
        progressSection.setVisibility(View.GONE);
        installSection.setVisibility(View.GONE);
        skipSection.setVisibility(View.GONE);
        titleTextview.setText(getResources().getString(R.string.you_are_offline));
    }

    /**
     * Dismisses the dialog before broadcasting open_custom_home_screen.
     */
    public final void onDownloadFinished() {
        Utils.logMessage("e", "Custom Home Screen", "Download completed");
        dismiss();
        Utils.sendLocalBroadcast("open_custom_home_screen", context, null);
    }

    /**
     * These listener callbacks only log; completion is driven by the progress broadcast reaching
     * 100.
     */
    @Override
    public void onFileDownloadStarted() {
        Utils.logMessage("e", "Custom Home Screen", "Download started");
    }

    @Override
    public void onFileDownloadCancel() {
        Utils.logMessage("e", "Custom Home Screen", "Download canceled");
    }

    @Override
    public void onFileDownloadComplete(Integer id, Context context, String path) {

    }


}
