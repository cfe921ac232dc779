/*
 * Fills a dialog that shows a message and, when the item has a low-quality URL, a list of radio
 * buttons for picking low, standard or high quality. The constructor picks the item's content URL
 * from its type and seeds the static selectedUrl. setupView must then be called before getRootView
 * or the button getters return views. Each radio row writes its option's URL into selectedUrl when
 * checked. The close area re-enables the activity's play button and dismisses the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import java.util.ArrayList;

public class MediaQualityDialog implements OnClickListener{

	private RelativeLayout rootLayout;
	private CMSDetailAudioActivity activity;
	private RelativeLayout topBarLayout;
	private RelativeLayout closeLayout;
	private Typeface lightTypeface,regularTypeface;
	private Button typeButton,categoryButton;
	private TextView messageView;
	private TextView titleView;
	private ListView listView;
	private RelativeLayout commentsLayout;
	private Dialog dialog;
	private String message = "";
	private DataVO data;
	/**
	 * Static, so the chosen URL outlives this dialog and is shared by every instance; the
	 * constructor leaves it unchanged when the content URL is empty.
	 */
	public static String selectedUrl;
	/**
	 * Position of the checked row; 0 means the first built option starts checked.
	 */
	private int selectedIndex = 0;
	/**
	 * One selectable quality: the URL to use and the text shown on its radio button.
	 */
	private class QualityOption{
		private String url = "",label = "";
		
		public QualityOption(){}

		public String getLabel() {
			return label;
		}

		public String getUrl() {
			return url;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
	public MediaQualityDialog(Activity activity,Dialog dialog,String message,DataVO data){
		// The cast means this dialog works only with a CMSDetailAudioActivity; any other activity
		// throws ClassCastException here.
		this.activity = (CMSDetailAudioActivity) activity;
		this.dialog = dialog;
		this.message = message;
		this.lightTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Light.ttf");
		this.regularTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");
		this.data = data;
		
		// Type "v" takes the medium URL as content, while "audio" and "pdf" take the audio URL;
		// other types keep their existing content URL.
		if(data.getType().equalsIgnoreCase("v")){
			data.setContentUrl(data.getMed_url());
		}else if(data.getType().equalsIgnoreCase("audio") || data.getType().equalsIgnoreCase("pdf")){
			data.setContentUrl(data.getAudioUrl());
		}
		
		if(!data.getContentUrl().equals("")){
			selectedUrl = data.getContentUrl();
		}
	}
	
	public void setupView(int layoutId){
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout) inflater.inflate(layoutId, null);
		
		listView = (ListView) rootLayout.findViewById(R.id.listView);
		
		// The quality list appears only when a low URL exists; without one, the list is hidden and
		// no adapter is built.
		if(data != null && !data.getLow_url().equals("")){
			listView.setVisibility(RelativeLayout.VISIBLE);
			MediaQualityAdapter adapter = new MediaQualityAdapter(activity);
			listView.setAdapter(adapter);
		}else{
			listView.setVisibility(RelativeLayout.GONE);
		}

		
		typeButton = (Button) rootLayout.findViewById(R.id.type);
		categoryButton = (Button) rootLayout.findViewById(R.id.category);
		messageView = (TextView) rootLayout.findViewById(R.id.message);
		titleView = (TextView) rootLayout.findViewById(R.id.title);
		
		// For type "v" the message is cleared and hidden.
		if(data.getType().equalsIgnoreCase("v")){
			messageView.setText("");
			messageView.setVisibility(View.GONE);
		}else{
			messageView.setText(message);
		}
		
		commentsLayout = (RelativeLayout) rootLayout.findViewById(R.id.commentsLayout);
		topBarLayout = (RelativeLayout) rootLayout.findViewById(R.id.topBar);
		closeLayout = (RelativeLayout) rootLayout.findViewById(R.id.closeSection);
		
		closeLayout.setBackgroundResource(R.drawable.button_pressed);
				
		typeButton.setTypeface(regularTypeface);
		messageView.setTypeface(lightTypeface);
		categoryButton.setTypeface(regularTypeface);
		titleView.setTypeface(regularTypeface);
		
		// Only the close section gets a listener here; the two buttons are left unwired and are
		// reachable through their getters.
		closeLayout.setOnClickListener(this);
	}
	
	public Button getCategoryButton(){
		return categoryButton;
	}
	
	public Button getTypeButton(){
		return typeButton;
	}
	
	public View getRootView(){
		return rootLayout;
	}
	
	/**
	 * Collects low, standard and high options in that order, skipping any with an empty URL; for
	 * example, with only low and high URLs, low is at position 0 and high at 1. Each label joins
	 * the localized quality name and the size with a space.
	 */
	private ArrayList buildQualityOptions(){
		ArrayList qualityOptions = new ArrayList();
		try {
			
			QualityOption lowQuality = new QualityOption();
			
			if(!data.getLow_url().equals("")){
				lowQuality.setUrl(data.getLow_url());
				String size = data.getLow_size();
				lowQuality.setLabel(activity.getResources().getString(R.string.low) + " " + size);
				qualityOptions.add(lowQuality);
			}
			
			QualityOption mediumQuality = new QualityOption();
			
			if(!data.getMed_url().equals("")){
				mediumQuality.setUrl(data.getMed_url());
				String size = data.getMed_size();
				mediumQuality.setLabel(activity.getResources().getString(R.string.standard) + " " + size);
				qualityOptions.add(mediumQuality);
			}
			
			QualityOption highQuality = new QualityOption();
			
			if(!data.getHigh_url().equals("")){
				highQuality.setUrl(data.getHigh_url());
				String size = data.getHigh_size();
				highQuality.setLabel(activity.getResources().getString(R.string.high) + " " + size);
				qualityOptions.add(highQuality);
			}
			
			
		} catch (Exception e) {
			// Any exception is logged, and the options built so far are returned.
			Utils.logException(e, "", "");
		}
		return qualityOptions;
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.closeSection:
			// The play button is re-enabled before the dialog closes.
			activity.setPlayButtonEnabled(true);
			dialog.dismiss();
			break;
		}
	}
	
	/**
	 * Builds its options once, when created, so later changes to data don't show until a new
	 * adapter is made.
	 */
	public class MediaQualityAdapter extends BaseAdapter{
		 
        private LayoutInflater inflater;
        private Context context;
        private ArrayList options;
        
        public MediaQualityAdapter(Context context){
                inflater = LayoutInflater.from(context);
                this.context = context;
                options = buildQualityOptions();
        }
 
        @Override
        public int getCount() {
                return options.size();
        }
 
        @Override
        public Object getItem(int position) {
                return null;
        }
 
        @Override
        public long getItemId(int position) {
                return position;
        }
       
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            	
            	// A new RadioButton is built for each row; the rows share no RadioGroup, so only
            	// one stays checked because each redraw checks just the selectedIndex row.
            	final RadioButton radioButton = new RadioButton(context);
            	radioButton.setTextColor(Color.BLACK);
            	radioButton.setTypeface(lightTypeface);
            	radioButton.setText(((QualityOption) options.get(position)).getLabel());
            	
            	// Attached before setChecked below, so checking the selected row fires this
            	// listener; with the default selectedIndex of 0, drawing the first row sets
            	// selectedUrl to that row's URL.
            	radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							// The redraw that follows unchecks the previously selected row, since
							// only the new selectedIndex gets checked.
							selectedIndex = position;
							selectedUrl = ((QualityOption) options.get(selectedIndex)).getUrl();
							((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						}
					}
				});
            	
            	if(position == selectedIndex){
					radioButton.setChecked(true);
            	}

            return radioButton;
        }
       
}

}
