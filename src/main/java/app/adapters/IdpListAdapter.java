/*
 * Shows one login button per identity-provider object in a JSON array, labelled from its name_idp
 * field. A tap copies app_name from the app configuration JSON into the chosen object, clears the
 * account session and passes the object to DronaLoginActivityOpen.routeToAuthScreen, copying the
 * user name to the clipboard for EIdP providers.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.drona5.R;

import app.core.AppUiHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdpListAdapter extends RecyclerView.Adapter {

	public List labels = new ArrayList();
	public  JSONArray idpArray;
	public Context context;
	public String userName, appConfig, domain;

	public IdpListAdapter(Context context, JSONArray idpArray, String userName, String domain, String appConfig) {
		this.context = context;
		this.idpArray = idpArray;
		this.userName = userName;
		this.domain = domain;
		this.appConfig = appConfig;
		parseLabels();
	}

	/**
	 * Adds one label per array element, or an empty string when name_idp is absent. A
	 * JSONException, such as from a non-object element, stops the loop, so getItemCount then
	 * covers only the elements before it.
	 */
	private void parseLabels() {
		try {
			for (int i = 0; i < idpArray.length(); i++) {
				JSONObject object = idpArray.getJSONObject(i);
				String temp = "";
				if (object.has("name_idp")) {
					temp= object.optString("name_idp");
				}
			labels.add(temp);	
			}
		} catch (JSONException e) {

		}
	}

	public class IdpViewHolder extends RecyclerView.ViewHolder {
		public TextView loginButton;
		public Typeface typeface;

		public IdpViewHolder(View itemView) {
			super(itemView);
			loginButton = (TextView) itemView.findViewById(R.id.login_via_button);
			typeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Medium.ttf");
			loginButton.setTypeface(typeface);
		}
	}

	/**
	 * app_name is written into the object held in idpArray, so it stays there for later taps. A
	 * JSONException from an unparsable appConfig or a missing app_name ends the method before the
	 * session is cleared. An object without auth_type only gets the session cleared.
	 */
	private void handleSelection(int position) {
		try {
			JSONObject appJson = new JSONObject(appConfig);
			JSONObject object = idpArray.getJSONObject(position);
			object.put("app_name", appJson.get("app_name"));
			AppUiHelper.clearAccountSession();
			if (object.has("auth_type")) {
				DronaLoginActivityOpen.routeToAuthScreen(object, context, userName, domain);
				if (object.optString("auth_type").equalsIgnoreCase("EIdP") && !TextUtils.isEmpty(userName.trim())) {
					copyToClipboard(userName.trim());
				}
			}
		} catch (JSONException e) {

		}
	}

	private void copyToClipboard(String mTextViewToCopy) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", mTextViewToCopy);
		clipboard.setPrimaryClip(clip);


	}

     public void bindItem(final IdpViewHolder holder, int position){

		// An empty label leaves the button's text unchanged.
		if (!TextUtils.isEmpty((CharSequence) labels.get(position))) {
			String name = "Login via "+ labels.get(position);
			holder.loginButton.setText(name);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSelection(position);
			}
		});
	}

	@Override
	public IdpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.idp_list_single_item, parent, false);
		return new IdpViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return labels.size();

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((IdpViewHolder) holder, position);
	}


}
