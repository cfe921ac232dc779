/*
 * Shows one post's comments and likes in a dialog-styled screen that can switch between a comments
 * panel and a likes panel. onCreate reads the post id, user id, channel id, counts and list
 * position from the intent extras. It sizes the bars from the screen height, then starts a
 * LikesCountTask and a CommentsLoadTask on the thread pool. Posting a comment appends a local
 * entry through CommentsAdapter.addComment and sends the text to the server. A like tap goes out
 * through Utils.hitFeedAction, and the outcome comes back as a local broadcast that
 * LikesUpdateReceiver applies to likesList and the labels. The close controls and the back key go
 * through returnResult, which returns the string-held commentsCount and likesCount to the caller
 * and broadcasts the new comment count.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LikesCommentsVO;
import com.drona5.R;

import app.async.CommentsLoadTask;
import app.core.SessionState;
import app.db.DbManager;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.Glide;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CommentsDialogThemeActivity extends AbstractAppPauseActivity{
	public static final String TAG=CommentsDialogThemeActivity.class.getSimpleName();
	public ListView likesListView;
	public ListView commentsListView;
	public TextView commentsCountText;
	public TextView worthItText;
	public TextView topbarLikesText;
	public TextView topbarLikesText1;
	public RelativeLayout fullScreen;
	public RelativeLayout topBar,commentsLayout,commentsSection;
	public RelativeLayout topBarLikesLayout;
	public RelativeLayout writeCommentSection,likesLayout,sendCommentSection,insideDownloadSection,closeSectionLikesLayout;
	public RelativeLayout topbarCommentSection,commentCountSection;
	public LinearLayout worthItSection;
	public GifImageView progressBar;
	/**
	 * Both counts are kept as strings and parsed with Integer.parseInt wherever they are shown or
	 * returned. A null or non-numeric value throws NumberFormatException, so every reader either
	 * catches it or sits inside onCreate's outer try.
	 */
	public String likesCount="0";
	public String commentsCount="0";
	/*
	 * postId=cid,userId=uid
	 */
    public String postId,userId;
    public String channelId;
	/**
	 * Raw list of LikesCommentsVO objects that backs CommentsAdapter; getCount and getItem read it
	 * directly, so edits must be followed by notifyDataSetChanged.
	 */
	public ArrayList comments;
	/**
	 * Backing list for LikesAdapter. parseLikes rebuilds it from the server reply, and
	 * LikesUpdateReceiver adds or removes the current user's entry.
	 */
	public ArrayList likesList;
	public EditText commentInput;
	/**
	 * Passed back untouched to the caller as the "listItemPos" extra in returnResult.
	 */
	public String listItemPosition;
	public int screenHeight;
	public int screenWidth;
	public boolean isDialogPaused=false;
	public CommentsLoadTask commentsTask;
	public LikesCountTask likesTask;
	public ApiClient apiClient;
	public boolean fromNotifications = false;
	public CommentsAdapter commentsAdapter;
	public Typeface typefaceSemiBold,typefaceLight,typefaceMedium;

	public String notificationType = "";
	
	public ImageView userIcon;
	 
	public TextView firstCommentHint,firstLikeHint;

	/**
	 * Created in onCreate, registered in onResume and unregistered in onDestroy.
	 */
	public LikesUpdateReceiver likesReceiver;

	public ImageView likeIcon;
    /**
     * Built when the activity is constructed, so it posts to the main thread; the receiver uses it
     * to run its view updates there.
     */
    public Handler handler=new Handler();
	public SharedPreferences pauseResumePrefs7;

	/**
	 * Filled on each like tap from DbManager.getChannelId and sent with the like request.
	 */
	public String favKey="";

	
	@Override
	public void onCreate(Bundle icicle) {
		// The whole setup runs in one try; any exception is written to the crash log with code
		// 9079, and the screen keeps whatever was built before the failure.
		try{
		super.onCreate(icicle);
		
		apiClient=new ApiClient(this);
		// requestFeature must run before setContentView, which happens further down; Android
		// rejects it afterwards.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_trans);
		comments = new ArrayList();
		SessionState.getInstance().getMeta().getApplicationVO();
		boolean isTablet=getResources().getBoolean(R.bool.isTablet);
		// Phones are locked to portrait; only devices whose resources mark them as tablets may
		// rotate.
		if(!isTablet)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		likesReceiver=new LikesUpdateReceiver();
		// With no extras, the fields keep their defaults: both counts stay "0", notificationType
		// stays "", and postId, userId and channelId stay null.
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			extras.getString("title");
			userId=getIntent().getExtras().getString("uid");
			postId=getIntent().getExtras().getString("cid");
			channelId=getIntent().getExtras().getString("channel_id");
			// getString returns null when the key is absent, and the parse calls below then throw.
			likesCount=getIntent().getExtras().getString("likesCount");
			commentsCount=getIntent().getExtras().getString("commentsCount");
			listItemPosition=getIntent().getExtras().getString("listItemPosition");
			fromNotifications=getIntent().getExtras().getBoolean("fromNotifications",false);
			try{
				notificationType=getIntent().getExtras().getString("notificationType");
			}
			catch(Exception e){}
			// Normalised to "" so the equals checks that choose the opening panel need no null
			// test.
			if(notificationType==null)notificationType="";
		}


		setContentView(R.layout.dialog_comments);

		topBar = (RelativeLayout) findViewById(R.id.topBar);
		topBarLikesLayout = (RelativeLayout) findViewById(R.id.topBarLikesLayout);
		writeCommentSection = (RelativeLayout) findViewById(R.id.writeCommentSection);
		likesLayout = (RelativeLayout) findViewById(R.id.likesLayout);
		commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
		topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
		commentsSection = (RelativeLayout) findViewById(R.id.commentsSection);
		worthItSection = (LinearLayout) findViewById(R.id.worthItSection);
		commentsCountText = (TextView) findViewById(R.id.topbarcommentscount_tv);
		topbarLikesText = (TextView) findViewById(R.id.topbarLikes);
		topbarLikesText1 = (TextView) findViewById(R.id.topbarLikes_1);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		firstCommentHint = (TextView) findViewById(R.id.beFirstToWriteComment);
		firstLikeHint = (TextView) findViewById(R.id.beFirstToLike);

		// Each hint shows only when its count is zero or less. The comment hint is also held back
		// when the screen was opened from a notification.
		try{
			if(Integer.parseInt(commentsCount)<=0&&!fromNotifications)
			{
				firstCommentHint.setVisibility(View.VISIBLE);
			}
			if(Integer.parseInt(likesCount)<=0)
			{
				firstLikeHint.setVisibility(View.VISIBLE);
			}
		}catch(NumberFormatException n)
		{
			Utils.logException(n, "onCreate", TAG);
		}
		likeIcon = (ImageView) findViewById(R.id.iv_like);
		worthItText = (TextView) findViewById(R.id.txtWorthIt);
		insideDownloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
		closeSectionLikesLayout = (RelativeLayout) findViewById(R.id.closeSection_likesLayout);
		sendCommentSection = (RelativeLayout) findViewById(R.id.sendCommentSection);
		commentCountSection = (RelativeLayout) findViewById(R.id.comment_count_section);
		fullScreen=(RelativeLayout) findViewById(R.id.fullScreen);
		commentsListView = (ListView) findViewById(R.id.listViewComments);
		likesListView=(ListView) findViewById(R.id.listViewLikes);
		progressBar=(GifImageView) findViewById(R.id.progressbar);
		commentInput = (EditText) findViewById(R.id.txtComment);
		boolean isTabletConfig = getResources().getBoolean(R.bool.isTablet);

		// Tablets pick sizes from the current orientation: 8% of the height in landscape and 5% in
		// portrait. Phones are forced to portrait and always get the 8% sizes.
		if(isTabletConfig)
		{
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				applyLargeLayoutSizes();
			}
			else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				applyDefaultLayoutSizes();
			}
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			applyLargeLayoutSizes();
		}
		if(commentsListView.getAdapter()!=null)
		{
			commentsListView.setSelection(comments.size());
			((BaseAdapter) commentsListView.getAdapter()).notifyDataSetChanged();
		}
		// Not attached yet; the send handler sets it on commentsListView when the first comment is
		// posted into an empty list.
		commentsAdapter=new CommentsAdapter();
		insideDownloadSection.setBackgroundResource(R.drawable.button_pressed);
		closeSectionLikesLayout.setBackgroundResource(R.drawable.button_pressed);
		commentCountSection.setBackgroundResource(R.drawable.button_pressed);
		sendCommentSection.setBackgroundResource(R.drawable.button_pressed);
		commentsSection.setBackgroundResource(R.drawable.button_pressed);
		topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);
		// The typefaces come from static fields on ListActivity; setTypeface with a null value
		// falls back to the default font.
		commentsCountText.setTypeface(ListActivity.lightTypeface);

		Utils.logMessage("d", "comments count=", "="+commentsCount);
		commentsCountText.setText(commentsCount + getResources().getString(R.string.CommentsDialog_comments));
		topbarLikesText.setTypeface(ListActivity.semiBoldTypeface);
		topbarLikesText1.setTypeface(ListActivity.semiBoldTypeface);
		worthItText.setTypeface(ListActivity.semiBoldTypeface);
		firstCommentHint.setTypeface(ListActivity.lightTypeface);
		firstLikeHint.setTypeface(ListActivity.lightTypeface);
		commentInput.setTypeface(ListActivity.regularTypeface);
	 
		String imageUrl = SessionState.getInstance().getMeta().getUserVO().getUser_profile_image();
		// Both branches give the same profile URL; an empty URL is passed to Glide as-is, and the
		// placeholder is shown instead.
		String newImageUrl = TextUtils.isEmpty(imageUrl)?imageUrl:SessionState.getInstance().getMeta().getUserVO().getUser_profile_image();
		// Loads the user's picture as a bitmap, centre-cropped, with the round default as
		// placeholder. The target below wraps the result in a circular RoundedBitmapDrawable
		// instead of setting the square bitmap.
		Glide.with(CommentsDialogThemeActivity.this)
		.load(newImageUrl)
		.asBitmap()
		.centerCrop()
		.placeholder(R.drawable.default_profile_round)
		.into(new BitmapImageViewTarget(userIcon){
			@Override
			protected void setResource(Bitmap resource) {
				setResourceBitmap((Bitmap)resource);
			}

			public void setResourceBitmap(Bitmap resource) {
				// show the profile picture as a circle
				RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(CommentsDialogThemeActivity.this.getResources(), resource);
				roundedDrawable.setCircular(true);
				userIcon.setImageDrawable(roundedDrawable);
			}
		});
		userIcon.setAdjustViewBounds(true);
		userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Counts above one use the plural worth_its string and anything else uses like. For
		// example, "3" gives "3 " plus worth_its, and "1" or "0" gives the like text.
		if(Integer.parseInt(likesCount)>1)
		{
			topbarLikesText.setText(likesCount +" "+getResources().getString(R.string.worth_its));
			topbarLikesText1.setText(likesCount +" "+getResources().getString(R.string.worth_its));
		}
		else
		{
			topbarLikesText.setText(likesCount + " "+getResources().getString(R.string.like));
			topbarLikesText1.setText(likesCount +" "+getResources().getString(R.string.like));
		}
		worthItSection.setClickable(false);
		// Runs on the thread pool so it does not queue behind the comments task. postId becomes
		// the request's cid and "getLikes" its type.
		likesTask= (LikesCountTask) new LikesCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[]{postId,"getLikes"});
		// The local liked flag sets the starting label and icon. It also sets the session fav
		// flag, which the like button reads to choose between sending 1 and sending 0.
		if(DbManager.getInstance().isLiked(postId)){
			worthItText.setText(getApplicationContext().getResources().getString(R.string.liked));
			SessionState.getInstance().getData().setFav(true);
			likeIcon.setImageResource(R.drawable.ic_like_filled);
		}else{
			worthItText.setText(getApplicationContext().getResources().getString(R.string.worth_it));
			SessionState.getInstance().getData().setFav(false);
			likeIcon.setImageResource(R.drawable.ic_like_outline);
		}
		// Only these two notification types force a panel; any other value leaves the visibility
		// given by the layout.
		if(notificationType.equals("COMMENT_KF")){
			commentsLayout.setVisibility(View.VISIBLE); 
			likesLayout.setVisibility(View.GONE);
		}else if(notificationType.equals("LIKE_KF")){
			likesLayout.setVisibility(View.VISIBLE); 
			commentsLayout.setVisibility(View.GONE);
		}
		
		// Both close controls first store the result, then finish with the zoom_out exit
		// animation.
		closeSectionLikesLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnResult(-1);
				finish();
				overridePendingTransition(0, R.anim.zoom_out);
			}
		});
		insideDownloadSection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnResult(-1);
				finish();
				overridePendingTransition(0, R.anim.zoom_out);
			}
		});
		commentCountSection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// Switches to the likes panel and hides the keyboard. The likes are requested through
		// CommentsLoadTask only while likesListView still has no adapter; after that, only
		// commentsAdapter is notified.
		topbarCommentSection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commentsLayout.setVisibility(View.GONE);
				likesLayout.setVisibility(View.VISIBLE);
				try{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( getWindow().getDecorView().getWindowToken()
							, 0);
					// Parse failures here are swallowed by the empty catch, leaving the hint as it
					// was.
					if(Integer.parseInt(likesCount)>0){
						firstLikeHint.setVisibility(View.GONE);
					}
				}catch(Exception e){}

				likesLayout.setAnimation(AnimationUtils.loadAnimation(CommentsDialogThemeActivity.this, R.anim.slide_in_left));
				if(likesListView.getAdapter()==null){
				commentsTask = (CommentsLoadTask) new CommentsLoadTask(CommentsDialogThemeActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{postId,"getLikes"});
				}else{
					commentsAdapter.notifyDataSetChanged();//CalledWhenDataisAlreadyThere
				}

			}
		});
		// Returns to the comments panel, showing the first-comment hint again only while comments
		// is empty.
		commentsSection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				firstCommentHint.setVisibility(View.GONE); //Hide In All Scenarios			
				try{
					if(comments.size()>0){

					}else{
						firstCommentHint.setVisibility(View.VISIBLE);
					}
				}catch(Exception e ){}
				likesLayout.setVisibility(View.GONE);
				likesLayout.setAnimation(AnimationUtils.loadAnimation(CommentsDialogThemeActivity.this, R.anim.slide_out_right));
				commentsLayout.setVisibility(View.VISIBLE);

			}
		});
		// Only shows the progress bar and sends the request. The label, icon and list change
		// later, when LikesUpdateReceiver gets "action_update_likes_views" and hides the progress
		// bar. The session fav flag decides the value: "1" to like, "0" to unlike.
		worthItSection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			String deviceId = SessionState.getInstance().getDeviceId(getApplicationContext());
			favKey = DbManager.getInstance().getChannelId(deviceId,getApplicationContext());
			Utils.logMessage("d", "is fav==", "=="+SessionState.getInstance().getData().isFav());
				progressBar.setVisibility(View.VISIBLE);
				if(firstLikeHint.getVisibility()==View.VISIBLE){firstLikeHint.setVisibility(View.GONE);}
				if(!SessionState.getInstance().getData().isFav()){
					Utils.hitFeedAction(CommentsDialogThemeActivity.this,SessionState.getInstance().getCurrentCid(),userId, favKey, "1", "setLike");
				}else if(SessionState.getInstance().getData().isFav()){
					Utils.hitFeedAction(CommentsDialogThemeActivity.this,SessionState.getInstance().getCurrentCid(),userId,favKey,"0","setLike");
				}
			}
		});
		sendCommentSection
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String profileImage="";
						String commentUserID="";
						try{
							profileImage = SessionState.getInstance().getMeta().getUserVO().getUser_profile_image();
							// The user id is the last path segment of the profile URL; for
							// example, ".../img/42.jpg" gives "42.jpg". A null URL throws here,
							// which sets profileImage to "default_profile" and leaves
							// commentUserID as "".
							commentUserID = profileImage.substring(profileImage.lastIndexOf('/')+1);
						}catch(Exception e){
							profileImage="default_profile";
						}
						try{
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow( getWindow().getDecorView().getWindowToken()
                                    , 0);
						}catch(Exception e){

						}

						// Blank input, or no permission to use data, makes the tap do nothing
						// except hide the keyboard; the typed text stays in the box.
						if(!commentInput.getText().toString().trim().equals("") && Utils.isSeamlessDataAllowed(getApplicationContext()))
						{

							LikesCommentsVO vo= new LikesCommentsVO();
							String comment=commentInput.getText().toString();
							// Both branches build the same entry. The empty-list branch also
							// attaches commentsAdapter first, since the list has no adapter until
							// the first comment.
							if(comments.size()!=0){

								vo.setUser_comment(comment);
								try{
									String commentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
									vo.setUser_profile_url(profileImage);
									vo.setUser_id(commentUserID);
									vo.setComment_id("");
									vo.setComment_date(commentDate);
									// The date ends up as "now". CommentsAdapter.getView shows
									// that as the one-second-ago label instead of parsing a
									// timestamp.
									vo.setComment_date("now");
								}catch(Exception e){
									vo.setComment_date("");
								}

								vo.setComment_by_user(SessionState.getInstance().getMeta().getUserVO().getName());
								
								commentsAdapter.addComment(vo);
								commentsListView.setSelection(comments.size());
							}else{

								// Attached before addComment so the notifyDataSetChanged inside it
								// reaches this list.
								commentsListView.setAdapter(commentsAdapter);
								vo.setUser_comment(comment);
								vo.setComment_id("");
								try{
									vo.setComment_date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
									vo.setComment_date("now");
								}catch(Exception e){
									vo.setComment_date("");
								}
								vo.setComment_by_user(SessionState.getInstance().getMeta().getUserVO().getName());
								vo.setUser_profile_url(profileImage);
								vo.setUser_id(commentUserID);
								commentsAdapter.addComment(vo);
								commentsListView.setSelection(comments.size());
							}

							// Adds one to the cached feed row's comment count so other screens
							// reading the database see it. This is skipped when the post has no
							// cached row.
							DataVO data=DbManager.getInstance().getKnowledgeFeed(postId);
							if(data != null){
								Utils.logMessage("d", "if datavo not null", ""+data.toString());
								Utils.logMessage("d", "currentcomments", "="+data.getComments());
								data.setComments(data.getComments()+1);
								DbManager.getInstance().updateKnowledgeFeed(postId, data);
							}
							
							// Sends the raw comment text as the third parameter with type
							// "addComment"; the second constructor argument is true on this path
							// only.
							commentsTask=(CommentsLoadTask) new CommentsLoadTask(CommentsDialogThemeActivity.this,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[]{postId,"addComment", comment});
							commentInput.setText("");
							// The running total handed back by returnResult; for example, "4"
							// becomes "5". A non-numeric value throws here, after the comment has
							// already been sent.
							int commentscount=Integer.parseInt(commentsCount)+1;
							commentsCount= Integer.toString(commentscount);
						}
					}
				});
		// Fonts used by both adapters when they draw rows.
		typefaceLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
		typefaceSemiBold=Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
		typefaceMedium=Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
		likesList=new ArrayList();
		// First load of the comments for this post, tagged "getComments".
		commentsTask=(CommentsLoadTask) new CommentsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[]{postId,"getComments"});

		// Half a second after setup, the list is moved to its last row.
		commentsListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				commentsListView.setSelection(commentsListView.getCount());
			}
		}, 500);
		
		overridePendingTransition(R.anim.zoom_in,0);
		isDialogPaused = false;
		// hides status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final View decorView = getWindow().getDecorView();

		// Each setSystemUiVisibility call replaces the whole flag set, so only the last value
		// stays in effect. Hiding the status bar rests on FLAG_FULLSCREEN, added just above.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		// A window without a title may have no action bar, hence the null check.
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)actionBar.hide();
		}
		catch(Exception e){
			Utils.logCrashToFile(9079, "Error in CommentsDialogThemeActivity:"+e.toString(), SessionState.getInstance().getDeviceId(CommentsDialogThemeActivity.this),CommentsDialogThemeActivity.this,e);
		}
	}

	/**
	 * Landscape gets the 8% sizes and portrait gets the 5% sizes; any other orientation value
	 * leaves the sizes unchanged.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			applyLargeLayoutSizes();
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			applyDefaultLayoutSizes();
	}
	  /**
	   * Needs the views found in onCreate, or the layout params calls throw. Bar heights and
	   * close-button widths become 8% of the screen height; for example, 1920 px gives 153 px. The
	   * progress bar sits 20 dp above that bar, and the dialog is 60 dp narrower than the screen.
	   */
	  private void applyLargeLayoutSizes()
	  {
		  screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		  screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		  topBar.getLayoutParams().height= (int) (0.08*screenHeight);
		  topBarLikesLayout.getLayoutParams().height=(int) (0.08*screenHeight);
		  writeCommentSection.getLayoutParams().height=(int) (0.08*screenHeight);
		  worthItSection.getLayoutParams().height= (int) (0.08*screenHeight);
		  insideDownloadSection.getLayoutParams().width=(int) (0.08*screenHeight);
		  closeSectionLikesLayout.getLayoutParams().width=(int) (0.08*screenHeight);
		  RelativeLayout.LayoutParams l=(RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		  l.setMargins(0, 0, 0,(int) (0.08*screenHeight)+Utils.scaleForDensity(CommentsDialogThemeActivity.this,20));
		  progressBar.setLayoutParams(l);
		  fullScreen.getLayoutParams().width=screenWidth-Utils.scaleForDensity(CommentsDialogThemeActivity.this,60); 
	  }
	  /**
	   * Same layout as applyLargeLayoutSizes but with 5% of the height; for example, 1920 px gives
	   * 96 px for bars and close buttons.
	   */
	  public final void applyDefaultLayoutSizes()
	  {
		  screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		  screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		  topBar.getLayoutParams().height= (int) (0.05*screenHeight);
		  topBarLikesLayout.getLayoutParams().height=(int) (0.05*screenHeight);
		  writeCommentSection.getLayoutParams().height=(int) (0.05*screenHeight);
		  worthItSection.getLayoutParams().height= (int) (0.05*screenHeight);
		  insideDownloadSection.getLayoutParams().width=(int) (0.05*screenHeight);
		  closeSectionLikesLayout.getLayoutParams().width=(int) (0.05*screenHeight);
		  RelativeLayout.LayoutParams l=(RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		  l.setMargins(0, 0, 0,(int) (0.05*screenHeight)+Utils.scaleForDensity(CommentsDialogThemeActivity.this,20));
		  progressBar.setLayoutParams(l);
		  fullScreen.getLayoutParams().width=screenWidth-Utils.scaleForDensity(CommentsDialogThemeActivity.this,60); 
	  }
	  
	/**
	 * When the shared Utils.isPaused flag is set, it is cleared and the screen closes without a
	 * result or animation. Otherwise it behaves like the close buttons.
	 */
	@Override
	public void onBackPressed() {
		if(Utils.isPaused)
		{
			Utils.isPaused=false;
			finish();
		}
		else
		{
			returnResult(-1);
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			super.onBackPressed();
		}
	}

	/**
	 * Writes the list position and both counts into the launch intent as result code 11, and
	 * copies the counts into the session data. It also broadcasts "action_update_comment_count"
	 * with the count and the cid so listeners can refresh. A likes count that cannot be parsed is
	 * sent as 0; a bad comments count skips the intent extra and session update.
	 */
	private void returnResult(int result) {
		Intent i = getIntent();
		i.putExtra("listItemPos", listItemPosition);
		try{
			i.putExtra("commentsCount",Integer.parseInt(commentsCount));
			SessionState.getInstance().getData().setComments(Integer.parseInt(commentsCount));
		}catch(NumberFormatException e){}
		try{
			int likesc=Integer.parseInt(likesCount);
			SessionState.getInstance().getData().setLikes(likesc);
			i.putExtra("likesCount", likesc);
		}catch(NumberFormatException e){
			i.putExtra("likesCount", 0);
		}
		Bundle comm = new Bundle();
		int commentsCountInt=0;
		// A null or empty count becomes 0 in the broadcast.
		if(!TextUtils.isEmpty(commentsCount))
			commentsCountInt= Integer.parseInt(commentsCount);
		comm.putInt("commentsCount", commentsCountInt);
		comm.putString("cid", postId); 
		Utils.sendLocalBroadcast("action_update_comment_count", CommentsDialogThemeActivity.this, comm);
		setResult(11, i);
		
	}

	@Override
	public void onDestroy() {
		// Matches the registration done in onResume.
		Utils.unregisterLocalReceiver(CommentsDialogThemeActivity.this, likesReceiver);
		super.onDestroy();
	}
	/* ADAPTERS */
	 public class LikesAdapter extends BaseAdapter {

		/**
		 * Draws one row per entry in likesList, reusing the comment row layout with the time text
		 * hidden.
		 */
		public LayoutInflater inflater;
		public ImageLoader imageHelper;

		public LikesAdapter() {
			inflater = LayoutInflater.from(CommentsDialogThemeActivity.this);
			imageHelper = new ImageLoader(CommentsDialogThemeActivity.this);
		}

		/**
		 * Reads likesList live, so any change to the list must be followed by
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return likesList.size();
		}

		public Object getItem(int position) {
			return likesList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call, so convertView is not reused. The text block is
		 * placed to the right of the picture and centred vertically, and only the user name is
		 * shown.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
			LikesCommentsVO vo = (LikesCommentsVO) getItem(position);
			convertView = inflater.inflate(R.layout.comments_item_layout_new, null);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.user_commentText);
			TextView txtUser = (TextView) convertView.findViewById(R.id.hoursAgo);
			RelativeLayout comment_section=(RelativeLayout) convertView.findViewById(R.id.commentSection);
			txtUser.setVisibility(View.GONE);
			View v=convertView.findViewById(R.id.listSeperator);
			// The separator is hidden on the last row only; with 3 likes, position 2 has none.
			if(position==likesList.size()-1)
			v.setVisibility(View.GONE);
			else
			v.setVisibility(View.VISIBLE);
			final ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imageicon);
			RelativeLayout rlayout=(RelativeLayout) convertView.findViewById(R.id.imageLayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
			comment_section.setLayoutParams(params);
			comment_section.setPadding(Utils.scaleForDensity(CommentsDialogThemeActivity.this,10), 0, 0, Utils.scaleForDensity(CommentsDialogThemeActivity.this,10));
			imageIcon.setVisibility(View.VISIBLE);
			txtTitle.setTypeface(CommentsDialogThemeActivity.this.typefaceSemiBold);
			txtUser.setTypeface(CommentsDialogThemeActivity.this.typefaceMedium);
			txtTitle.setTextColor(getResources().getColor(R.color.title_color_1));
			txtTitle.setText(vo.getComment_by_user());
			// An empty or "NA" URL loads the bundled round default picture; any other value is
			// loaded from the URL. Both paths crop the bitmap into a circle.
			if(vo.getUser_profile_url().equalsIgnoreCase("")||vo.getUser_profile_url().equalsIgnoreCase("NA")) {
				
				Glide.with(CommentsDialogThemeActivity.this)
				.load(R.drawable.default_profile_round)
				.asBitmap()
				.centerCrop()
				.placeholder(R.drawable.default_profile_round)
				.into(new BitmapImageViewTarget(imageIcon){
					@Override
					protected void setResource(Bitmap resource) {
						setResourceBitmap((Bitmap)resource);
					}

					public void setResourceBitmap(Bitmap resource) {
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(CommentsDialogThemeActivity.this.getResources(), resource);
						roundedDrawable.setCircular(true);
						imageIcon.setImageDrawable(roundedDrawable);
					}
				});
			}
			else {
				Glide.with(CommentsDialogThemeActivity.this)
				.load(vo.getUser_profile_url())
				.asBitmap()
				.centerCrop()
				.placeholder(R.drawable.default_profile_round)
				.into(new BitmapImageViewTarget(imageIcon){
					@Override
					protected void setResource(Bitmap resource) {
						setResourceBitmap((Bitmap)resource);
					}

					public void setResourceBitmap(Bitmap resource) {
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(CommentsDialogThemeActivity.this.getResources(), resource);
						roundedDrawable.setCircular(true);
						imageIcon.setImageDrawable(roundedDrawable);
					}
				});
				 
				imageIcon.setAdjustViewBounds(true);
				imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View item) {

				}
			});
		} catch (Exception e) {
			// Any failure is logged, and the row is still returned as far as it was filled.
			Utils.logException(e, "getView", TAG);
		}
			return convertView;
		}
	}

	 /**
	  * Draws one row per entry in comments, showing the name with the comment, a relative time and
	  * a circular picture. addComment is the path for appending a new entry.
	  */
	 public class CommentsAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public ImageLoader imageHelper;
		public CommentsAdapter() {
			inflater = LayoutInflater.from(CommentsDialogThemeActivity.this);
			imageHelper = new ImageLoader(CommentsDialogThemeActivity.this);
		}

		public int getCount() {
			return comments.size();
		}

		public Object getItem(int position) {
			return comments.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call. The separator is hidden on the last row, in the same
		 * way as LikesAdapter.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
			LikesCommentsVO vo = (LikesCommentsVO) getItem(position);
			convertView = inflater.inflate(R.layout.comments_item_layout_new, null);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.user_commentText);
			TextView txtUser = (TextView) convertView.findViewById(R.id.hoursAgo);
			View v=convertView.findViewById(R.id.listSeperator);
			if(position==comments.size()-1)
			v.setVisibility(View.GONE);
			else
			v.setVisibility(View.VISIBLE);
			final ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imageicon);
			final RelativeLayout iconSection = (RelativeLayout)convertView.findViewById(R.id.imageLayout);
			imageIcon.setVisibility(View.VISIBLE);
			txtTitle.setTypeface(CommentsDialogThemeActivity.this.typefaceSemiBold);
			txtUser.setTypeface(CommentsDialogThemeActivity.this.typefaceMedium);
			// A real date is turned into relative text by Utils.getTimeAgo. Null, empty or "now"
			// shows "1 " plus the One_sec_ago string, which covers comments just posted from this
			// screen.
			if(vo.getComment_date()!=null&&vo.getComment_date().length()>0&&!vo.getComment_date().equalsIgnoreCase("now")){
				txtUser.setText(Utils.getTimeAgo(CommentsDialogThemeActivity.this,vo.getComment_date()));
			}
			else{txtUser.setText("1 "+getResources().getString(R.string.One_sec_ago));}
			SpannableString styledString;
			// The comment text is URL-decoded as UTF-8, so "+" becomes a space and %XX sequences
			// become characters. Malformed % sequences throw IllegalArgumentException, which the
			// outer catch logs.
			try {
				styledString = new SpannableString(vo.getComment_by_user()+ " : "
						+ URLDecoder.decode(vo.getUser_comment(),Xml.Encoding.UTF_8.name()));
			} catch (UnsupportedEncodingException e1) {
				styledString = new SpannableString(vo.getComment_by_user()+ " : " + vo.getUser_comment());
			}
			if(vo.getComment_by_user()!=null){
			// The colour covers the name plus two characters, that is the name and " :". For
			// example, "Ana" colours positions 0 to 5, "Ana :". With a null name, the text starts
			// "null : " and gets no colour.
			styledString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_color_1)), 0, vo.getComment_by_user().length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);}
			txtTitle.setText(styledString);
			
			
			// Same picture choice as LikesAdapter: an empty or "NA" URL gives the round default,
			// and anything else is loaded from the URL.
			if(vo.getUser_profile_url().equalsIgnoreCase("")||vo.getUser_profile_url().equalsIgnoreCase("NA")) {
				
				Glide.with(CommentsDialogThemeActivity.this)
				.load(R.drawable.default_profile_round)
				.asBitmap()
				.centerCrop()
				.placeholder(R.drawable.default_profile_round)
				.into(new BitmapImageViewTarget(imageIcon){
					@Override
					protected void setResource(Bitmap resource) {
						setResourceBitmap((Bitmap)resource);
					}

					public void setResourceBitmap(Bitmap resource) {
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(CommentsDialogThemeActivity.this.getResources(), resource);
						roundedDrawable.setCircular(true);
						imageIcon.setImageDrawable(roundedDrawable);
					}
				});
			}
			else {
				Glide.with(CommentsDialogThemeActivity.this)
				.load(vo.getUser_profile_url())
				.asBitmap()
				.centerCrop()
				.placeholder(R.drawable.default_profile_round)
				.into(new BitmapImageViewTarget(imageIcon){
					@Override
					protected void setResource(Bitmap resource) {
						setResourceBitmap((Bitmap)resource);
					}

					public void setResourceBitmap(Bitmap resource) {
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(CommentsDialogThemeActivity.this.getResources(), resource);
						roundedDrawable.setCircular(true);
						imageIcon.setImageDrawable(roundedDrawable);
					}
				});
				 
				imageIcon.setAdjustViewBounds(true);
				imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View item) {

				}
			});
		} catch (Exception e) {
			Utils.logException(e, "getView", TAG);
		}
			return convertView;
		}
		 /**
		  * Appends the entry, redraws the list and relabels the header from comments.size(); for
		  * example, 5 entries give "5" plus CommentsDialog_comments. The label follows the list
		  * size, not commentsCount.
		  */
		 public void addComment(LikesCommentsVO vo){
			 try {
				 comments.add(vo);
					notifyDataSetChanged();
					commentsCountText.setText(comments.size()+ getResources().getString(R.string.CommentsDialog_comments));
					
					if(firstCommentHint.getVisibility()==View.VISIBLE){
						firstCommentHint.setVisibility(View.GONE);
					}
		} catch (Exception e) {
			Utils.logException(e, "onPostExecute", TAG);
		}
			}	
	}
	 
	 /**
	  * A raw AsyncTask. doInBackground builds and sends the request off the main thread, and
	  * onPostExecute hands the reply string to handleLikesResponse on the main thread.
	  */
	 public class LikesCountTask extends AsyncTask {

			public LikesCountTask() {
			}

			public Object doInBackground(Object[] params) {
				return requestLikesOrComments((String[]) params);
			}

			public void onPreExecute() {
			}

			public void onPostExecute(Object result) {
				handleLikesResponse(((String) result));
			}

			/**
			 * Builds the request {"type": params[1], "data": {"channel_id", "uid", "cid":
			 * params[0]}}. The uid is looked up from the device id. For example, {postId,
			 * "getLikes"} adds no further fields.
			 */
			public String requestLikesOrComments(String... params) {
				String response = null;
				String requestBody = null;
				JSONObject request = null;
				JSONObject data = null;
				try {
					request= new JSONObject();
					data=new JSONObject();
					request.put("type", params[1]);
					data.put("channel_id", channelId);
			        data.put("uid",DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(getApplicationContext())));
			        data.put("cid", params[0]);
					// A third parameter is used only with exactly three parameters: it becomes
					// user_comment for "addComment" and like_status for any other type.
					if(params.length==3)
					if(params[1].equalsIgnoreCase("addComment")){
					data.put("user_comment",params[2]);
					}else{
					data.put("like_status",params[2]);
					}
					request.put("data", data);
					requestBody = request.toString();
					Utils.logMessage("d", "comments request", ""+request.toString());
				} catch (JSONException e) {
					Utils.logException(e, "", "");
				}
				
				if(requestBody!=null)
				{
				try {
					// Without permission to use data, no request is made and the marker "offline"
					// is returned. An exception during the send leaves the response null.
					if(Utils.isSeamlessDataAllowed(CommentsDialogThemeActivity.this)){
						response = apiClient.sendRequest(requestBody, "Community.aspx", 276);
					if(response!=null){
						Utils.logMessage("d", "response:", ""+response);
					}
					}else{
						response="offline";
					}
				}
				catch(Exception e){
					Utils.logCrashToFile(9079, "Error in GetLikeCountTask CommentsDialogThemeActivity: Community.aspx  "+e.toString(), SessionState.getInstance().getDeviceId(CommentsDialogThemeActivity.this),CommentsDialogThemeActivity.this,e);
					Utils.logException(e, "", "");
				}
				}
				return response;
			}

			/**
			 * Null and "offline" replies are ignored. Otherwise, a "likes_list" array is passed to
			 * parseLikes, and the labels and likesCount are then set from its length; for example,
			 * 1 gives the like text and 4 gives worth_its. JSON errors are swallowed.
			 */
			public void handleLikesResponse(String result) {
				try{ JSONArray likes;
				if (result != null&&!result.equalsIgnoreCase("offline")) {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.has("likes_list")){
						likes=jsonObject.getJSONArray("likes_list");
						parseLikes(likes);
						if(likes!=null){
							if(likes.length()>1)
							{
								topbarLikesText.setText( likes.length()+" "+getResources().getString(R.string.worth_its));
								topbarLikesText1.setText( likes.length()+" "+getResources().getString(R.string.worth_its));
							}
							else
							{
								topbarLikesText.setText(likes.length()+" "+getResources().getString(R.string.like));
								topbarLikesText1.setText( likes.length()+" "+getResources().getString(R.string.like));
							}
							likesCount = Integer.toString(likes.length());
						}
						
					}
	
				}
				}catch(Exception e){}
				
							
						}

		}
	 /**
	  * Listens for three actions at priority 1 through the local broadcast helper. It is called
	  * from each onResume.
	  */
	 private void registerLikesReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("action_update_likes_views");
			filter.addAction("action_update_likes_views_on_list");
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(CommentsDialogThemeActivity.this,filter,likesReceiver);
		}
	 
	/**
	 * Rebuilds likesList from the server array, skipping entries that contains() already finds;
	 * that test uses LikesCommentsVO's equals.
	 */
	public void parseLikes(JSONArray likes) {
		if(likes!=null){
			try {
				likesList.clear();
				boolean userExists=false;
				for (int i = 0; i < likes.length(); i++) {
					JSONObject object = likes.getJSONObject(i);
					LikesCommentsVO vo = new LikesCommentsVO();
					vo.setComment_id(object.optString("like_id"));
					vo.setComment_by_user(object.optString("user_name"));
					vo.setUser_id(object.optString("uid"));
					vo.setUser_profile_url(object.optString("user_profile_url"));
					if (!likesList.contains(vo)) {
						likesList.add(vo);
						
					}
					// Matches the signed-in userId ignoring case and surrounding spaces.
					if(((LikesCommentsVO) likesList.get(i)).getUser_id().trim().equalsIgnoreCase(userId)){
						userExists=true;
					}
					
				}
				// When the user is among the likers, the session and the local bookmark are marked
				// liked, and the label and icon switch to liked. The bookmark gets likesCount, or
				// 0 if it cannot be parsed. When the user is absent, nothing is switched back.
				if(userExists){
					SessionState.getInstance().getData().setFav(true);
					try{
						DbManager.getInstance().saveBookmark(postId, 1, Integer.parseInt(likesCount));
					}
					catch(Exception e){
						DbManager.getInstance().saveBookmark(postId, 1, 0);
					}
					worthItText.setText(getApplicationContext().getResources().getString(R.string.liked));
					likeIcon.setImageResource(R.drawable.ic_like_filled);
				}
				// The first reply creates the LikesAdapter; later replies only notify it. The list
				// is then moved to its end.
				if(likesListView.getAdapter()==null){likesListView.setAdapter(new LikesAdapter());}
				else {((BaseAdapter) likesListView.getAdapter()).notifyDataSetChanged();}
				likesListView.setSelection(likesList.size());
				// The labels and likesCount change only when the list is larger than the current
				// count. For example, a count of "2" with 3 entries gives "3" plus worth_its and
				// sets likesCount to "3".
				if(likesList.size()>Integer.parseInt(likesCount)){
					if(likesList.size()>1)
					{
						topbarLikesText.setText(likesList.size() + " "+getResources().getString(R.string.worth_its));
						topbarLikesText1.setText(likesList.size() + " "+getResources().getString(R.string.worth_its));
					}
					else
					{
						topbarLikesText.setText(likesList.size() + " "+getResources().getString(R.string.like));
						topbarLikesText1.setText(likesList.size() + " "+getResources().getString(R.string.like));
					}
				
				likesCount=Integer.toString(likesList.size());
				}
				// Any like in the reply hides the first-like hint.
				if(likes.length()>0){
					firstLikeHint.setVisibility(View.GONE);
				}
		}catch (Exception e) {
			Utils.logException(e, "setLikes", TAG);
		}
		}
	}
	/**
	 * Reports the screen going to sleep before the platform pause.
	 */
	@Override
	public void onPause() {
		Utils.reportScreenSleep(this);
		super.onPause();
	}

	/**
	 * Keeps the keyboard hidden, re-arms the session callback and registers the likes receiver. It
	 * then lets Utils.handleAppResume read the "pause_resume_info_Pref" preferences.
	 */
	@Override
	public void onResume() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				);
		Utils.initSessionCallback();
		registerLikesReceiver();
		pauseResumePrefs7 = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(this, pauseResumePrefs7);
		super.onResume();
	}
	/**
	 * Applies the outcome of a like tap and closes the screen on the app-wide close broadcast.
	 */
	public class LikesUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			try {
			String action = arg1.getAction();
			if (action.equals("action_update_likes_views")) {
				// The new count comes from an int "like_count" inside a nested "bundle" extra. A
				// missing bundle throws, and the outer catch logs it.
				int likeCount=arg1.getExtras().getBundle("bundle").getInt("like_count");
				// The local liked state before the update decides the direction. Not liked means a
				// like was added, stored with 1; liked means it was removed, stored with 0. View
				// changes are posted to the main-thread handler.
				if(!DbManager.getInstance().isLiked(postId)){
					Utils.updateFavoriteLikes(arg0, postId, 1, likeCount);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						// hasUserId stays true only when no entry matches userId. In that case an
						// entry for the current user is appended, built from the session user's
						// name and picture.
						boolean hasUserId=true;
							for (int i = 0; i < likesList.size(); i++) {
								if(((LikesCommentsVO) likesList.get(i)).getUser_id().trim().equalsIgnoreCase(userId)){
									hasUserId=false;
								}
							}
							worthItText.setText(getApplicationContext().getResources().getString(R.string.liked));
							likeIcon.setImageResource(R.drawable.ic_like_filled);
							if(hasUserId){
								LikesCommentsVO vo = new LikesCommentsVO();
								vo.setComment_id(userId);
								vo.setComment_by_user(SessionState.getInstance().getMeta().getUserVO().getName());
								vo.setUser_id(userId);
								vo.setUser_profile_url(SessionState.getInstance().getMeta().getUserVO().getUser_profile_image());
								likesList.add(vo);
								if(firstLikeHint.getVisibility()==View.VISIBLE){
									firstLikeHint.setVisibility(View.GONE);
								}
							}
							// The labels and likesCount follow the list size; for example, 2
							// entries give worth_its and 1 gives like.
							if(likesList.size()>1)
							{
								topbarLikesText.setText(likesList.size() + " "+getResources().getString(R.string.worth_its));
								topbarLikesText1.setText(likesList.size() + " "+getResources().getString(R.string.worth_its));
							}
							else
							{
								topbarLikesText.setText(likesList.size() + " "+getResources().getString(R.string.like));
								topbarLikesText1.setText(likesList.size() + " "+getResources().getString(R.string.like));
							}
							
							likesCount=Integer.toString(likesList.size());
							if(likesListView.getAdapter()!=null){ 
								  ((BaseAdapter)likesListView.getAdapter()).notifyDataSetChanged();
								  likesListView.setSelection(likesList.size());
								 }
								 else{likesListView.setAdapter(new LikesAdapter());}
						}
					});	
				}else if(DbManager.getInstance().isLiked(postId)){
					Utils.updateFavoriteLikes(arg0, postId, 0, likeCount);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							worthItText.setText(getApplicationContext().getResources().getString(R.string.worth_it));
							likeIcon.setImageResource(R.drawable.ic_like_outline);
							// Drops the current user's entries before the labels are recounted.
							for (int i = 0; i < likesList.size(); i++) {
								if(((LikesCommentsVO) likesList.get(i)).getUser_id().trim().equalsIgnoreCase(userId)){
									likesList.remove(i);
								}
							}
							if(likesList.size()>1)
							{
								topbarLikesText.setText(likesList.size() + " "+getResources().getString(R.string.worth_its));
								topbarLikesText1.setText(likesList.size() + " "+getResources().getString(R.string.worth_its));
							}
							else
							{
								topbarLikesText.setText(likesList.size() + " "+getResources().getString(R.string.like));
								topbarLikesText1.setText(likesList.size() + " "+getResources().getString(R.string.like));
							}
							
							likesCount=Integer.toString(likesList.size());
							// An empty list shows the first-like hint again.
							if(likesList.size()>0){
							}else{
								firstLikeHint.setVisibility(View.VISIBLE);
							}
							
							
							if(likesListView.getAdapter()!=null){ 
								  ((BaseAdapter)likesListView.getAdapter()).notifyDataSetChanged();
								 }
								 else{likesListView.setAdapter(new LikesAdapter());}
						}
					});
				}
			} 
			// The app-wide close broadcast finishes this screen as well.
			if(action.equals("finish_all_activities_close_app"))
				finish();
			} catch (Exception e) {
				// Any failure in handling a broadcast is written to the crash log with code 9079.
				Utils.logCrashToFile(9079, "Error in onReceive CommentsDialogThemeActivity:"+e.toString(), SessionState.getInstance().getDeviceId(CommentsDialogThemeActivity.this),CommentsDialogThemeActivity.this,e);
			}
		}
	}
}
