/*
 * Builds the settings view once in initView. After that, every checkbox change or spinner pick
 * calls save, which rewrites the whole settings row from the widgets. save reads the widgets, so
 * initView has to run before any of the listeners can fire. finishWithResult closes the hosting
 * activity with a result code.
 */
package app.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.drona5.R;

import app.core.SessionState;
import app.db.DbManager;

import java.util.Observable;

/**
 * Screen controller for the settings list hosted by SettingsActivity. Like DownloadManagerView it
 * is an Observable, so the session's download registry can watch it while the screen lives.
 * It shows and saves this device's row of settings_table: pop-up messages, their sound and
 * vibration, Wi-Fi only, roaming, and the content check interval (an index into percentarray).
 */
public class SettingsScreen extends Observable implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	public Activity activity;
	public View rootView;
	public boolean showChannelOption;
	public TextView channelLabel;
	public CheckBox popupBox, soundBox, vibrateBox, wifiBox, roamingBox;
	public Spinner contentTimeSpinner;
	public String deviceId;

	public SettingsScreen(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Inflates the settings layout with the stored values; when the screen is opened with the
	 * channel option, the label with the current channel shows.
	 */
	public void initView(int layoutId, boolean showChannelOption) {
		this.showChannelOption = showChannelOption;
		deviceId = SessionState.getInstance().getDeviceId(activity);
		rootView = LayoutInflater.from(activity).inflate(layoutId, null);
		channelLabel = rootView.findViewById(R.id.channel_label);
		channelLabel.setVisibility(showChannelOption ? View.VISIBLE : View.GONE);
		DbManager db = DbManager.getInstance();
		// Pop-up, sound and vibrate count as on when the device has no stored value; Wi-Fi and
		// roaming come from their own getters.
		popupBox = bind(R.id.popup_checkbox, db.getDeviceBooleanFlag(deviceId, "settings_table", "popup_settings", true));
		soundBox = bind(R.id.sound_checkbox, db.getDeviceBooleanFlag(deviceId, "settings_table", "sound_settings", true));
		vibrateBox = bind(R.id.vibrate_checkbox, db.getDeviceBooleanFlag(deviceId, "settings_table", "vibrate_settings", true));
		wifiBox = bind(R.id.wifi_checkbox, db.getWifiSetting(deviceId));
		roamingBox = bind(R.id.roaming_checkbox, db.getRoamingSetting(deviceId));
		contentTimeSpinner = rootView.findViewById(R.id.content_time_spinner);
		// The stored interval is an index into the spinner's entries; the listener is attached
		// only afterwards, so this restore is not handed to onItemSelected at this point.
		contentTimeSpinner.setSelection(db.getIntColumn("getcontent_time_settings", "settings_table", deviceId), false);
		contentTimeSpinner.setOnItemSelectedListener(this);
		updateChannelLabel();
	}

	/**
	 * The stored state is set before the listener is attached, so restoring it does not call save.
	 */
	private CheckBox bind(int id, boolean checked) {
		CheckBox box = rootView.findViewById(id);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(this);
		return box;
	}

	public View getRootView() {
		return rootView;
	}

	public void updateChannelLabel() {
		if (showChannelOption) {
			channelLabel.setText(DbManager.getInstance().getChannel(deviceId, activity));
		}
	}

	/**
	 * Writes the device's row again with the shown values (insertSettings only creates a row);
	 * the proxy, security and battery values the screen does not show are kept.
	 */
	public void save() {
		DbManager db = DbManager.getInstance();
		// The values the screen does not edit are read back before clearSettings empties the
		// table, then written again with the new ones; read after the clear they would be gone.
		String proxy = String.valueOf(db.isProxyEnabled(deviceId));
		String security = String.valueOf(db.isSecurityEnabled(deviceId));
		String battery = String.valueOf(db.getIntColumn("battery_percent_settings", "settings_table", deviceId));
		db.clearSettings();
		db.insertSettings(deviceId, proxy, security, String.valueOf(wifiBox.isChecked()), String.valueOf(vibrateBox.isChecked()),
				String.valueOf(soundBox.isChecked()), String.valueOf(popupBox.isChecked()),
				String.valueOf(contentTimeSpinner.getSelectedItemPosition()), battery, String.valueOf(roamingBox.isChecked()));
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Every single change is saved at once; there is no separate confirm step.
		save();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		save();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void finishWithResult(int resultCode) {
		activity.setResult(resultCode);
		activity.finish();
	}
}
