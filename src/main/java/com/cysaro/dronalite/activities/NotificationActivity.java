/*
 * Shows a single content item opened from a push notification. onCreate reads the app metadata and
 * the user and channel ids, binds the top bar in init, and, when the launching intent has extras,
 * starts ContentFetchTask with the "cid" extra. The task sends the request off the UI thread, or
 * returns the "offline" sentinel when seamless data is not allowed. Back on the UI thread it
 * either shows a system message, hands app_noti items to ActionButtonWebview, or calls buildCard,
 * which inflates a card for the item's type into convertViewContainer and wires the like,
 * bookmark, comment and recommend actions. The parsed DataVO is kept in the content field, which
 * those listeners and openCardDetail share, and a broadcast receiver registered in onResume
 * finishes the screen when the close-app action arrives.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.ItemViewHolder;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import com.bumptech.glide.Glide;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnClickListener itself so the back section and the card placeholder share one onClick
 * switch; the card's own action buttons use anonymous listeners built in buildCard instead.
 */
public class NotificationActivity extends AbstractAppPauseActivity implements OnClickListener
{
    /**
     * After buildCard runs, convertView no longer points at the layout's R.id.convertView view but
     * at whatever inflate returned, which is convertViewContainer (see buildCard).
     */
    public RelativeLayout backSection,topBarSection,rootLayout,convertViewContainer,topBar;
    public SharedPreferences pauseResumePrefs;
    public View convertView;
    public TextView categoryName;
    public Typeface typeface;
    /**
     * Set in init to 8% of the display height, for example 1920 px gives (int) 153.6 = 153 px.
     */
    public int topBarHeight=0;
    /**
     * userKey is the device id and is the lookup key for userId and channelId; contentId comes
     * from the "cid" extra and is the id the fetch task requests.
     */
    public String contentId="",userId="",userKey="",channelId="";
    /**
     * Holds the item parsed by ContentFetchTask; it stays null until a content_json response has
     * been handled.
     */
    public DataVO content;
    public AppVO appInfo;
    public GifImageView progressView;
    public FinishAllReceiver finishReceiver;
    /**
     * Read from the "fromDownloads" extra; closeScreen uses it to choose between setting result
     * 2001 and a plain finish.
     */
    public boolean fromDownloads=false;
    /**
     * Raw list of RecommendedByVO objects; it is refilled from the content just before
     * showRecommendedDialog and is the sole data source of RecommendedAdapter.
     */
    public ArrayList recommendedList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // setContentView must come before init, because init looks up views by id and would get
        // nulls without the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_screen);
        // appInfo has to be set before init runs, since init reads the header color and header
        // style from it.
        appInfo=SessionState.getInstance().getMeta().getApplicationVO();
		AppUiHelper.applyStatusBarColor(this);
		// Phones are locked to portrait; tablets keep the system orientation.
		if(!getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Called only for its side effect here; the returned helper is not kept.
		DatabaseHelper.getInstance(NotificationActivity.this);
		// Created here but registered only in onResume and unregistered in onDestroy.
		finishReceiver=new FinishAllReceiver();
		// The device id is fetched first because both lookups below take it as their key.
		userKey=SessionState.getInstance().getDeviceId(NotificationActivity.this);
		userId=DbManager.getInstance().getUserId(userKey);
		channelId=DbManager.getInstance().getChannelId(userKey, NotificationActivity.this);
		recommendedList=new ArrayList();
		// init runs before the fetch starts, so the views that onPostExecute touches, the
		// container and the progress view, are already bound.
		init();
		// With no extras no request is sent and no card is ever built, so the screen shows only
		// the top bar.
		if(getIntent()!=null && getIntent().getExtras()!= null)
		{
			// Bundle.getString returns null when "cid" is absent, so contentId can become null
			// here.
			contentId=getIntent().getExtras().getString("cid");
			fromDownloads=getIntent().getExtras().getBoolean("fromDownloads",false);
			// The activity itself is passed as the context, which lets handleResponse call finish
			// and getIntent on it.
			new ContentFetchTask(this).execute();
		}
    }
    
    /**
     * Inner, non-static task, so it reads contentId and writes the content field of the enclosing
     * activity directly.
     */
    public class ContentFetchTask extends AsyncTask<Void,Void,String>
    {
        public Context context;
        
        /**
         * One client is used twice: sendRequest runs on the background thread and parseContent
         * runs later on the UI thread.
         */
        public ApiClient postEngine;
        
        @Override
        protected void onPreExecute() 
        {
            
        }
        
        public ContentFetchTask(Context context)
        {
            this.context=context;
            postEngine=new ApiClient(context);
        } 
        
        
        @Override
        protected String doInBackground(Void... params) 
        {
            // Stays null when the request throws, because the empty catch swallows the failure;
            // handleResponse then takes no branch and shows nothing.
            String responseJson=null;
            // When seamless data is not allowed, no request is made and the "offline" sentinel is
            // returned for handleResponse to report.
            if(Utils.isSeamlessDataAllowed(context))
            {
                try 
                {
                    JSONObject jsonObject=Utils.buildShortJsonRequest(context, contentId);
                    // The JSON request built from contentId is posted to contentaction.aspx with
                    // the numeric argument passed through as is.
                    responseJson= postEngine.sendRequest(jsonObject.toString(), "contentaction.aspx", 9065);
                    Utils.logMessage("e","Short Json Response:", responseJson);
                 } 
                catch (Exception e) 
                {
                }
            }
            else
            {
                responseJson="offline";
            }
            return responseJson;
        }
        
