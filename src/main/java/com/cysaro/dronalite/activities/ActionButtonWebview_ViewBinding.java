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

import dhq__.r4.b;
import dhq__.r4.c;

/**
 * Binds the views of ActionButtonWebview and connects their click handlers; each field and handler
 * name is also passed as text for error messages.
 */
public class ActionButtonWebview_ViewBinding implements Unbinder
{
	public ActionButtonWebview target;

	/**
	 * Click-bound views are kept so their listeners can be removed when the binding is released.
	 */
	public View closeAppView;

	public View prodEnvView;

	public View betaEnvView;

	public View devEnvView;

	public ActionButtonWebview_ViewBinding(final ActionButtonWebview target, View source)
	{
		this.target = target;

		View view;
		// Each lookup is passed the target field name so a missing or mistyped view can be
		// reported by name.
		target.progressbarwebview = (ProgressBar) c.c(source, R.id.progress, "field 'progressbarwebview'", ProgressBar.class);
		target.btnPrevious = (ImageButton) c.c(source, R.id.btnPrevious, "field 'btnPrevious'", ImageButton.class);
		target.btnNext = (ImageButton) c.c(source, R.id.btnNext, "field 'btnNext'", ImageButton.class);
		target.bottomBarButtonContainer = (LinearLayout) c.c(source, R.id.bottomBarButtonContainer, "field 'bottomBarButtonContainer'",
				LinearLayout.class);
		target.rotateDeviceLayout = (LinearLayout) c.c(source, R.id.rotate_device_layout, "field 'rotateDeviceLayout'", LinearLayout.class);
		target.pbDownload = (ProgressBar) c.c(source, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
		target.tvDownloadingText = (TextView) c.c(source, R.id.downloading_text, "field 'tvDownloadingText'", TextView.class);
		target.progressBarSupport = (ProgressBar) c.c(source, R.id.progressBarSupport, "field 'progressBarSupport'", ProgressBar.class);
		target.txtUpgrade = (TextView) c.c(source, R.id.txt_upgrade, "field 'txtUpgrade'", TextView.class);
		target.doNotCloseAppTexr = (TextView) c.c(source, R.id.doNotCloseAppTV, "field 'doNotCloseAppTexr'", TextView.class);
		target.runAppTV = (TextView) c.c(source, R.id.runAppTV, "field 'runAppTV'", TextView.class);
		target.appSplashSection = (PercentRelativeLayout) c.c(source, R.id.app_splash_section, "field 'appSplashSection'",
				PercentRelativeLayout.class);
		target.appIcon = (ImageView) c.c(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
		target.img_decoration_splash_1 = (ImageView) c.c(source, R.id.img_decoration_splash_1, "field 'img_decoration_splash_1'",
				ImageView.class);
		target.txtCategoryName2 = (TextView) c.c(source, R.id.txt_category_name_2, "field 'txtCategoryName2'", TextView.class);
		// Views that also get a click handler are looked up first, then cast, so the same view
		// serves as the field and the listener host.
		view = c.b(source, R.id.txt_close_app, "field 'txtCloseApp' and method 'closeAppPresses'");
		target.txtCloseApp = (TextView) c.a(view, R.id.txt_close_app, "field 'txtCloseApp'", TextView.class);
		closeAppView = view;
		// The click handler calls target.closeAppPresses, so that method must stay on
		// ActionButtonWebview with no parameters.
		view.setOnClickListener(new b()
		{
			@Override
			public void b(View v)
			{
				target.closeAppPresses();
			}
		});
		target.zipDownloadProgressSection = (PercentRelativeLayout) c.c(source, R.id.zipDownloadProgressSection, "field 'zipDownloadProgressSection'",
				PercentRelativeLayout.class);
		target.categoryImage = (ImageView) c.c(source, R.id.categoryImage, "field 'categoryImage'", ImageView.class);
		target.statusBarGradientView = (RelativeLayout) c.c(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'",
				RelativeLayout.class);
		// The prod, beta and dev rows follow the same pattern: bind the row, keep the view, and
		// route clicks to its selection method.
		view = c.b(source, R.id.ll_id_prod_env, "field 'llProdEnv' and method 'prodEnvSelected'");
		target.llProdEnv = (LinearLayout) c.a(view, R.id.ll_id_prod_env, "field 'llProdEnv'", LinearLayout.class);
		prodEnvView = view;
		view.setOnClickListener(new b()
		{
			@Override
			public void b(View v)
			{
				target.prodEnvSelected();
			}
		});
		target.tvProdVersion = (TextView) c.c(source, R.id.tv_id_prod_version, "field 'tvProdVersion'", TextView.class);
		target.tvProdText = (TextView) c.c(source, R.id.tv_id_prod_text, "field 'tvProdText'", TextView.class);
		view = c.b(source, R.id.ll_id_beta_env, "field 'llBetaEnv' and method 'betaEnvSelected'");
		target.llBetaEnv = (LinearLayout) c.a(view, R.id.ll_id_beta_env, "field 'llBetaEnv'", LinearLayout.class);
		betaEnvView = view;
		view.setOnClickListener(new b()
		{
			@Override
			public void b(View v)
			{
				target.betaEnvSelected();
			}
		});
		target.tvBetaVersion = (TextView) c.c(source, R.id.tv_id_beta_version, "field 'tvBetaVersion'", TextView.class);
		target.tvBetaText = (TextView) c.c(source, R.id.tv_id_beta_text, "field 'tvBetaText'", TextView.class);
		view = c.b(source, R.id.ll_id_dev_env, "field 'llDevEnv' and method 'devEnvSelected'");
		target.llDevEnv = (LinearLayout) c.a(view, R.id.ll_id_dev_env, "field 'llDevEnv'", LinearLayout.class);
		devEnvView = view;
		view.setOnClickListener(new b()
		{
			@Override
			public void b(View v)
			{
				target.devEnvSelected();
			}
		});
		target.tvDevVersion = (TextView) c.c(source, R.id.tv_id_dev_version, "field 'tvDevVersion'", TextView.class);
		target.tvDevText = (TextView) c.c(source, R.id.tv_id_dev_text, "field 'tvDevText'", TextView.class);
		target.tvSelectEnvText = (TextView) c.c(source, R.id.tv_id_select_env_text, "field 'tvSelectEnvText'", TextView.class);
		// Both install-hint texts are plain fields with no click handler.
		target.tvRecommendDuringOptInstall = (TextView) c.c(source, R.id.tv_recommended, "field 'tvRecommendDuringOptInstall'",
				TextView.class);
		target.tvLessTimeDuringOptInstall = (TextView) c.c(source, R.id.tv_id_less_time, "field 'tvLessTimeDuringOptInstall'",
				TextView.class);
	}

}
