/*
 * Hosts a Cordova web view inside a fragment and acts as both its CordovaInterface and its page
 * handler. onCreate builds the engine and the web view. onCreateView inflates the layout, then
 * loads the URL from the arguments. The start, stop, pause, resume and destroy callbacks forward
 * to the web view. A receiver registered in onStart and removed in onStop fires a document event
 * in the page when a profile image update is broadcast. The static selectedCategory is shared by
 * all instances.
 */
package app.slideshow;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.core.SessionState;
import app.core.UserAgentHelper;
import app.db.DatabaseHelper;
import app.net.tasks.ApiClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;

public class BannerFragment extends Fragment implements CordovaInterface, CordovaPageHandler {
    public static final String[] webViewArgs = {"Xwalk", "--disable-pull-to-refresh-effect"};
    /**
     * Static, so one value is shared by every instance; bindViews replaces it with a fresh
     * CategoryVO each time and fills it only when the arguments come from the grid.
     */
    public static CategoryVO selectedCategory;
    public boolean backEnabled = true;
    public RelativeLayout progressBar;
    public RelativeLayout webViewContainer;
    public TextView skipButton;
    public ApiClient helper;
    public String url;
    public Typeface lightFont;
    public boolean fromSignIn;
    public Typeface regularFont;
    public Typeface semiBoldFont;
    public Typeface extraLightFont;
    public CordovaWebView webView;
    public ProfileUpdateReceiver receiver;
    public final ExecutorService threadExecutor = Executors
            .newCachedThreadPool();
    public CordovaPlugin activityResultCallback = null;
    public boolean splashVisible = true;
    /**
     * Filled in onCreate with the user agent suffix before the engine is created from it, so the
     * setting is in place when the engine is built.
     */
    public CordovaPreferences cordovaPreferences = new CordovaPreferences();

    public BannerFragment() {
    }

    public static CategoryVO getSelectedCategory() {
        return selectedCategory;
    }