        @Override
        protected void onPostExecute(String result) 
        {
            // onPostExecute runs on the UI thread, which is why every view update and activity
            // start goes through handleResponse from here.
            handleResponse(result);
        }
        
        
        /**
         * Checks in order: the "offline" sentinel, the string "timedout", then the parsed JSON.
         * Inside the JSON a "resp" key wins over "content_json"; resp "0", "1" and "2" each show
         * their own system message, and any other code shows nothing. For example {"resp":"2"}
         * routes content_not_found, while {"content_json":{...}} is parsed and shown.
         */
        private void handleResponse(String responseJson)
        {
            try
            {
                // Each branch tests for null first, because a failed request leaves responseJson
                // null.
                if(responseJson!=null && responseJson.equals("offline"))
                {
                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 1, 0, false,"");
                }
                else if(responseJson!=null && responseJson.equals("timedout"))
                {
                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.connection_timeout_exception), 1, 0, false,"");
                }
                else if(responseJson!=null)
                {
                    try
                    {
                        // Malformed JSON, and any exception from parsing or building the card
                        // further down, is caught by the inner catch below and logged.
                        JSONObject jObject=new JSONObject(responseJson);
                        if(jObject.has("resp"))
                        {
                            String responseCode = jObject. optString("resp");
							if(responseCode.equalsIgnoreCase("0"))
							{
                                 NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.server_unreachable), 1, 0, false,"");
							}
							else if(responseCode.equalsIgnoreCase("1"))
							{
								NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.invalid_request), 1, 0, false,"");
							}
							else if(responseCode.equalsIgnoreCase("2"))
							{
								NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.content_not_found), 1, 0, false,"");
							}
						}
                        else if(jObject.has("content_json"))
                        {
                            JSONObject shortDetailJsonArray=jObject.getJSONObject("content_json");
							// The parsed item is stored in the activity field, so the card
							// listeners and openCardDetail all work on this same object.
							content=postEngine.parseContent(SessionState.getInstance().getContent().getMap(), shortDetailJsonArray, shortDetailJsonArray.optString("cid"),false,true,false,"","Push_Notification_Content_Showing");
							// app_noti items are never rendered as a card: with an empty app id a
							// toast is shown and the screen stays open; otherwise
							// ActionButtonWebview is started with the app id and notification id.
							if(content.getTextSubtype().equalsIgnoreCase("app_noti"))
							{
							    if(content.getAppId().equals(""))
							    {
							        Toast.makeText(context,R.string.short_cut_micro_app_not_available,Toast.LENGTH_SHORT).show();
							    }
							    else
							    {
							    	Utils.startActionButtonActivity(context, ActionButtonWebview.class,content.getAppId(),content.getNotiId(), getIntent());				
							    	// The screen closes right after the hand-off, since no card
							    	// was built for it.
							    	finish();
							    }
							    
							}
							else
							{
							       // Every subtype other than app_noti goes to buildCard through
							       // displayContent.
							       displayContent(NotificationActivity.this,content);	
							}
                        }
                    }
                    catch (Exception e) 
                    {
                       Utils.logException(e, "","");
                    }
                }
            }
            catch (Exception e) 
            {
            }
        }
    }
    
    /**
     * Binds the fixed views of the screen, styles the top bar from appInfo and registers this
     * activity as click listener for the back section and the card placeholder.
     */
    private void init()
    {
    	// This typeface is reused for the category name, the recommended dialog title and the
    	// adapter rows.
    	typeface=Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
    	convertView=(View)findViewById(R.id.convertView);
		backSection=(RelativeLayout)findViewById(R.id.backSection);
		topBarSection=(RelativeLayout)findViewById(R.id.topBarSection);
		rootLayout=(RelativeLayout)findViewById(R.id.rootLayout);
		convertViewContainer=(RelativeLayout)findViewById(R.id.convertViewContainer);
		topBar=(RelativeLayout)findViewById(R.id.topBar);
		categoryName=(TextView)findViewById(R.id.categoryname);
		ImageThumbLayout logoView=(ImageThumbLayout)findViewById(R.id.logo);
		progressView=(GifImageView)findViewById(R.id.progress);
		
		ImageView back_button=(ImageView)findViewById(R.id.back);
		// The header color is applied only when it is non-empty and not the literal "null"; a "#"
		// is prefixed, so the stored value must be a bare hex code such as "1A2B3C", which becomes
		// "#1A2B3C" for Color.parseColor.
		if(appInfo.getHeaderColor()!=null && !appInfo.getHeaderColor().equals("") && !appInfo.getHeaderColor().equalsIgnoreCase("null"))
		{
			// Dark mode replaces the configured header color with a fixed dark grey.
			if(Utils.isDarkModeEnabled(this))
			{
				topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
			}
			else
			{
				topBar.setBackgroundColor(Color.parseColor("#"+appInfo.getHeaderColor()));					
			}
		}
		// Either a DARK header style or dark mode switches to the white back icon and the dgray
		// title color, so they stay readable on a dark bar.
		if(appInfo.getHeaderStyle().equalsIgnoreCase("DARK")||Utils.isDarkModeEnabled(this))
		{
			back_button.setImageResource(R.drawable.app_back_icon_white);
			categoryName.setTextColor(getResources().getColor(R.color.dgray)); 
		}
		Display display=getWindowManager().getDefaultDisplay();
		int screenHeight=display.getHeight();
		// The top bar is given 8% of the screen height, for example 2400 px gives 192 px.
		topBarHeight = (int) (screenHeight * 0.08);
		topBarSection.getLayoutParams().height=topBarHeight;
		
		// The top bar icon URL is loaded with its file name without extension as the first
		// argument, and topbar_logo is passed as the fallback drawable.
		new ImageLoader(this)
		.loadImage(logoView,Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0,0,296,false,R.drawable.topbar_logo,false);
		categoryName.setTypeface(typeface);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		// Both listeners land in onClick, which tells them apart by view id.
		backSection.setOnClickListener(this);
		convertView.setOnClickListener(this);
    }

    /**
     * Picks a layout from the item's type, inflates it into convertViewContainer and fills an
     * ItemViewHolder with that layout's views. It then binds the views shared by every card, lets
     * ApiClient.renderItem fill them from the content, sets the initial like and bookmark icons
     * from the database, and attaches the comment, recommend, like and bookmark listeners. Finally
     * it hides the progress view and shrinks text-only article cards.
     */
    public final void buildCard(final DataVO content)
    {
    	final ItemViewHolder holder = new ItemViewHolder();

		final LayoutInflater inflater = LayoutInflater.from(NotificationActivity.this);
		ApiClient apiClient = new ApiClient(NotificationActivity.this);
		final ImageLoader imageLoader = new ImageLoader(NotificationActivity.this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Utils.scaleForDensity(this, 5);
		// The card width is the full display width; the three dp values are converted to pixels
		// and passed on to renderItem unchanged.
		int listThumbWidth = getWindowManager().getDefaultDisplay().getWidth();
		int swipeRowHeight = Utils.scaleForDensity(this, 45);
		int topBottomPadding = Utils.scaleForDensity(this, 35);
		int radius = Utils.scaleForDensity(this, 38);

		// valueOf throws IllegalArgumentException when the upper-cased type matches no constant;
		// that exception reaches the inner catch in handleResponse, which logs it, so no card is
		// built. The default branch only covers enum constants not listed here.
		switch (Utils.TypeEnumaration.valueOf(content.getType().toUpperCase())) {
			case N:
			case EMBED:
			case ARTICLE:
			case NOTIFICATION:
				// inflate with attachToRoot true returns the root, convertViewContainer, not the
				// inflated card, so convertView becomes the container and the lookups that follow
				// search the whole container.
				convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, convertViewContainer, true);

				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.textView8 = (TextView) convertView.findViewById(R.id.adminMessage);
				holder.thumbLayout = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				holder.textView12 = (TextView) convertView.findViewById(R.id.thumbLink);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.imageView1= (ImageView) convertView.findViewById(R.id.topVertical);
				holder.imageView2= (ImageView) convertView.findViewById(R.id.middleVertical);
				holder.imageView3= (ImageView) convertView.findViewById(R.id.bottomVertical);
				holder.textView4 = (TextView) convertView.findViewById(R.id.minsReadOverlay);
				holder.divider = convertView.findViewById(R.id.overlay_list_image);
				holder.thumbLayoutHost = (RelativeLayout) convertView.findViewById(R.id.minsReadSection);
				holder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.textLinkSection);
				holder.bodyLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
				holder.overlayLayout = (RelativeLayout) convertView.findViewById(R.id.thumbImageSection);
				// Only this branch stores the holder as the view's tag.
				convertView.setTag(holder);
				break;

			case TEXT:
				convertView = inflater.inflate(R.layout.listlayout_text_new, convertViewContainer, true);
				holder.textView8 = (TextView) convertView.findViewById(R.id.adminMessage);
				break;
			case S:
			case FORM:
				convertView = inflater.inflate(R.layout.listlayout_survey_new, convertViewContainer, true);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.imageView5= (ImageView) convertView.findViewById(R.id.notiAppIcon);
				holder.imageView1= (ImageView) convertView.findViewById(R.id.topVertical);
				holder.imageView2= (ImageView) convertView.findViewById(R.id.middleVertical);
				holder.imageView3= (ImageView) convertView.findViewById(R.id.bottomVertical);
				holder.rowLayout6= (RelativeLayout) convertView.findViewById(R.id.seperatorLine);
				break;

			case Q:
				convertView = inflater.inflate(R.layout.listlayout_quiz_new, convertViewContainer, true);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.titleText = (TextView) convertView.findViewById(R.id.no_of_Questions);
				holder.subtitleText = (TextView) convertView.findViewById(R.id.questionsText);
				break;

			case V:
				convertView = inflater.inflate(R.layout.listlayout_video_new, convertViewContainer, true);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.playButtonSection);
				holder.controlsLayout = (RelativeLayout) convertView.findViewById(R.id.seekbarSection);
				holder.durationText = (TextView) convertView.findViewById(R.id.buffering);
				holder.elapsedText = (TextView) convertView.findViewById(R.id.progressText);
				holder.remainingText = (TextView) convertView.findViewById(R.id.duration);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.play);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar);
				holder.bodyLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
				holder.thumbLayout = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				holder.nextIcon = (ImageView) convertView.findViewById(R.id.btnFullScreen);
				holder.overlayLayout = (RelativeLayout) convertView.findViewById(R.id.thumbImageSection);

				// An empty listener makes the play section clickable, so taps on it are consumed
				// here and do nothing.
				holder.contentLayout.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{

					}
				});
				break;

			case AUDIO:
				convertView = inflater.inflate(R.layout.listlayout_audio_new, convertViewContainer, true);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.playButtonSection);
				holder.controlsLayout = (RelativeLayout) convertView.findViewById(R.id.seekbarSection);
				holder.durationText = (TextView) convertView.findViewById(R.id.buffering);
				holder.elapsedText = (TextView) convertView.findViewById(R.id.progressText);
				holder.remainingText = (TextView) convertView.findViewById(R.id.duration);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.btnPlayAudio);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar);

				// Same as the video branch: taps on the play section are consumed with no action.
				holder.contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				break;

			case IG:
				convertView = inflater.inflate(R.layout.listlayout_imagegallery_new, convertViewContainer, true);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.bodyLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
				holder.thumbLayout = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				holder.frameContainer = (FrameLayout) convertView.findViewById(R.id.imageGallerySection);
				break;

			case PDF:
				convertView = inflater.inflate(R.layout.listlayout_pdf_new, convertViewContainer, true);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);

				break;

			case P:
				convertView = inflater.inflate(R.layout.listlayout_presentation_new, convertViewContainer, true);
				holder.textView2 = (TextView) convertView.findViewById(R.id.minsAgo);
				holder.textView11 = (TextView) convertView.findViewById(R.id.thumbTitle);
				holder.labelText = (TextView) convertView.findViewById(R.id.listSlide1_Title);
				holder.valueText = (TextView) convertView.findViewById(R.id.listSlide2_Title);
				break;

			// Because convertView is the container at this point, setting it to GONE hides the
			// whole card area.
			default:
				convertView = inflater.inflate(R.layout.listlayout_webarticle_new_new, convertViewContainer, true);
				convertView.setVisibility(View.GONE);

				break;
		}

		// The views shared by every card type are looked up after the switch in whatever layout
		// was inflated; a missing id gives null, and the later calls on it throw into
		// handleResponse's catch.
		holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.headerSection);
		holder.backIcon = (ImageView) convertView.findViewById(R.id.listEndIndicator);
		holder.imageView6= (ImageView) convertView.findViewById(R.id.read_unread_overlay);
		holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.deleteCardSecton);
		holder.textView13 = (TextView) convertView.findViewById(R.id.hoursAgo);
		holder.rowLayout1 = (RelativeLayout) convertView.findViewById(R.id.recommendUserLayout);
		// With the community feature on, notification items hide the time text and the header. The
		// time-ago text is still set from the modify date when one exists, but for these items it
		// stays hidden.
		if(SessionState.getInstance().isCommunityEnabled())
		{
			if(content.isNotification()) 
			{
				holder.textView13.setVisibility(View.GONE);
				holder.headerLayout.setVisibility(View.GONE);
			}
			holder.rowLayout8= (RelativeLayout) convertView.findViewById(R.id.commentByLayoutUser);
			holder.rowLayout2= (RelativeLayout) convertView.findViewById(R.id.containerLayout);
			holder.rowLayout3= (RelativeLayout) convertView.findViewById(R.id.userImageSection1);
			holder.rowLayout4= (RelativeLayout) convertView.findViewById(R.id.userImageSection2);
			holder.rowLayout5= (RelativeLayout) convertView.findViewById(R.id.commentByUserImageSection);
			holder.dividerBottom = convertView.findViewById(R.id.recommendSeperator);
			holder.thumbImage1= (ImageThumbLayout) convertView.findViewById(R.id.userImage1);
			holder.thumbImage2= (ImageThumbLayout) convertView.findViewById(R.id.userImage2);
			holder.thumbImage3= (ImageThumbLayout) convertView.findViewById(R.id.commentByUserImage);
			holder.captionText1= (TextView) convertView.findViewById(R.id.recommend_user_plus_count);
			holder.imageView4= (ImageView) convertView.findViewById(R.id.imgRecommend);
			holder.captionText2= (TextView) convertView.findViewById(R.id.txtComment);
			if(!content.getModify_date().equals(""))
			{	
				String noofhours;
				noofhours = Utils.getTimeAgo(NotificationActivity.this,content.getModify_date());
				holder.textView13.setText(noofhours);
			}
			else
				holder.textView13.setVisibility(View.GONE);
		}
		else
		{	
			// With the community feature off, the header and the time text are always hidden.
			holder.headerLayout.setVisibility(View.GONE);
			holder.textView13.setVisibility(View.GONE);
		}
		holder.footerLayout = (RelativeLayout) convertView.findViewById(R.id.likesCommentSection);
		holder.textView1 = (TextView) convertView.findViewById(R.id.commentsText);
		holder.textView5 = (TextView) convertView.findViewById(R.id.LikesText);
		holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.bottomLinearLayout);
		holder.rowLayout10 = (RelativeLayout) convertView.findViewById(R.id.commentSection);
		holder.homeLayout = (RelativeLayout) convertView.findViewById(R.id.likeSection);
		holder.menuIcon = (ImageView) convertView.findViewById(R.id.btnBookmark);
		holder.shareIcon = (ImageView) convertView.findViewById(R.id.btnLike);
		holder.searchLayout = (RelativeLayout) convertView.findViewById(R.id.bookmarkSection);
		holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.recommendSection);
		holder.rowLayout7= (RelativeLayout) convertView.findViewById(R.id.newBottomBarLayout);
		holder.dividerTop = convertView.findViewById(R.id.seperator);

		// Gives every tappable section the same pressed-state background.
		holder.rowLayout10.setBackgroundResource(R.drawable.button_pressed);
		holder.menuLayout.setBackgroundResource(R.drawable.button_pressed);
		holder.homeLayout.setBackgroundResource(R.drawable.button_pressed);
		holder.searchLayout.setBackgroundResource(R.drawable.button_pressed);
		holder.footerLayout.setBackgroundResource(R.drawable.button_pressed);
		holder.headerLayout.setBackgroundResource(R.drawable.button_pressed);

		// These three texts take the static light typeface from ListActivity, not the one this
		// activity loaded in init.
		holder.textView1.setTypeface(ListActivity.lightTypeface);
		holder.textView5.setTypeface(ListActivity.lightTypeface);		
		holder.textView13.setTypeface(ListActivity.lightTypeface);

		holder.backIcon.setVisibility(View.VISIBLE);

		// renderItem fills the holder's views from the content; the listeners set below are
		// attached after it returns.
		apiClient.renderItem(convertView, content, content.getType(), imageLoader, NotificationActivity.this,SessionState.getInstance().isCommunityEnabled(), holder, listThumbWidth, swipeRowHeight, topBottomPadding, radius);

		// INVISIBLE keeps the footer's space in the layout. It hides only when both counts are at
		// most zero: likes 0 and comments 3 leaves it visible.
		if(content.getLikes() <=0 && content.getComments() <=0)
		{
			holder.footerLayout.setVisibility(View.INVISIBLE);
		}
		else
			holder.footerLayout.setVisibility(View.VISIBLE);
		// Opens the comments screen. userId is read again from the database, and the current cid
		// and content are stored in SessionState before launch; the counts travel as strings and
		// the list position as "-1". If startActivityForResult with request code 10 throws, a
		// plain startActivity is tried instead.
		holder.footerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent commentsActivity;
				commentsActivity=new Intent(NotificationActivity.this,CommentsDialogThemeActivity.class);
				userId=DbManager.getInstance().getUserId(userKey);
				SessionState.getInstance().setCurrentCid(content.getCid());
				SessionState.getInstance().setData(NotificationActivity.this.content);
				commentsActivity.putExtra("uid", userId);
				commentsActivity.putExtra("cid", SessionState.getInstance().getCurrentCid());
				commentsActivity.putExtra("channel_id", channelId);
				commentsActivity.putExtra("likesCount", content.getLikes()+"");
				commentsActivity.putExtra("commentsCount", content.getComments()+"");
				commentsActivity.putExtra("listItemPosition", "-1");			
				try 
				{
					startActivityForResult(commentsActivity, 10);						
				} 
				catch (Exception e) 
				{
					startActivity(commentsActivity);
				}
			}
		});

		// The starting bookmark and like icons come from the local database, not from the fields
		// of the parsed content.
		if(DbManager.getInstance().isBookmarked(NotificationActivity.this.content.getCid()))
		{
			holder.menuIcon.setImageResource(R.drawable.bookmark_filled_blue);						
		}
		else
		{
			holder.menuIcon.setImageResource(R.drawable.list_bookmark);							
		}
		/*Like Button*/
		if(DbManager.getInstance().isLiked(NotificationActivity.this.content.getCid()))
		{
			holder.shareIcon.setImageResource(R.drawable.like_filled_red);							
		}
		else
		{
			holder.shareIcon.setImageResource(R.drawable.detail_likes);							
		}

		// Same launch as the footer listener, plus FLAG_ACTIVITY_NEW_TASK, and
		// FLAG_ACTIVITY_MULTIPLE_TASK when the session is not active.
		holder.rowLayout10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent commentsActivity=new Intent(NotificationActivity.this,CommentsDialogThemeActivity.class);
				userId=DbManager.getInstance().getUserId(userKey);
				SessionState.getInstance().setCurrentCid(content.getCid());
				SessionState.getInstance().setData(NotificationActivity.this.content);
				commentsActivity.putExtra("uid", userId);
				commentsActivity.putExtra("cid", SessionState.getInstance().getCurrentCid());
				commentsActivity.putExtra("channel_id", channelId);
				commentsActivity.putExtra("likesCount", content.getLikes()+"");
				commentsActivity.putExtra("commentsCount", content.getComments()+"");
				commentsActivity.putExtra("listItemPosition", "-1");
				commentsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(!SessionState.getInstance().isActive())
					commentsActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try 
				{
					startActivityForResult(commentsActivity, 10);						
				} 
				catch (Exception e) 
				{
					startActivity(commentsActivity);
				}


			}
		});
		// Opens UserListActivity with the card's cid as the "ContentId" extra.
		holder.menuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent recommendActivity;
				recommendActivity=new Intent(NotificationActivity.this,UserListActivity.class);
				recommendActivity.putExtra("ContentId", NotificationActivity.this.content.getCid());
				startActivity(recommendActivity);
			}
		});

		// Toggles the like. The database's current like state, not the icon, decides the
		// direction. The count is moved by one and clamped at zero: a liked item with 0 likes goes
		// to -1 and is stored as 0. The new state and count are saved locally, then sent with
		// hitFeedAction as "1" or "0".
		holder.homeLayout.setOnClickListener(new OnClickListener() {

			// Kept on the anonymous listener, but rewritten on every tap before it is read.
			public long likeValue;

			@Override
			public void onClick(View v) {
				int finalSelected=0;
				if(DbManager.getInstance().isLiked(NotificationActivity.this.content.getCid()))
				{
					holder.shareIcon.setImageResource(R.drawable.detail_likes);
					NotificationActivity.this.content.setFav(false);
					likeValue=NotificationActivity.this.content.getLikes()-1;
					likeValue=likeValue>=0?likeValue:0;
					NotificationActivity.this.content.setLikes(likeValue);
					finalSelected=0;
				}

				else
				{
					finalSelected=1;
					holder.shareIcon.setImageResource(R.drawable.like_filled_red);
					NotificationActivity.this.content.setFav(true);
					likeValue=NotificationActivity.this.content.getLikes()+1;
					likeValue=likeValue>=0?likeValue:0;
					NotificationActivity.this.content.setLikes(likeValue);				

				}
				// This three-argument saveBookmark call stores the like state and the new like
				// count; the bookmark listener below uses the two-argument form.
				DbManager.getInstance().saveBookmark(NotificationActivity.this.content.getCid(), finalSelected,(int)NotificationActivity.this.content.getLikes());

				Utils.hitFeedAction(NotificationActivity.this, NotificationActivity.this.content.getCid(), userId, channelId, finalSelected+"", "setLike");
				
			}
		});

		// Toggles the bookmark using the database state. It flips the icon and the content flag,
		// saves locally, then builds {"type":"setBookmark","data":{channel_id, uid, cid,
		// bookmark_status}} and posts it to Community.aspx. If building the JSON throws, dataJson
		// stays empty and the request is still started.
		holder.searchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int finalSelected=0;
				if(DbManager.getInstance().isBookmarked(NotificationActivity.this.content.getCid()))
				{
					holder.menuIcon.setImageResource(R.drawable.list_bookmark);
					NotificationActivity.this.content.setBookMarked(false);
					// finalSelected is still 0 on this path, so the local record is cleared before
					// the request is built.
					DbManager.getInstance().saveBookmark(NotificationActivity.this.content.getCid(), finalSelected);

					String dataJson = "";
					try 
					{
						JSONObject jObject = null;
						jObject = new JSONObject();
						jObject.put("type", "setBookmark");
						JSONObject jsonData = new JSONObject();
						jsonData.put("channel_id", channelId);
						jsonData.put("uid", userId);
						jsonData.put("cid", NotificationActivity.this.content.getCid());
						jsonData.put("bookmark_status", "0");
						jObject.put("data", jsonData);
						dataJson = jObject.toString();
						Utils.logMessage("d", "request json", "=="+dataJson);
					} 
					catch (Exception e) 
					{
						Utils.logException(e, "buildCard", "NotificationActivity");
					}

					Utils.startAsyncDownload(NotificationActivity.this.content, NotificationActivity.this, dataJson, "Community.aspx", 0x00000114, -1);
					
				}

				else
				{
					finalSelected=1;
					holder.menuIcon.setImageResource(R.drawable.bookmark_filled_blue);
					NotificationActivity.this.content.setBookMarked(true);
					DbManager.getInstance().saveBookmark(NotificationActivity.this.content.getCid(), finalSelected);

					String dataJson = "";
					try 
					{
						JSONObject jObject = null;
						jObject = new JSONObject();
						jObject.put("type", "setBookmark");
						JSONObject jsonData = new JSONObject();
						jsonData.put("channel_id", channelId);
						jsonData.put("uid", userId);
						jsonData.put("cid", NotificationActivity.this.content.getCid());
						jsonData.put("bookmark_status", "1");
						jObject.put("data", jsonData);
						dataJson = jObject.toString();
						Utils.logMessage("d", "request json", "=="+dataJson);
					} 
					catch (Exception e) 
					{
						Utils.logException(e, "buildCard", "NotificationActivity");
					}	

					Utils.startAsyncDownload(NotificationActivity.this.content, NotificationActivity.this, dataJson, "Community.aspx", 0x00000114, -1);								

				}

			}
		});

		// An empty listener: taps on the header are consumed with no action.
		holder.headerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The recommend row is wired only when the community feature is on; in the other case it
		// has no listener here.
		if(SessionState.getInstance().isCommunityEnabled())
		{
			holder.rowLayout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Notification items open the comments screen with commentsCount fixed at "1";
					// the other items show the recommended-by dialog.
					if(content.isNotification()){
						Intent commentsActivity=new Intent(NotificationActivity.this,CommentsDialogThemeActivity.class);
						userId=DbManager.getInstance().getUserId(userKey);
						SessionState.getInstance().setCurrentCid(content.getCid());
						SessionState.getInstance().setData(NotificationActivity.this.content);
						commentsActivity.putExtra("uid", userId);
						commentsActivity.putExtra("cid", SessionState.getInstance().getCurrentCid());
						commentsActivity.putExtra("channel_id", channelId);
						commentsActivity.putExtra("likesCount", content.getLikes()+"");
						commentsActivity.putExtra("commentsCount", "1");
						commentsActivity.putExtra("listItemPosition", "-1");

						commentsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(!SessionState.getInstance().isActive())
							commentsActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

						try 
						{
							startActivityForResult(commentsActivity, 10);						
						} 
						catch (Exception e) 
						{
							startActivity(commentsActivity);
						}
					}
					else
					{
						// The list is cleared first, so repeated taps do not pile up duplicate
						// entries for the adapter.
						recommendedList.clear();
						for(int i=0;i<content.getRecommendedBYList().size();i++)
						{

							recommendedList.add(content.getRecommendedBYList().get(i));
						}

						showRecommendedDialog(NotificationActivity.this.content.getCid(),-1);

					}
				}
			});
		}
		// The card is built at this point, so the loading indicator is removed.
		progressView.setVisibility(View.GONE);
		// Applies only to article, embed and "n" types whose thumbnail is blank, "NA" or "null".
		// Those types all map to the first switch branch, which is the only one that sets
		// textView2, thumbLayoutHost and cardLayout, so none of them is null here. The row is 135
		// dp when the time text is visible, else 120 dp; the thumbnail host is hidden and the text
		// section fills the card.
		if((content.getThumburl().equals("") || content.getThumburl().equalsIgnoreCase("NA") || content.getThumburl().equalsIgnoreCase("null")) && (content.getType().equalsIgnoreCase("article") || content.getType().equalsIgnoreCase("embed") || content.getType().equalsIgnoreCase("n")))
		{
			if(holder.textView2.getVisibility()==View.VISIBLE)
			{
				holder.itemLayout.getLayoutParams().height=Utils.scaleForDensity(this,135);
			}
			else
			{
				holder.itemLayout.getLayoutParams().height=Utils.scaleForDensity(this,120);								
			}
			holder.thumbLayoutHost.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			holder.cardLayout.setLayoutParams(layoutParams);
		}
    }
    
    /**
     * Publishes the cid and content to SessionState and records the opened item in the
     * "cidInfoPref" preferences before Utils.openContent opens the detail, passing -1 as the
     * position.
     */
    public final void openCardDetail()
    {
    	
        SessionState.getInstance().setCurrentCid(contentId);
        SessionState.getInstance().setData(content);
        Utils.saveOpenedContentPrefs(NotificationActivity.this, getSharedPreferences("cidInfoPref", 0), contentId, "", -1, null);
        Utils.openContent(convertView, content, -1, NotificationActivity.this,true);
    }
    
    /**
     * Static entry point used by the fetch task; it simply forwards to buildCard on the given
     * activity.
     */
    public static void displayContent(NotificationActivity notificationActivity,
		    DataVO content2) {
    	notificationActivity.buildCard(content2);
	}

    /**
     * Dispatches by view id; clicks from any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.backSection:
                closeScreen();
                break;
            case R.id.convertView:
                openCardDetail();
                break;
        }
        
    }
    
    /**
     * Finishes this activity when the close-app broadcast arrives; a null action throws inside the
     * try and is swallowed.
     */
    public class FinishAllReceiver extends BroadcastReceiver 
	 {
	            @Override
	            public void onReceive(Context context, Intent intent) 
	            {
	                try
	                {
	                    if (intent.getAction().equals("finish_all_activities_close_app")) 
		                {
		                	finish();
		                }	                   
	                }
	                catch (Exception e) 
	                {
	                }
	            }
	 }
    
    /**
     * Registers finishReceiver through Utils for the close-app action with priority 1; it is
     * called from each onResume, and failures are swallowed.
     */
    private void registerLockReceiver()
    {
        try 
        {
            IntentFilter iFilter = new IntentFilter();
            iFilter.setPriority(1);
            iFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, iFilter, finishReceiver);
        } 
        catch (Exception e) 
        {
        }
    }
    
    /**
     * When opened from downloads, sets result code 2001 with a "data" extra before finishing, so
     * the caller can tell the screen was closed; otherwise it just finishes.
     */
    private void closeScreen()
	 {
	    
	    if(fromDownloads)
	    {
	        Intent intent=new Intent();
	        intent.putExtra("data","Data Received");
	        setResult(2001,intent);
	        finish();
	    }
	    else
	        finish();
	 }
    
    
	/**
	 * closeScreen runs first, so the result is already set when the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		closeScreen();
		super.onBackPressed();
	}

	@Override
	public void onResume()
    {
        // The session callback and the app-resume handling run before the receiver is registered
        // and before super.onResume.
        Utils.initSessionCallback();
        // The same preferences file name must be used wherever the pause/resume state is written.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, pauseResumePrefs);
        registerLockReceiver();
        super.onResume();
    }
	
	@Override
	 public void onPause() {
	        // Reports the screen pause before the framework's own onPause runs.
	        Utils.reportScreenSleep(NotificationActivity.this);
	        super.onPause();
	    }
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver that registerLockReceiver added, before the activity is
		// destroyed.
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Shows a dialog listing recommendedList, which the caller must have filled first. The window
     * is 93% of the display width and 65% of its height: on 1080x1920 that is (int) 1004.4 = 1004
     * by 1248 px. The dialog's top bar is 8% of the height and its close section is made square at
     * that size; any exception is logged and no dialog is shown.
     */
    public void showRecommendedDialog(final String contentID,int listItemPosition)
	 {
	 	try
	 	{
	 		final Dialog dialog = new Dialog(NotificationActivity.this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.reshared_author_list_dialog);
			ListView ListView = (ListView) dialog.findViewById(R.id.rald_listview);
			final RelativeLayout closeSection=(RelativeLayout) dialog.findViewById(R.id.rald_close_section_lay);
			final RelativeLayout topBarSection=(RelativeLayout) dialog.findViewById(R.id.rald_topbar_Layout);
			TextView title=(TextView) dialog.findViewById(R.id.title);
		    title.setText(getResources().getString(R.string.Title_Recommended_by));
			title.setTypeface(typeface);
				
			Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
			int height = display.getHeight();
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
		    lp.width = (int) (width - 0.07 * width);
			lp.height = (int) (height - 0.35 * height);
			dialog.getWindow().setAttributes(lp);
			// This local value shadows the field of the same name and is used only for the
			// dialog's bar.
			int topBarHeight=(int) (height*0.08);
			
			topBarSection.getLayoutParams().height=topBarHeight;
			closeSection.getLayoutParams().width=topBarHeight;
			ListView.setAdapter(new RecommendedAdapter());
			
			closeSection.setBackgroundResource(R.drawable.button_pressed);
			closeSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
						  dialog.dismiss();
					
				}
			});
			dialog.show();
	   }
	   catch (Exception e) {
		   Utils.logException(e,"createResharedAuthorListDialog","NotificationActivity");
	   }
	}
    
    /**
     * Adapter over the activity's recommendedList; its count and items always reflect that list as
     * it is at the time of the call.
     */
    public class RecommendedAdapter extends BaseAdapter
    {
        public LayoutInflater inflater;
        public ImageLoader imageBinder;
        
        public RecommendedAdapter()
        {
            inflater=LayoutInflater.from(NotificationActivity.this);
            imageBinder=new ImageLoader(NotificationActivity.this);
        }
        public int getCount() 
        {
            return recommendedList.size();
        }

        public Object getItem(int position) 
        {
            return recommendedList.get(position);
        }

        public long getItemId(int position) 
        {
            return position;
        }

        /**
         * Inflates a new comments_item_layout row for every position, shows the recommender's name
         * and profile picture, and hides the time text.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	try
        	{
        		RecommendedByVO rBy= (RecommendedByVO)getItem(position);
		        View commentsItemLayout=convertView=inflater.inflate(R.layout.comments_item_layout, null);
		        TextView commentText=(TextView)commentsItemLayout.findViewById(R.id.user_commentText);
		        TextView hoursAgoText=(TextView)commentsItemLayout.findViewById(R.id.hoursAgo);
		        RelativeLayout drillDownSection=(RelativeLayout)commentsItemLayout.findViewById(R.id.commentSection);
		        hoursAgoText.setVisibility(View.GONE);
		        View separater=commentsItemLayout.findViewById(R.id.listSeperator);
		        // Only the last row hides its separator, for example position 2 when the list has
		        // 3 entries.
		        if(position==(recommendedList.size()-1))
		            separater.setVisibility(View.GONE);
		        
		        ImageThumbLayout thumbLayout=(ImageThumbLayout)commentsItemLayout.findViewById(R.id.imageicon);
		        RelativeLayout bodyLayout=(RelativeLayout)commentsItemLayout.findViewById(R.id.imageLayout);
		        RelativeLayout.LayoutParams marginLayout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        marginLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		        marginLayout.addRule(RelativeLayout. RIGHT_OF,R.id.imageLayout);
		        drillDownSection.setLayoutParams(marginLayout);
		        drillDownSection.setPadding(Utils.scaleForDensity(NotificationActivity.this, 10), 0, 0, Utils.scaleForDensity(NotificationActivity.this,10));
		       
		        // 64 dp converted to pixels, minus 20 raw pixels: at density 2 that is 128 - 20 =
		        // 108 px, used for both the image box and the thumbnail.
		        int tHumbHeight=Utils.scaleForDensity(NotificationActivity.this,64);
		        bodyLayout.getLayoutParams().width=tHumbHeight-20;
		        bodyLayout.getLayoutParams().height=tHumbHeight-20;
		        thumbLayout.getLayoutParams().width=tHumbHeight-20;
		        thumbLayout.getLayoutParams().height=tHumbHeight-20;
		        thumbLayout.setVisibility(View.VISIBLE);
		        commentText.setTypeface(typeface);
		        hoursAgoText.setTypeface(typeface);
		        commentText.setText(rBy.getRecomm_user_name());
		        thumbLayout.setAdjustViewBounds(true);
		        thumbLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        // Glide shows default_profile while the profile image loads.
		        Glide.with(NotificationActivity.this).load(rBy.getRecomm_user_profile_url()).placeholder(R.drawable.default_profile).into(thumbLayout);
		        
		        // An empty listener: tapping a row does nothing.
		        commentsItemLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
		        return commentsItemLayout;
        	}
        	catch (Exception e)
        	{
        		Utils.logException(e, "getView", "NotificationActivity");
        		// On failure this returns convertView, which holds the freshly inflated row if
        		// inflation succeeded, or else the view that was passed in.
        		return convertView;
        	}
        }
    }

}
