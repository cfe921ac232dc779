/*
 * Shows a one-off message dialog built from the config held in SessionState. onCreateView reads
 * the cid, type, title, subtype and icon, binds the buttons and fonts, chooses a one-button or
 * two-button layout, and starts an icon load into the top image. The fragment receives every
 * button click: Open records the item as opened and hands it to the content opener before
 * dismissing, while Close and OK only dismiss. The context saved in onAttach is used by both
 * onCreateView and onClick, so both depend on the fragment being attached first.
 */
package app.slideshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.core.SessionState;
import app.images.ImageLoader;

public class FlashMessageFragment extends DialogFragment implements View.OnClickListener, ImageLoader.BitmapCallback{
	public View rootView;
	public Button openButton, closeButton, okButton;
	public Context context;
	public TextView description;
	public String appIcon,cid,type,title,textSubtype;
	public ImageThumbLayout topImage;
	/**
	 * Passed unchanged to the preferences record and the content opener; nothing in this class
	 * changes it from zero.
	 */
	public int messageStyle=0;
	public boolean enabled = true;
	public boolean dismissed = false;
	public LinearLayout twoButtonLayout;
	public RelativeLayout okButtonLayout;
	public Typeface lightTypeface,regularTypeface,extraLightTypeface;
	public TextView topPanelTextView;
	/**
	 * Replaced by the SessionState config in onCreateView; onClick hands this same object back to
	 * SessionState and to the opener.
	 */
	public DataVO data = new DataVO();

	public static FlashMessageFragment newInstance() {
		return new FlashMessageFragment();
	}

	@Override
	public void onBitmapLoaded(final Bitmap result, final int w, final int h,
			final int lrn, final boolean cached, final String path) {
		// A null bitmap leaves the current image untouched, and a failure while setting it is
		// logged rather than thrown back to the caller.
		if (result != null) {
			try {
				topImage.setImageBitmap(result);
			} catch (Exception e) {
				Utils.logException(e, "", "");
			}
		}
	}

	@Override
	public void onLoadStarted() {
		
	}

	@Override
	public void onLoadFailed() {
		
	}

	/**
	 * Keeps the activity as the context; onCreateView needs it for the ImageLoader and font
	 * assets, and onClick needs it for shared preferences.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.openButton) {
			// The session is pointed at this message's data and cid before the opener runs, and
			// the open is recorded under the cidInfoPref preferences.
			SessionState.getInstance().setData(data);
			SessionState.getInstance().setCurrentCid(cid);
			SharedPreferences pref = context.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
			Utils.saveOpenedContentPrefs(context, pref, cid, "", messageStyle, null);
			Utils.openContentItem(null, data, messageStyle, context, enabled, dismissed);
			getDialog().dismiss();
		} else if (id == R.id.closeButton || id == R.id.ok_button) {
			getDialog().dismiss();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, 0);
	}

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Window features must be requested before the dialog gets its content, which is why
			// this comes ahead of inflating the layout.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			rootView = inflater.inflate(R.layout.flash_message_layout,container, false);
			ImageLoader imageLoader = new ImageLoader(context);
			data = SessionState.getInstance().getConfig();
			cid = data.getCid();
			type = data.getType();
			title = data.getTitle();
			textSubtype = data.getTextSubtype();		
			appIcon = data.getAppIcon();
			Utils.logMessage("e", "Flash Fragment", title);
			openButton = (Button) rootView.findViewById(R.id.openButton);
			closeButton = (Button) rootView.findViewById(R.id.closeButton);
			okButton = (Button) rootView.findViewById(R.id.ok_button);
			openButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			okButton.setOnClickListener(this);
			twoButtonLayout = (LinearLayout) rootView.findViewById(R.id.twoButtonLayout);
			okButtonLayout = (RelativeLayout) rootView.findViewById(R.id.ok_button_layout);
			description = (TextView) rootView.findViewById(R.id.description);
			topPanelTextView = (TextView) rootView.findViewById(R.id.topPanelTextview);
			topImage = (ImageThumbLayout) rootView.findViewById(R.id.topImage);
			topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			topImage.setAdjustViewBounds(true);
		    lightTypeface = Typeface.createFromAsset(context.getAssets(),"Montserrat_Light.ttf");
		    extraLightTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_ExtraLight.ttf");
		    regularTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Regular.ttf");
		    topPanelTextView.setTypeface(regularTypeface);
		    description.setTypeface(lightTypeface);
		    openButton.setTypeface(regularTypeface);
		    closeButton.setTypeface(regularTypeface);
		    okButton.setTypeface(regularTypeface);
					
				
				description.setText(title);
				// Text messages other than the app_noti subtype swap the Open/Close pair for the
				// single OK button. The comparisons ignore case; a null type keeps both buttons,
				// while a null subtype counts as not app_noti.
				if ("text".equalsIgnoreCase(type) && !("app_noti".equalsIgnoreCase(textSubtype))) {
				twoButtonLayout.setVisibility(View.GONE);
				okButtonLayout.setVisibility(View.VISIBLE);
			}
			// The icon is cached under lstimg_ plus the cid in the ListImages folder, with the
			// bell drawable passed as the default image.
			imageLoader.loadImage(topImage,"lstimg_" + cid,appIcon, 0,0,0, 756, false,R.drawable.bell, false, false,"/ListImages");
			openButton.setBackgroundResource(R.drawable.button_pressed);
			closeButton.setBackgroundResource(R.drawable.button_pressed);
			okButton.setBackgroundResource(R.drawable.button_pressed);
			
		} catch (Exception e) {
			// Any failure during setup is logged and rootView is still returned as far as it got,
			// which is null if inflation itself failed.
			Utils.logException(e, "onCreateView", "FlashMessageFragment");
		}
	return rootView;
		
	}
}
