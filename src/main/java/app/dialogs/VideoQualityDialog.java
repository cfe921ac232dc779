/*
 * Builds a quality picker for a VideoPlayerScreen that lists up to three URLs (low, standard,
 * high) as radio buttons. The choice is kept in the static selectedUrl, so it outlives each dialog
 * and can be read from elsewhere. The constructor points the item's content URL at the standard or
 * audio URL and seeds selectedUrl. setupView attaches QualityAdapter only when a low URL exists,
 * and the adapter turns selectedUrl into a row index. Closing the dialog turns playback back on.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import java.util.ArrayList;

public class VideoQualityDialog implements OnClickListener
{
	public Dialog MyDialog;
	public ListView listView;
	public VideoPlayerScreen screen;
	public Typeface lightTypeface,regularTypeface;
	/**
	 * Index into the adapter's options; it stays 0, the first available option, when no URL
	 * matches.
	 */
	public int selectedIndex = 0;
	public String messageText = "";
	public TextView messageView,titleView;
	public RelativeLayout commentsLayout,topBar,closeSection;
	public Button typeButton,categoryButton;
	public int screenHeight;
	public int screenWidth;
	public RelativeLayout myView;
	public DataVO data;
	/**
	 * Static, so a selection made in one dialog is still preselected in the next.
	 */
	public static String selectedUrl;

	/**
	 * The activity must be a VideoPlayerScreen or the cast throws, and data must be non-null
	 * because getType is called on it unconditionally.
	 */
	public VideoQualityDialog(Activity activity,Dialog dialog,String message,DataVO data){
		super();
		screen = (VideoPlayerScreen) activity;
		this.MyDialog = dialog;
		messageText = message;
		lightTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Light.ttf");
		regularTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");
		this.data =  data;
		// For video the standard URL becomes the content URL, so a fresh dialog preselects
		// standard; types other than video and audio keep their content URL.
		if(data.getType().equalsIgnoreCase("v")){
			data.setContentUrl(data.getMed_url());
		}else
			if(data.getType().equalsIgnoreCase("audio")){
				data.setContentUrl(data.getAudioUrl());
			}

		// An empty content URL leaves selectedUrl as an earlier dialog set it.
		if(!data.getContentUrl().equals("")){
			selectedUrl = data.getContentUrl();
		}
	}

	public void setupView(int id){


			myView = (RelativeLayout) ((LayoutInflater) screen
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							id, null);
			
			listView = (ListView) myView.findViewById(R.id.listView);
			// The list appears only when a low URL exists; otherwise it is hidden.
			if(data!=null && !data.getLow_url().equals("")){
				listView.setAdapter(new QualityAdapter(screen));
			}else
				listView.setVisibility(View.GONE);

			typeButton = (Button)myView.findViewById(R.id.type);
			categoryButton = (Button)myView.findViewById(R.id.category);
			messageView = (TextView)myView.findViewById(R.id.message);
			titleView = (TextView)myView.findViewById(R.id.title);
			// Video with a visible list hides the message, while audio or a hidden list shows it.
			if(data.getType().equalsIgnoreCase("v") && listView.getVisibility()==View.VISIBLE){
				messageView.setText("");
				messageView.setVisibility(View.GONE);
			}
			else
				messageView.setText(messageText);

			screenHeight = screen.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = screen.getWindowManager().getDefaultDisplay().getWidth();
			commentsLayout = (RelativeLayout)myView.findViewById(R.id.commentsLayout);
			topBar = (RelativeLayout)myView.findViewById(R.id.topBar);
			closeSection = (RelativeLayout)myView.findViewById(R.id.closeSection);
			// The bars are 8% of screen height: on a 1920 px screen (int)(153.6) gives 153. The
			// close width also uses the height, which makes it square.
			topBar.getLayoutParams().height = (int) (screenHeight * 0.08);
			closeSection.getLayoutParams().width = (int) (screenHeight * 0.08);
			LinearLayout twobtnlayout = (LinearLayout)myView.findViewById(R.id.twobtnlayout);
			twobtnlayout.getLayoutParams().height = (int) (screenHeight * 0.08);
			closeSection.setBackgroundResource(R.drawable.button_pressed);
			typeButton.setTypeface(getLightTypeface(this));
			messageView.setTypeface(getLightTypeface(this));
			titleView.setTypeface(regularTypeface);
			categoryButton.setTypeface(getLightTypeface(this));
			closeSection.setOnClickListener(this);
		
	}

	public Button getCategoryButton() {
		return categoryButton;
	}

	public Button getTypeButton() {
		return typeButton;
	}

	public View getRootView(){
		return myView;
	}

	

	/**
	 * Adds options in the fixed order low, standard, high and skips empty URLs, so positions
	 * shift: with no low URL, standard sits at index 0. Each label is the localized name plus the
	 * size text. On any exception the error is logged and the options gathered so far are
	 * returned.
	 */
	public final ArrayList<QualityOption> buildQualityOptions()
	{
		ArrayList<QualityOption> options = new ArrayList<QualityOption>();
		try{
			QualityOption option = new QualityOption();
			if(!data.getLow_url().equals("")){
				option.setUrl(data.getLow_url());
				String size = data.getLow_size();
						option.setLabel(screen.getResources().getString(R.string.low)+" "+size);
				options.add(option);
			}
			option = new QualityOption();
			if(!data.getMed_url().equals("")){
				option.setUrl(data.getMed_url());
				String size = data.getMed_size();
						option.setLabel(screen.getResources().getString(R.string.standard)+" "+size);
				options.add(option);
			}
			option = new QualityOption();
			if(!data.getHigh_url().equals("")){
				option.setUrl(data.getHigh_url());
				String size = data.getHigh_size();
						option.setLabel(screen.getResources().getString(R.string.high)+" "+size);
				options.add(option);
			}

		}catch(Exception ex){
			Utils.logException(ex,"","");
		}
		return options;
	}


	public class QualityAdapter extends BaseAdapter
	{
		public LayoutInflater inflater;
		public ArrayList options;
		public Context context;
		/**
		 * Takes the first option whose URL equals selectedUrl as the index; with no match the
		 * index keeps its value. selectedUrl is then set to that option's URL, e.g. a standard URL
		 * among low, standard and high gives index 1.
		 */
		public QualityAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			this.context = context;
			options = VideoQualityDialog.getQualityOptions(VideoQualityDialog.this);
			for (int i = 0; i < options.size(); i++)
			{
				if (((QualityOption)options.get(i)).getUrl().equals(selectedUrl))
				{
					setSelectedIndex(VideoQualityDialog.this, i);
					break;
				}
			}
			// The size check avoids reading from an empty list.
			if (options.size() > 0)
				selectedUrl = ((QualityOption)options.get(getSelectedIndex(VideoQualityDialog.this))).getUrl();
		}

		public int getCount()
		{
			return options.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return (long)position;
		}

		/**
		 * A new RadioButton is built on each call and reuseableView is ignored; only the row at
		 * selectedIndex starts checked.
		 */
		public View getView(final int position, View reuseableView, ViewGroup group)
		{
			// build item
			RadioButton button = new RadioButton(context);
			button.setTextColor(Color.BLACK);
			button.setTypeface(VideoQualityDialog.getLightTypeface(VideoQualityDialog.this));
			button.setText(((QualityOption)options.get(position)).getLabel());

			// highlight button at selected index
			if (position == getSelectedIndex(VideoQualityDialog.this))
			button.setChecked(true);

			button.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Only checks count: the index and URL are saved, then the list is redrawn so
					// the row checked before is cleared.
					if (isChecked)
					{
						// update selection on selection
						setSelectedIndex(VideoQualityDialog.this,position);
						selectedUrl = ((QualityOption)options.get(getSelectedIndex(VideoQualityDialog.this))).getUrl();
						((BaseAdapter)getListView(VideoQualityDialog.this).getAdapter()).notifyDataSetChanged();
					}
				}
			});

			return button;
		}
	}


	/**
	 *  data storage class
	 *  */
	public class QualityOption
	{
		public String label ="";
		public String url = "";
		public QualityOption()
		{
			label="";
			url = "";
		}

		public String getLabel()
		{
			return label;
		}

		public void setLabel(String label)
		{
			this.label = label;
		}

		public String getUrl()
		{
			return url;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}
	}

	/**
	 * Static accessors let the inner adapter and listener read and write the dialog's fields
	 * through an explicit instance.
	 */
	public static Typeface getLightTypeface(VideoQualityDialog dialog) {

		return dialog.lightTypeface;
	}

	public static ListView getListView(VideoQualityDialog dialog) {
		return dialog.listView;
	}

	public static int getSelectedIndex(VideoQualityDialog dialog) {
		return dialog.selectedIndex;

	}

	public static void setSelectedIndex(VideoQualityDialog dialog, int i) {
		dialog.selectedIndex = i;

	}

	public static ArrayList getQualityOptions(VideoQualityDialog dialog) {
		return dialog.buildQualityOptions();
	}

	/**
	 * Playback is re-enabled before dismissal; the chosen URL is already stored in selectedUrl.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.closeSection:
			screen.setPlayEnabled(true);
			MyDialog.dismiss();
			break;
		}
	}


}
