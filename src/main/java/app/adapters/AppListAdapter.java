/*
 * Shows a tappable list of apps described by a JSON array, each row with a name and a logo. The
 * constructor parses the array once into two parallel lists of names and logo URLs, and binding
 * reads from those lists by position. Tapping a row reads the raw JSON entry at the same position,
 * clears the account session and, when the entry has an auth_type, hands it to the login screen's
 * router. For an "EIdP" entry it also copies the trimmed user id to the clipboard.
 */
package app.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUiHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.drona5.R;

import app.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends RecyclerView.Adapter {
	
	public String apiSecreteKey;
	public String userId;

	public ImageLoader imageLoader;
	/**
	 * appNames and logoUrls always grow together in parseApps, so index i in both lists describes
	 * the apps entry at index i. getItemCount reads only appNames.
	 */
	public List appNames = new ArrayList();
	public List logoUrls = new ArrayList();
	public Typeface lightTypeface;

	public JSONArray apps;
	public Context context;

	public class AppViewHolder extends RecyclerView.ViewHolder {

		public ImageThumbLayout logoView;
		public TextView titleView;

		public AppViewHolder(View view) {
			super(view);
			logoView = (ImageThumbLayout) view.findViewById(R.id.ic_icon);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			logoView.setAdjustViewBounds(true);
			logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	public AppListAdapter(Context context, JSONArray apps, String userId, String apiSecreteKey) {

		this.context = context;
		this.apps = apps;
		this.apiSecreteKey = apiSecreteKey;
		this.userId= userId;
		imageLoader = new ImageLoader(context);

		lightTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Regular.ttf");
		parseApps();
	}

	@Override
	public int getItemCount() {
		return appNames.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		AppViewHolder appViewHolder = (AppViewHolder) holder;
		bindItem(appViewHolder, position);

	}

	public void bindItem(final AppViewHolder appViewHolder, final int position) {

		appViewHolder.titleView.setTypeface(lightTypeface);
		appViewHolder.titleView.setText((CharSequence) appNames.get(position));
		String thumbnail = (String) logoUrls.get(position);

        final float displayDensity  = context.getResources().getDisplayMetrics().density;
		// The logo is requested as a square of 64 dp converted to pixels; at a density of 3.0 that
		// is 192 by 192.
		final int pixels         = (int) (64 * displayDensity);

		// The file name of the logo URL, with its extension removed, is passed alongside the full
		// URL.
		imageLoader.loadImage(
				appViewHolder.logoView,
				Utils.getFileNameWithoutExtension((String) logoUrls.get(position)),
				thumbnail,
				0,
				pixels,
				pixels,
				292,
				true,
				R.drawable.appicon,
				true);

		// The listener is set again on every bind, so a recycled row view always opens the entry
		// it currently shows. The position is captured when the row is bound.
		appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAppSelected(position);
			}
		});

	}

	/**
	 * Reads the JSON entry directly from apps rather than from the parsed lists. A JSONException
	 * at any step ends the method silently, so nothing after the failing call runs.
	 */
	public final void onAppSelected(int position) {

		try {
			// selected app entry
			JSONObject app = apps.getJSONObject(position);

			// The session is cleared before any routing, and it is cleared even for entries
			// without auth_type, which do nothing else.
			AppUiHelper.clearAccountSession();

			if (app.has("auth_type")) {
				DronaLoginActivityOpen.routeToAuthScreen(app,context,this.userId,this.apiSecreteKey);

				// The clipboard copy runs after routing, and only when auth_type matches "EIdP"
				// ignoring case and the trimmed user id is not empty.
				if(app.optString("auth_type").equalsIgnoreCase("EIdP") && !TextUtils.isEmpty( userId.trim())){
					copyToClipboard(userId.trim());
				}

			}
		} catch ( JSONException e) {
			// do nothing..
		}
	}

	@Override
	public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_single_item, parent,false);
		return new AppViewHolder(view);
	}

	/**
	 * Builds both lists in a single pass. A missing app_name becomes an empty string, and a
	 * missing or non-object app_logo becomes an empty URL.
	 */
	public final void parseApps() {
		try {
			for (int i = 0; i < apps.length(); i++) {
				// A JSONException here is thrown before either list is appended to, so parsing
				// stops with both lists the same length and later entries are not shown.
				JSONObject app = apps.getJSONObject(i);

				String appName = "";
				if (app.has("app_name"))
					appName = app.optString("app_name");
				appNames.add(appName);

				//app logo
				app = apps.getJSONObject(i);
				String appLogo = "";
				if (app.has("app_logo")) {
					JSONObject appLogoObj = app.optJSONObject("app_logo");
					if (appLogoObj != null) {
						// The xxhdpi logo is preferred. Without it, optString on xhdpi yields an
						// empty string when that key is also absent.
						if (appLogoObj.has("xxhdpi")) {
							appLogo = appLogoObj.optString("xxhdpi");
						} else
							appLogo = appLogoObj.optString("xhdpi");
					}
				}
				logoUrls.add(appLogo);

			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Replaces the system's primary clip with a plain-text clip labelled "Copied Text".
	 */
	public final void copyToClipboard(String userId) {

		String userKey = "Copied Text";
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(userKey, userId);
		clipboard.setPrimaryClip(clip);

	}

}
