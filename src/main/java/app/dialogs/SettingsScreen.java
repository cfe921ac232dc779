package app.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.SessionState;
import app.db.DbManager;

import java.util.Observable;

/**
 * Screen controller for the settings list hosted by SettingsActivity. Like DownloadManagerView it
 * is an Observable, so the session's download registry can watch it while the screen lives.
 */
public class SettingsScreen extends Observable {

	public Activity activity;
	public View rootView;
	public boolean showChannelOption;
	public TextView channelLabel;

	public SettingsScreen(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Inflates the settings layout; when the screen is opened with the channel option, a label
	 * with the current channel is added to it.
	 */
	public void initView(int layoutId, boolean showChannelOption) {
		this.showChannelOption = showChannelOption;
		rootView = LayoutInflater.from(activity).inflate(layoutId, null);
		if (showChannelOption && rootView instanceof ViewGroup) {
			channelLabel = new TextView(activity);
			((ViewGroup) rootView).addView(channelLabel);
		}
		updateChannelLabel();
	}

	public View getRootView() {
		return rootView;
	}

	public void updateChannelLabel() {
		if (channelLabel != null) {
			String deviceId = SessionState.getInstance().getDeviceId(activity);
			channelLabel.setText(DbManager.getInstance().getChannel(deviceId, activity));
		}
	}

	public void finishWithResult(int resultCode) {
		activity.setResult(resultCode);
		activity.finish();
	}
}
