/*
 * Binds the views of an ActionButtonWebview in the ButterKnife Unbinder style, using
 * butterknife.internal.Utils rather than the app's own Utils. The constructor looks up each
 * required view by id in source, casts it, and stores it on the target. It also attaches debounced
 * click listeners to four views, close app and the prod, beta and dev environment rows, each of
 * which calls the matching target method. The four clickable views are also kept in this binding's
 * own fields so unbind can detach their listeners. unbind clears the target reference first, then
 * nulls every bound field on the target and removes the four listeners, and any later call returns
 * at once.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Unbinder;

import com.drona5.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActionButtonWebview_ViewBinding implements Unbinder
{
	/**
	 * Set by the constructor and cleared by unbind; a null value is how unbind spots a repeat
	 * call.
	 */
	public ActionButtonWebview target;

	/**
	 * Stored only so unbind can remove its click listener; it is the same view instance as
	 * target.txtCloseApp.
	 */
	public View closeAppView;

	/**
	 * This field and the two below hold the prod, beta and dev row views for the same reason: so
	 * unbind can detach their listeners.
	 */
	public View prodEnvView;

	public View betaEnvView;

	public View devEnvView;

	/**
	 * Every lookup is required, and ButterKnife throws when an id is missing or of the wrong type,
	 * naming the field from the description string, so binding stops at the first bad view.
	 */
	public ActionButtonWebview_ViewBinding(final ActionButtonWebview target, View source)
	{
		this.target = target;

		// Reused for each clickable view: it is fetched as a plain View first, so the same
		// instance gets the listener and is kept for unbind, and then cast for the target field.
		View view;
		target.progressbarwebview = (ProgressBar) Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressbarwebview'", ProgressBar.class);
		target.btnPrevious = (ImageButton) Utils.findRequiredViewAsType(source, R.id.btnPrevious, "field 'btnPrevious'", ImageButton.class);
		target.btnNext = (ImageButton) Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", ImageButton.class);
		target.bottomBarButtonContainer = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.bottomBarButtonContainer, "field 'bottomBarButtonContainer'",
				LinearLayout.class);
		target.rotateDeviceLayout = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.rotate_device_layout, "field 'rotateDeviceLayout'", LinearLayout.class);
		target.pbDownload = (ProgressBar) Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
		target.tvDownloadingText = (TextView) Utils.findRequiredViewAsType(source, R.id.downloading_text, "field 'tvDownloadingText'", TextView.class);
		target.progressBarSupport = (ProgressBar) Utils.findRequiredViewAsType(source, R.id.progressBarSupport, "field 'progressBarSupport'", ProgressBar.class);
		target.txtUpgrade = (TextView) Utils.findRequiredViewAsType(source, R.id.txt_upgrade, "field 'txtUpgrade'", TextView.class);
		target.doNotCloseAppTexr = (TextView) Utils.findRequiredViewAsType(source, R.id.doNotCloseAppTV, "field 'doNotCloseAppTexr'", TextView.class);
		target.runAppTV = (TextView) Utils.findRequiredViewAsType(source, R.id.runAppTV, "field 'runAppTV'", TextView.class);
		target.appSplashSection = (PercentRelativeLayout) Utils.findRequiredViewAsType(source, R.id.app_splash_section, "field 'appSplashSection'",
				PercentRelativeLayout.class);
		target.appIcon = (ImageView) Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
		target.img_decoration_splash_1 = (ImageView) Utils.findRequiredViewAsType(source, R.id.img_decoration_splash_1, "field 'img_decoration_splash_1'",
				ImageView.class);
		target.txtCategoryName2 = (TextView) Utils.findRequiredViewAsType(source, R.id.txt_category_name_2, "field 'txtCategoryName2'", TextView.class);
		// The description names both the field and the click method, so an error for a missing id
		// reports both.
		view = Utils.findRequiredView(source, R.id.txt_close_app, "field 'txtCloseApp' and method 'closeAppPresses'");
		target.txtCloseApp = (TextView) Utils.castView(view, R.id.txt_close_app, "field 'txtCloseApp'", TextView.class);
		closeAppView = view;
		// DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
		// closeAppPresses once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.closeAppPresses();
			}
		});
		target.zipDownloadProgressSection = (PercentRelativeLayout) Utils.findRequiredViewAsType(source, R.id.zipDownloadProgressSection, "field 'zipDownloadProgressSection'",
				PercentRelativeLayout.class);
		target.categoryImage = (ImageView) Utils.findRequiredViewAsType(source, R.id.categoryImage, "field 'categoryImage'", ImageView.class);
		target.statusBarGradientView = (RelativeLayout) Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'",
				RelativeLayout.class);
		// Production environment row: a click calls prodEnvSelected, and its version and text
		// labels are bound just after it.
		view = Utils.findRequiredView(source, R.id.ll_id_prod_env, "field 'llProdEnv' and method 'prodEnvSelected'");
		target.llProdEnv = (LinearLayout) Utils.castView(view, R.id.ll_id_prod_env, "field 'llProdEnv'", LinearLayout.class);
		prodEnvView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.prodEnvSelected();
			}
		});
		target.tvProdVersion = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_prod_version, "field 'tvProdVersion'", TextView.class);
		target.tvProdText = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_prod_text, "field 'tvProdText'", TextView.class);
		// Beta environment row, wired the same way as the production row but calling
		// betaEnvSelected.
		view = Utils.findRequiredView(source, R.id.ll_id_beta_env, "field 'llBetaEnv' and method 'betaEnvSelected'");
		target.llBetaEnv = (LinearLayout) Utils.castView(view, R.id.ll_id_beta_env, "field 'llBetaEnv'", LinearLayout.class);
		betaEnvView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.betaEnvSelected();
			}
		});
		target.tvBetaVersion = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_beta_version, "field 'tvBetaVersion'", TextView.class);
		target.tvBetaText = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_beta_text, "field 'tvBetaText'", TextView.class);
		// Dev environment row, wired the same way but calling devEnvSelected.
		view = Utils.findRequiredView(source, R.id.ll_id_dev_env, "field 'llDevEnv' and method 'devEnvSelected'");
		target.llDevEnv = (LinearLayout) Utils.castView(view, R.id.ll_id_dev_env, "field 'llDevEnv'", LinearLayout.class);
		devEnvView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.devEnvSelected();
			}
		});
		target.tvDevVersion = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_dev_version, "field 'tvDevVersion'", TextView.class);
		target.tvDevText = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_dev_text, "field 'tvDevText'", TextView.class);
		// The remaining labels are plain lookups with no listeners.
		target.tvSelectEnvText = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_select_env_text, "field 'tvSelectEnvText'", TextView.class);
		target.tvRecommendDuringOptInstall = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_recommended, "field 'tvRecommendDuringOptInstall'",
				TextView.class);
		target.tvLessTimeDuringOptInstall = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_id_less_time, "field 'tvLessTimeDuringOptInstall'",
				TextView.class);
	}

	/**
	 * Clearing this.target before anything else makes any repeat call return early, so the
	 * listener removal below runs only once.
	 */
	@Override
	public void unbind()
	{
		ActionButtonWebview target = this.target;
		if (target == null)
		{
			return;
		}
		this.target = null;

		// Nulls each field the constructor set, so the target keeps no stale views; any field
		// added to the constructor needs a matching line here.
		target.progressbarwebview = null;
		target.btnPrevious = null;
		target.btnNext = null;
		target.bottomBarButtonContainer = null;
		target.rotateDeviceLayout = null;
		target.pbDownload = null;
		target.tvDownloadingText = null;
		target.progressBarSupport = null;
		target.txtUpgrade = null;
		target.doNotCloseAppTexr = null;
		target.runAppTV = null;
		target.appSplashSection = null;
		target.appIcon = null;
		target.img_decoration_splash_1 = null;
		target.txtCategoryName2 = null;
		target.txtCloseApp = null;
		target.zipDownloadProgressSection = null;
		target.categoryImage = null;
		target.statusBarGradientView = null;
		target.llProdEnv = null;
		target.tvProdVersion = null;
		target.tvProdText = null;
		target.llBetaEnv = null;
		target.tvBetaVersion = null;
		target.tvBetaText = null;
		target.llDevEnv = null;
		target.tvDevVersion = null;
		target.tvDevText = null;
		target.tvSelectEnvText = null;
		target.tvRecommendDuringOptInstall = null;
		target.tvLessTimeDuringOptInstall = null;

		// Listeners are removed through this binding's own stored views, because the matching
		// target fields were just set to null.
		closeAppView.setOnClickListener(null);
		closeAppView = null;
		prodEnvView.setOnClickListener(null);
		prodEnvView = null;
		betaEnvView.setOnClickListener(null);
		betaEnvView = null;
		devEnvView.setOnClickListener(null);
		devEnvView = null;
	}

}
