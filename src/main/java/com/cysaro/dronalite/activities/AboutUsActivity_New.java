/*
 * Shows an about-us screen for the app. onCreate binds the views, loads fonts from assets, and
 * reloads session metadata from the database when both the category and action lists are empty. It
 * then shows the app's about-us text in a WebView when the text starts with "http", or as plain
 * text otherwise. A nested BroadcastReceiver is registered on each resume and unregistered on
 * destroy, and it finishes the activity when the "finish_all_activities_close_app" action arrives.
 * PageClient recolours page text after load to suit dark mode and sends tel: links to the dialer,
 * while the lifecycle hooks pause and resume WebView timers and report pause and resume through
 * Utils.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.SessionState;
import app.db.DbManager;

public class AboutUsActivity_New extends AbstractAppPauseActivity implements View.OnClickListener
{

	public WebView webView;
	public RelativeLayout backSection;
	public TextView categoryNameView, appNameView, descriptionView, buildVersionView;
	public ImageView logoView;
	/**
	 * Six faces are loaded in onCreate; titleFont and semiBoldFont come from the same asset, and
	 * only titleFont and mediumFont are applied to views.
	 */
	public Typeface light, regular, titleFont, semiBoldFont, extraLightFont, mediumFont;
	/**
	 * Assigned twice in onCreate, and only the second value, read after any metadata reload, is
	 * used for the description and the OEM check.
	 */
	public AppVO appInfo;

	/**
	 * Created in onCreate, registered again in every onResume through registerLockReceiver, and
	 * unregistered in onDestroy.
	 */
	public FinishReceiver finishReceiver;
	/**
	 * Fetched again on each resume and handed to Utils.handleAppResume.
	 */
	public SharedPreferences pauseResumePrefs2;
	public ImageView backIcon;
	public Toolbar toolbar;

	/**
	 * Closes this activity when the app-wide close action arrives; any exception, including one
	 * raised by a null action, is logged instead of thrown.
	 */
	public class FinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				if (intent.getAction().equals("finish_all_activities_close_app"))
				{
					AboutUsActivity_New.this.finish();
				}
			}
			catch (Exception e)
			{
				Utils.logException(e, "onReceive", "MyReceiver");
			}
		}
	}

	/**
	 * Builds a priority-1 filter for the close-all action and registers finishReceiver through the
	 * app's Utils; any exception here is caught and ignored.
	 */
	public final void registerLockReceiver()
	{
		try
		{
			IntentFilter lockReceiverFilter = new IntentFilter();
			lockReceiverFilter.setPriority(1);
			lockReceiverFilter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, lockReceiverFilter, finishReceiver);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the back section gets this listener in onCreate, so clicks with any other id do
		// nothing.
		if (v.getId() == R.id.back_section)
		{
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// All setup runs in one try, so a failure such as missing metadata stops setup at that
		// step and shows a short error toast, leaving the later views unconfigured.
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.about_us_activity__new);
			toolbar=(Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			finishReceiver = new FinishReceiver();
			AppUiHelper.applyStatusBarColor(this);
			appInfo = SessionState.getInstance().getMeta().getApplicationVO();
			// Phones are locked to portrait, while tablets, flagged by the isTablet bool resource,
			// keep free rotation.
			if (!getResources().getBoolean(R.bool.isTablet))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			backSection = (RelativeLayout) findViewById(R.id.back_section);
			categoryNameView = (TextView) findViewById(R.id.category_name);
			logoView = (ImageView) findViewById(R.id.iv_logo);
			appNameView = (TextView) findViewById(R.id.app_name);
			buildVersionView = (TextView) findViewById(R.id.build_version);
			descriptionView = (TextView) findViewById(R.id.app_description_text);
			webView = (WebView) findViewById(R.id.webview_about_us);
			backIcon = (ImageView) findViewById(R.id.back);

			light = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
			regular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
			titleFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
			semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
			extraLightFont = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
			mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
			// When both the category and action lists are empty, the in-memory metadata is treated
			// as not loaded and is replaced from the database.
			if(SessionState.getInstance().getMeta().getCategoryarray().size() == 0 && SessionState.getInstance().getMeta().getActionarray().size() == 0)
				SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());

			// appInfo is read again so it comes from the current meta.
			appInfo = SessionState.getInstance().getMeta().getApplicationVO();
			String description = appInfo.getAboutUs();

			appNameView.setText(getResources().getString(R.string.app_name));

			// For example, the line reads "<Built on> <mobile text> v<version>", joining three
			// string resources with spaces and a "v" prefix.
			buildVersionView.setText(getResources().getString(R.string.AboutUs_Built_on) + " "
					+ getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));

			categoryNameView.setText(getResources().getString(R.string.aboutus));

			// A null or empty description leaves the description view and the WebView with the
			// visibility the layout gives them.
			if (!TextUtils.isEmpty(description))
			{
				// About-us content given as a URL
				if (description.startsWith("http"))
				{
					descriptionView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

					logoView.setVisibility(View.VISIBLE);
					appNameView.setVisibility(View.VISIBLE);

					// PageClient recolours the text once the page finishes loading and hands tel:
					// links to the dialer.
					webView.setWebViewClient(new PageClient());
					// A transparent page background lets the activity's own background show
					// through.
					webView.setBackgroundColor(0x00000000);

					// JavaScript must be on, or PageClient's javascript: color change would not
					// run.
					webView.getSettings().setJavaScriptEnabled(true);
					// Single-column layout with no wide viewport and no zoom fits the page to the
					// view width and blocks pinch zoom.
					webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					webView.getSettings().setUseWideViewPort(false);
					webView.getSettings().setSupportZoom(false);
					webView.loadUrl(description);
				}
				// About-us content given as plain text
				else
				{
					descriptionView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);

					logoView.setVisibility(View.VISIBLE);
					appNameView.setVisibility(View.VISIBLE);
					descriptionView.setText(description);
				}
			}
			// OEM apps hide the version line; fonts are set after this whichever branch ran.
			if (appInfo.getOem())
				buildVersionView.setVisibility(View.GONE);
			categoryNameView.setTypeface(titleFont);
			appNameView.setTypeface(titleFont);
			descriptionView.setTypeface(mediumFont);
			buildVersionView.setTypeface(mediumFont);

			backSection.setOnClickListener(this);
		}
		catch (Exception e)
		{
			Toast.makeText(this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * WebViewClient for the about-us page that recolours text after each load and routes tel:
	 * links to the dialer instead of loading them.
	 */
	public class PageClient extends WebViewClient
	{

		/**
		 * Runs a javascript: URL after each finished page to set the body text color, light grey
		 * #CFCFCF in dark mode and #747885 otherwise.
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{

			// Tint the page text to match the current theme
			if (Utils.isDarkModeEnabled(AboutUsActivity_New.this))
				view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#CFCFCF" + "\");");
			else
				view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#747885" + "\");");

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true stops the WebView from loading the tel: URL, and ACTION_DIAL only
			// prefills the number; every other URL returns false and loads in place.
			if (url.startsWith("tel:"))
			{

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}

			return false;
		}
	}

	@Override
	public void onDestroy()
	{
		// The receiver is unregistered before super.onDestroy, and the WebView is destroyed after
		// it.
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
		if (webView != null)
			webView.destroy();
	}

	@Override
	public void onPause()
	{
		// Reports the screen going to sleep before super.onPause, then pauses WebView timers,
		// which in Android applies to every WebView in the process.
		Utils.reportScreenSleep(AboutUsActivity_New.this);
		super.onPause();
		if (webView != null)
			webView.pauseTimers();
	}

	@Override
	public void onResume()
	{
		// Each resume re-initialises the session callback, re-registers the close receiver and
		// passes the pause_resume_info_Pref preferences to Utils.handleAppResume, all before
		// super.onResume.
		Utils.initSessionCallback();
		registerLockReceiver();
		pauseResumePrefs2 = getSharedPreferences("pause_resume_info_Pref", Activity.MODE_PRIVATE);
		Utils.handleAppResume(AboutUsActivity_New.this, pauseResumePrefs2);
		super.onResume();
		// resumeTimers undoes the pauseTimers call made in onPause.
		if (webView != null)
			webView.resumeTimers();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

}
