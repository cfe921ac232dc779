/*
 * Shows a list of channels that arrives in the launching intent as a JSON string, along with the
 * user's email and a back control. onCreate reads the intent extras, then initViews sets up the
 * views and fonts, then setupAdapter hands the list and both email strings to AppListAdapter. A
 * FinishReceiver is registered on each resume and closes the activity when the
 * "finish_all_activities_close_app" local broadcast arrives. onBackPressed can send that same
 * broadcast when StoragePaths.finishAllOnBack is set.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AppListAdapter;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.config.StoragePaths;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelListActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public static final String TAG = ChannelListActivity.class.getSimpleName();
    public FinishReceiver finishReceiver;
    public SharedPreferences prefs;
    /**
     * Assigned when the instance is constructed, so it always refers to this activity. It is used
     * wherever a Context is passed along, as in the adapter and in the layout helpers.
     */
    public Context context = this;
    public TextView tvBack, tvAppVersion;
    public TextView tvEmail, tvSelectChannel;
    public ImageThumbLayout splashtopLogo;
    /**
     * email falls back to "" when its extra is missing. emailToShow is read without a default, so
     * it becomes null when "email_to_show" is absent.
     */
    public String email = "", emailToShow = "";
    public RelativeLayout statusBarGradientView;
    public RecyclerView channelRecyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Stays null when the intent has no extras or when the "channel_list" string is not valid
     * JSON. The JSONException is swallowed in onCreate, and the adapter receives whatever value is
     * here.
     */
    public JSONArray channelList;
    public Typeface typefaceRegular, typefaceSemiBold, typefaceLight, typefaceLightTitle, typefaceRegularEmail;

    /**
     * Needs setContentView to have run first. setListeners and applyTypefaces are called near the
     * end because they use the views and typefaces assigned above.
     */
    private void initViews() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvAppVersion = (TextView) findViewById(R.id.appVersionName);

        tvSelectChannel = (TextView) findViewById(R.id.tv_select_channel);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        splashtopLogo = (ImageThumbLayout) findViewById(R.id.splashtop);
        statusBarGradientView = findViewById(R.id.status_bar_gradient_view);
        typefaceLightTitle = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");

        typefaceRegular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        typefaceSemiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        typefaceRegularEmail = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        typefaceLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        splashtopLogo.setAdjustViewBounds(true);
        splashtopLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The label reads as the app name string, then " v", then the version name. The content
        // description puts the appVersiontext string in front of the same text for screen readers.
        tvAppVersion.setText(getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        tvAppVersion.setContentDescription(getResources().getString(R.string.appVersiontext) + getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        tvAppVersion.setPadding(0, 0, 0, 0);
        setListeners();
        applyTypefaces();
        // A zero height leaves the gradient view as laid out. Otherwise the view is made
        // INVISIBLE, which keeps its space, and it is resized to the status bar height so the
        // content below starts under the bar.
        int statusBarHeight = Utils.getStatusBarHeight(this);
        if (statusBarHeight != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.adjustLayoutHeightToWindow(context, statusBarGradientView, statusBarHeight);
        }

        tvEmail.setText(emailToShow);
    }

    /**
     * Called from onResume on every resume, while the only unregister is in onDestroy. Priority 1
     * is set on the filter, and only the finish-all action is added, so FinishReceiver sees
     * nothing else.
     */
    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(ChannelListActivity.this, intentFilter, finishReceiver);
    }

    private void setListeners() {
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The broadcast goes out before super.onBackPressed, so every receiver of the finish-all
        // action closes its activity, including this one's FinishReceiver. No extras are attached.
        if (StoragePaths.finishAllOnBack) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", ChannelListActivity.this, null);
        }
        super.onBackPressed();
    }

    /**
     * Depends on initViews having assigned every view and typeface. Calling it earlier would throw
     * on the null views.
     */
    public final void applyTypefaces() {
        tvBack.setTypeface(typefaceRegular);
        tvAppVersion.setTypeface(typefaceRegular);


        tvSelectChannel.setTypeface(typefaceLightTitle);
        tvEmail.setTypeface(typefaceRegularEmail);
    }

    private void setupAdapter() {
        // AppListAdapter receives the raw JSONArray, which may be null, together with both email
        // strings.
        adapter = new AppListAdapter(context, channelList, email, emailToShow);
        channelRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back text view has this activity as its listener. It finishes with a
        // slide-to-right animation, and other ids fall through untouched.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        // Created here so the receiver object already exists when onResume registers it.
        finishReceiver = new FinishReceiver();
        channelRecyclerView = findViewById(R.id.channel_recycler_view);
        channelRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        channelRecyclerView.setLayoutManager(layoutManager);
        // With no extras at all, channelList stays null and the emails keep their "" defaults.
        if (getIntent().getExtras() != null) {
            try {
                channelList = new JSONArray(getIntent().getExtras().getString("channel_list"));
            } catch (JSONException e) {

            }
            email = getIntent().getExtras().getString("email", "");
            emailToShow = getIntent().getExtras().getString("email_to_show");
        }

        // initViews must run before setupAdapter. setupAdapter only needs channelRecyclerView,
        // which is assigned above, but the adapter is built with emailToShow as set from the
        // extras.
        initViews();
        setupAdapter();

    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(ChannelListActivity.this, finishReceiver);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // The screen-sleep report is made before the superclass pause handling runs.
        Utils.reportScreenSleep(ChannelListActivity.this);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.logMessage("e", TAG, "onResume: ChannelListActivity onResume called");
        Utils.initSessionCallback();

        // Register Finish receiver
        registerFinishReceiver();

        // This is the same preferences file that CustomHomeScreenActivity passes to
        // Utils.handleAppResume, so both screens share the pause and resume state.
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(ChannelListActivity.this, prefs);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * An inner, non-static class, so finish and overridePendingTransition act on the enclosing
     * activity. fade_in is used for both the enter and exit animation.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                finish();
            }
        }
    }
}
