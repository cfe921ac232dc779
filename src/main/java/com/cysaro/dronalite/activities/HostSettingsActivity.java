/*
 * Lets the user choose between the cloud host and a self-hosted server, and for a self-hosted
 * server pick a protocol and enter a host name. onCreate builds the views and spinners, then
 * setupListeners loads the saved choices from three SharedPreferences files and calls
 * updateHostFields to match the spinners and field visibility to them. The hostType and protocol
 * fields are shared state: the spinner listeners write them, while validateInput and the apply
 * handler read them. Applying saves all three preferences, sends a local broadcast, records
 * self-hosted domains in the database and closes the screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.drona5.R;

import app.adapters.HostNameAdapter;
import app.db.DbManager;
import app.widgets.MessageDialog;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class HostSettingsActivity extends AbstractAppPauseActivity implements View.OnClickListener
{
    public FinishReceiver receiver;
    public GifImageView progressBar;
    /**
     * Defaults match the fallback values read from preferences in setupListeners; hostType only
     * ever holds "dronahq_cloud" or "self_hosted".
     */
    public String protocol = "https", hostType = "dronahq_cloud";
    /**
     * Order matters: index 0 maps to the cloud value and index 1 to self-hosted, both in the
     * spinner listener and in updateHostFields.
     */
    public ArrayList hostTypeItems;
    /**
     * Index 0 is "https" and index 1 is "http"; the listener copies the selected string into
     * protocol, and updateHostFields selects by this same order.
     */
    public ArrayList protocolItems;
    public TextView categoryNameText,hostTypeLabel, protocolLabel, hostNameLabel,previousHostsLabel, applySettingsText,clearAllText;
    public Spinner hostTypeSpinner,protocolSpinner;
    public EditText hostNameEditText;
    public ImageView backImage;
    /**
     * Loaded from asset font files in initViews; each alt variant loads the same file as its base
     * typeface.
     */
    public Typeface light, regular, semibold, lightalt, regularalt,semiboldalt,medium;
    public RelativeLayout protocolLayout, hostNameLayout,previousHostsLayout,backSection;
    public RecyclerView previousHostsRecycler;
    public LinearLayoutManager layoutManager;

    /**
     * Must run after setContentView, because every lookup here returns null otherwise. It ends
     * with populateSpinners, which needs the spinner views found above.
     */
    private void initViews()
    {
        backImage = (ImageView) findViewById(R.id.back);
        backSection = (RelativeLayout) findViewById(R.id.back_section);
        categoryNameText = (TextView) findViewById(R.id.category_name);
        hostTypeLabel = (TextView) findViewById(R.id.host_type_label);
        hostTypeSpinner = (Spinner) findViewById(R.id.host_type_sp);
        protocolLabel = (TextView) findViewById(R.id.protocol_label);
        protocolSpinner = (Spinner) findViewById(R.id.protocol_sp);
        hostNameLabel = (TextView) findViewById(R.id.host_name_label);
        hostNameEditText = (EditText) findViewById(R.id.host_name_edittext);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        previousHostsLabel = (TextView) findViewById(R.id.tv_previous_hosts);
        previousHostsRecycler = (RecyclerView) findViewById(R.id.rv_previous_hosts);
        applySettingsText = (TextView) findViewById(R.id.tv_apply_settings);
        protocolLayout = (RelativeLayout) findViewById(R.id.protocol_rl);
        hostNameLayout = (RelativeLayout) findViewById(R.id.host_name_rl);
        previousHostsLayout = (RelativeLayout) findViewById(R.id.rl_previous_host_list);
        clearAllText = (TextView) findViewById(R.id.tv_clear_all);
        layoutManager = new LinearLayoutManager(this);
        previousHostsRecycler.setLayoutManager(layoutManager);
        previousHostsRecycler.setNestedScrollingEnabled(false);

        light = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semibold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        lightalt = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularalt = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiboldalt = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        medium = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        categoryNameText.setTypeface(semiboldalt);
        previousHostsLabel.setTypeface(medium);
        clearAllText.setTypeface(medium);
        hostTypeLabel.setTypeface(regular);
        protocolLabel.setTypeface(regular);
        hostNameLabel.setTypeface(regular);
        hostNameEditText.setTypeface(medium);
        applySettingsText.setTypeface(regular);
        populateSpinners();
    }

    /**
     * Called from onResume, so the receiver created in onCreate already exists when it is
     * registered.
     */
    private void registerFinishReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, receiver);
    }

    private void setupListeners(){
        backSection.setOnClickListener(this);
        applySettingsText.setOnClickListener(this);
        clearAllText.setOnClickListener(this);
        hostTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 selects the cloud value and any other position selects self-hosted.
                // updateHostFields then shows or hides the self-hosted fields.
                hostType = (i == 0) ? "dronahq_cloud" : "self_hosted";
                updateHostFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                protocol = (String) protocolItems.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Read after the listeners are attached, so the saved values replace the field defaults.
        // updateHostFields then moves both spinners to the saved positions, and later selection
        // callbacks report the stored choices.
        SharedPreferences hostTypePref = HostSettingsActivity.this.getSharedPreferences("hostTypePref", MODE_PRIVATE);
        hostType = hostTypePref.getString("hostType","dronahq_cloud");

        SharedPreferences protocolPref = HostSettingsActivity.this.getSharedPreferences("protocolPref", MODE_PRIVATE);
        protocol = protocolPref.getString("protocol","https");
        updateHostFields();
    }

    /**
     * Both adapters use the application context and share the dropdown layout. loadPreviousHosts
     * runs here before the host type is known, and updateHostFields later hides the list again in
     * cloud mode.
     */
    public final void populateSpinners(){
        hostTypeItems = new ArrayList();
        hostTypeItems.add("Example Cloud");
        hostTypeItems.add("Self Hosted");

        ArrayAdapter<String> sp1Adapter = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, hostTypeItems);
        sp1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hostTypeSpinner.setAdapter(sp1Adapter);

        protocolItems = new ArrayList();
        protocolItems.add("https");
        protocolItems.add("http");

        ArrayAdapter<String> sp2Adapter = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, protocolItems);
        sp2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protocolSpinner.setAdapter(sp2Adapter);

        loadPreviousHosts();
    }

    /**
     * Cloud mode hides the protocol, host name and previous-hosts sections. Self-hosted mode shows
     * the first two, selects protocol index 0 for "https" (case-insensitive) and index 1 for
     * anything else, restores the saved host name (empty text if none was saved), and lets
     * loadPreviousHosts decide whether the list is shown. For example, saved "self_hosted" with
     * "http" gives host type position 1 and protocol position 1.
     */
    public final void updateHostFields(){
        if (hostType.equalsIgnoreCase("dronahq_cloud")) {
            protocolLayout.setVisibility(View.GONE);
            hostNameLayout.setVisibility(View.GONE);
            previousHostsLayout.setVisibility(View.GONE);
            hostTypeSpinner.setSelection(0);

        } else {
            protocolLayout.setVisibility(View.VISIBLE);
            hostNameLayout.setVisibility(View.VISIBLE);
            hostTypeSpinner.setSelection(1);

            if (protocol.equalsIgnoreCase("https")) {
                protocolSpinner.setSelection(0);
            } else {
                protocolSpinner.setSelection(1);
            }
            SharedPreferences hostNamePref = HostSettingsActivity.this.getSharedPreferences("hostNamePref", MODE_PRIVATE);
            String hostName = hostNamePref.getString("hostName","");
            hostNameEditText.setText(hostName);
            loadPreviousHosts();
        }
    }

    /**
     * A null or empty domain list hides the section. Otherwise a new adapter is built on every
     * call and given the host name field and protocol spinner, so a reload after clearing shows
     * the current table state.
     */
    public final void loadPreviousHosts(){
        ArrayList domains = DbManager.getInstance().getDomains();

        if(domains == null || domains.isEmpty()){
            previousHostsLayout.setVisibility(View.GONE);
        }else{
            previousHostsLayout.setVisibility(View.VISIBLE);
            HostNameAdapter hostNameAdapter = new HostNameAdapter(this,domains,hostNameEditText,protocolSpinner);
            previousHostsRecycler.setAdapter(hostNameAdapter);
        }
    }

    /**
     * Cloud mode always passes and ignores the host field. In self-hosted mode the trimmed text
     * must be non-empty and must match Patterns.WEB_URL as a whole. For example, "   " trims to
     * empty and shows the empty-name message, "my host" fails the pattern because of the space,
     * and "example.com" passes.
     */
    public final boolean validateInput(){
        String hostName = hostNameEditText.getText().toString().trim();

        if(hostType.equalsIgnoreCase("dronahq_cloud")){
            return true;
        }

        if(TextUtils.isEmpty(hostName)){
            String message = getResources().getString(R.string.host_name_can_not_b_empty);
            showErrorDialog(hostNameEditText,message);
            return false;
        }

        if(!Patterns.WEB_URL.matcher(hostName).matches()){
            String message = getResources().getString(R.string.invalid_host_name);
            showErrorDialog(hostNameEditText,message);
            return false;
        }
        return true;
    }

    /**
     * The display width and height are passed to the dialog. OK returns focus to the offending
     * field before dismissing, while the close section only dismisses. Any exception is logged
     * under the name "showMessageForEditText".
     */
    private void showErrorDialog(final EditText editText, String msg){
        try{
            final MessageDialog messageDialog = new MessageDialog(this,android.R.style.Theme_Dialog);
            int width=getWindowManager().getDefaultDisplay().getWidth();
            int height=getWindowManager().getDefaultDisplay().getHeight();
            messageDialog.displayDialog(null,null,msg,getResources().getString(R.string.msgbox_title_Info),true,width,height);

            messageDialog.getOkButton().setOnClickListener(v -> {
                        editText.requestFocus();
                        messageDialog.dismiss();
                    }
            );
            messageDialog.getCloseSection().setOnClickListener(v -> messageDialog.dismiss());
        }catch (Exception e)
        {
            logError(e,"showMessageForEditText");
        }
    }

    /**
     * Tags every logged exception with this class name and the calling method name.
     */
    public void logError(Exception e,String method){
        Utils.logException(e, method,"HostSettingsActivity");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_section:
                finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                break;
            case R.id.tv_clear_all:
                // Wipes all stored domains; the reload that follows updates the list and its
                // visibility.
                DbManager.getInstance().clearDomainTable();
                loadPreviousHosts();
                break;
            case R.id.tv_apply_settings:
                // Nothing is saved or closed unless validation passes, and validateInput has
                // already shown a dialog on failure.
                if(validateInput()){
                    String hostName = hostNameEditText.getText().toString().trim();
                    SharedPreferences.Editor hostNameEditor = HostSettingsActivity.this.getSharedPreferences("hostNamePref", MODE_PRIVATE).edit();
                    // Each preference file is cleared before its single key is written, and commit
                    // is synchronous. All three values are stored before the broadcast is sent.
                    // The host name is saved even in cloud mode, taken from whatever text the
                    // hidden field holds.
                    hostNameEditor.clear();
                    hostNameEditor.putString("hostName",hostName);
                    hostNameEditor.commit();

                    SharedPreferences.Editor protocolPrefEditor = HostSettingsActivity.this.getSharedPreferences("protocolPref", MODE_PRIVATE).edit();
                    protocolPrefEditor.clear();
                    protocolPrefEditor.putString("protocol",protocol);
                    protocolPrefEditor.commit();

                    SharedPreferences.Editor hostTypePrefEditor = HostSettingsActivity.this.getSharedPreferences("hostTypePref", MODE_PRIVATE).edit();
                    hostTypePrefEditor.clear();
                    hostTypePrefEditor.putString("hostType",hostType);
                    hostTypePrefEditor.commit();

                    Utils.sendLocalBroadcast("action_update_host_name",
                            HostSettingsActivity.this,
                            null);
                    // Only self-hosted hosts are recorded. The protocol is read from the spinner's
                    // current position rather than the protocol field.
                    if(!hostType.equalsIgnoreCase("dronahq_cloud")){
                        DbManager.getInstance().insertDomain((String) protocolItems.get(protocolSpinner.getSelectedItemPosition()),hostNameEditText.getText().toString().trim());
                    }

                    // Clears the controller's request queue reference before the screen closes.
                    ApplicationController.getInstance().setRequestQueue(null);
                    overridePendingTransition(R.anim.fade_in , R.anim.fade_in);
                    finish();
                }
                break;
        }
    }

    /**
     * The order matters: content view, then views, then the receiver, then listeners. An exception
     * at any step is logged and the activity stays open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_host_settings);
            if (!getResources().getBoolean(R.bool.isTablet))
            {//If the screen is small like a mobile screen then orientation will be always portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            initViews();
            receiver = new FinishReceiver();
            setupListeners();
        }
        catch (Exception e){
            logError(e,"onCreate");
        }
    }

    /**
     * Registered for the close-app action in onResume and unregistered in onDestroy.
     */
    public class FinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("finish_all_activities_close_app"))
            {//If any activity needs to be finished then this broadcast will finish that activity.
                HostSettingsActivity.this.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, receiver);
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
        Utils.initSessionCallback();
        registerFinishReceiver();
    }
}
