/*
 * Hosts the SettingsScreen controller and turns results from its sub-screens into this screen's
 * own result. Sub-screen results 2 and 3 finish this screen with result 5, while 4 marks a change
 * that makes the back key finish with 5 instead of 11. The controller is registered as an observer
 * in onCreate and its observers are deleted in onDestroy. The session's checked flag is set true
 * on resume and false on stop.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.SessionState;
import app.dialogs.SettingsScreen;
import app.net.tasks.ApiClient;

public class SettingsActivity extends AbstractAppPauseActivity {

	private SettingsScreen settingsController;
	private boolean destroying;
	private ApiClient session;
	/**
	 * Set only by a sub-screen result of 4; it decides the back-key result.
	 */
	private boolean changedInSubscreen;
	private SharedPreferences prefs;
	
	public boolean isDestroying() 
	{
		return destroying;
	}

	public void setDestroying(boolean destroying) 
	{
		this.destroying = destroying;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode)
		{
		case 2:
			setResult(5);
			finish();
			break;
			
		case 3:
			setResult(5);
			finish();
			break;
			
		case 4:
			this.changedInSubscreen = true;
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() 
	{
		// When opened with the isFromSettings extra, back behaves normally and no controller
		// result is set.
		if(getIntent().getBooleanExtra("isFromSettings", false))
		{
			super.onBackPressed();
		}
		else if(this.changedInSubscreen)
		{
			settingsController.finishWithResult(5);
		}
		else
		{
			settingsController.finishWithResult(11);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		session = new ApiClient(this);
		boolean showChnOptn = false;

		// Without extras, the channel option flag stays false.
		if (getIntent().getExtras() != null)
		{
			showChnOptn = getIntent().getExtras().getBoolean(
					"splashscreen");
		}
		settingsController = new SettingsScreen(this);
		settingsController.initView(R.layout.settingslayout, showChnOptn);
		Utils.addDefaultObserver(settingsController);
		setContentView(settingsController.getRootView());
		AppUiHelper.applyStatusBarColor(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onDestroy() 
	{
		settingsController.deleteObservers();
		// Set after the controller's observers are removed; isDestroying reports it.
		setDestroying(true);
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
		// Set before the channel label is refreshed and pause state is restored.
		SessionState.getInstance().setIsChecked(true);
		settingsController.updateChannelLabel();
		Utils.initSessionCallback();
		prefs = this.getSharedPreferences("pause_resume_info_Pref", android.content.Context.MODE_PRIVATE);
		Utils.handleAppResume(this, prefs);
		super.onResume();
	}

	@Override
	public void onStop() 
	{
		SessionState.getInstance().setIsChecked(false);
		super.onStop();
	}
	
	
}