    public static void setSelectedCategory(CategoryVO category) {
        BannerFragment.selectedCategory = category;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One try block covers all of setup: if a step throws, it is logged and every later step
        // is skipped, so webView, receiver or helper can remain null.
        try {
            Utils.isMigrationDone = false;
            SessionState.getInstance().getMeta().getApplicationVO();

            // Phones are locked to portrait; when the isTablet resource is true, the activity's
            // orientation is left unchanged.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            cordovaPreferences.set("AppendUserAgent", UserAgentHelper.getUserAgent(getActivity()));
            // createEngine builds the engine from this class name and the preferences above, so
            // the user agent preference must already be set.
            String engineClassName = SystemWebViewEngine.class.getCanonicalName();
            CordovaWebViewEngine engine = CordovaWebViewImpl
                    .createEngine(getActivity(), cordovaPreferences, engineClassName);
            webView = new CordovaWebViewImpl(engine);
            webView.getView().setId(100);
            webView.getView().setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            // Config.init loads the plugin entries and preferences that webView.init reads next,
            // so it must run first; the isInitialized check keeps init from running twice on the
            // same web view.
            Config.init(getActivity());
            if (!webView.isInitialized()) {
                webView.init(this, Config.getPluginEntries(), Config.getPreferences(), this);
            }

            // The field must be assigned before onStart's registerReceiver, which registers this field.
            receiver = new ProfileUpdateReceiver();
            helper = new ApiClient(getActivity());
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "BannerScreen");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_banner_screenfragment, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Binds views, loads fonts and reads the arguments; it calls getActivity throughout, so it
     * must run while the fragment is attached, and webView from onCreate must exist whenever a URL
     * argument is present.
     */
    public final void bindViews(View view) {
        skipButton = (TextView) view.findViewById(R.id.skipButton);
        webViewContainer = (RelativeLayout) view.findViewById(R.id.webviewLayout);
        progressBar = (RelativeLayout) view.findViewById(R.id.banner_progress_bar);

        selectedCategory = new CategoryVO();

        // Only the call is kept; the returned instance is discarded.
        DatabaseHelper.getInstance(getActivity());
        lightFont = Typeface.createFromAsset(getActivity().getAssets(),
                "Montserrat_Light.ttf");

        extraLightFont = Typeface.createFromAsset(getActivity().getAssets(),
                "Montserrat_ExtraLight.ttf");


        regularFont = Typeface.createFromAsset(getActivity().getAssets(),
                "Montserrat_Light.ttf");

        semiBoldFont = Typeface.createFromAsset(getActivity().getAssets(),
                "Montserrat_SemiBold.ttf");

        skipButton.setTypeface(lightFont);


        // The cast requires the host activity to be a HomePackageActivity; any other host throws
        // ClassCastException when the button is clicked.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePackageActivity) getActivity()).onBackPressed();
            }
        });

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // A URL is loaded only when the argument is present and not empty. With fromGrid
            // false, the uid is appended to that URL's query string; with fromGrid true, the
            // argument only gates loading and the bundled catalogue page is loaded instead.
            if (bundle.getString("url") != null && !bundle.getString("url").equals("")) {
                url = bundle.getString("url");
                boolean fromGrid = bundle.getBoolean("fromGrid");
                if (!fromGrid) {
                    url = Utils.appendUidToQueryString(url, getActivity());
                } else {
                    url = "file:///android_asset/appcatalogue/index.html";
                }

                Utils.logMessage("e", "Banner URL", url);
                // Loading and adding the view happen only on API level 8 or later, and the
                // container gets the web view only after loadUrl has been issued.
                if (Utils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                    webView.loadUrl(url);
                    webViewContainer.addView(webView.getView());
                }
            }

            // Read again outside the URL branch, so the close label and the category copy apply
            // even when no URL was given.
            boolean fromGrid = bundle.getBoolean("fromGrid");
            if (fromGrid) {
                skipButton.setText(getResources().getString(R.string.close));
                // Copies each field of the CatalogueData singleton into the static
                // selectedCategory created above.
                selectedCategory.setCategoryId(CatalogueData.getInstance().getId());
                selectedCategory.setType(CatalogueData.getInstance().getType());
                selectedCategory.setName(CatalogueData.getInstance().getName());
                selectedCategory.setImageUrl(CatalogueData.getInstance().getImageUrl());
                selectedCategory.setPlugin_description(CatalogueData.getInstance().getPluginDescription());
                selectedCategory.setWhats_new(CatalogueData.getInstance().getWhatNew());
                selectedCategory.setZipVersionCode(CatalogueData.getInstance().getZipVersionCode());
                selectedCategory.setOldZipVersionCode(CatalogueData.getInstance().getOldZipVersionCode());
                selectedCategory.setSupportEmail(CatalogueData.getInstance().getSupportEmail());
                selectedCategory.setSupportPhone(CatalogueData.getInstance().getSupportPhone());
                selectedCategory.setTotalRating(CatalogueData.getInstance().getTotalRating());
                selectedCategory.setAverageRating(CatalogueData.getInstance().getAverageRating());

                selectedCategory.setMyRating(CatalogueData.getInstance().getMyRating());
                selectedCategory.setMyFavorite(CatalogueData.getInstance().getMyFavourite());
                selectedCategory.setDescription(CatalogueData.getInstance().getDescription());
            }
            // getBoolean returns false when the key is absent.
            fromSignIn = bundle.getBoolean("fromSignIn");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, as onStop unregisters it.
        registerReceiver();
        webView.handleStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with registerReceiver in onStart, so the receiver is registered only while the
        // fragment is started.
        Utils.unregisterLocalReceiver(getActivity(), receiver);
        webView.handleStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.handlePause(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.handleResume(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView can be null here when onCreate failed before creating it.
        if (webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Listens for two actions at priority 1 through the local receiver helper; any exception while
     * registering is ignored, leaving the receiver unregistered until the next onStart.
     */
    private void registerReceiver() {
        try {
            IntentFilter activityReceiverIntentFilter = new IntentFilter();
            activityReceiverIntentFilter.setPriority(1);
            activityReceiverIntentFilter.addAction("finish_all_activities_close_app");
            activityReceiverIntentFilter.addAction("profileImageUpdate");
            Utils.registerLocalReceiver(getActivity(), activityReceiverIntentFilter, receiver);

        } catch (Exception e) {
        }
    }

    @Override
    public void onPageLoadStarted(String url) {
        Utils.logMessage("e", "Banner Activity", "Load Started");
    }

    @Override
    public void onPageLoadFinished(String url) {

        // Runs after every page load: turns off text selection and the long-press callout, and
        // clears any current selection.
        webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
        webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
        webView.sendJavascript("window.getSelection().removeAllRanges();");

        // The progress bar is hidden once a page finishes loading.
        progressBar.setVisibility(View.GONE);
        Utils.logMessage("e", "Banner Activity", "Load Stopped");
    }

    @Override
    public void onPageLoadError(String url, int errorCode) {

    }

    /**
     * Returns null for every message id.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }


    /**
     * Permission and activity requests from plugins are dropped without any callback, and
     * hasPermission below returns false for every permission.
     */
    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void showStatusBar() {

    }

    @Override
    public void hideStatusBar() {

    }

    /**
     * Each call creates a new cached thread pool rather than returning threadExecutor.
     */
    @Override
    public ExecutorService getThreadPool() {
        return Executors.newCachedThreadPool();
    }


    @Override
    public void resetStatusBarColor() {

    }

    @Override
    public void setStatusBarGradient(GradientDrawable gradient) {

    }

    /**
     * Inner rather than static, so onReceive can reach the fragment's webView.
     */
    public class ProfileUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws NullPointerException here, which the catch below logs.
                if (intent.getAction().equals("profileImageUpdate")) {
                    // Loading a javascript: URL runs the script in the current page, which fires
                    // the profile update document event through cordova.
                    webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
                } else {
                    if (intent.getAction().equals("finish_all_activities_close_app")) {
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "BannerScreenFragment");
            }
        }
    }
}
