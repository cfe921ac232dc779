/*
 * Runs a quiz or survey screen: the questions held in the session's data are shown one per page in
 * a swipeable pager, and each page is built for its question type (single choice, multiple choice,
 * dropdown, free text or rating). Choices go into each question's answer map or text answer as the
 * user works. A timer counts seconds while the screen is resumed, and those seconds are folded
 * into the stored watched time when the screen stops. A confirmed submit builds a JSON request,
 * sends it from a background task, then clears progress and closes. When the "show_ans" extra is
 * set, pages show the saved answers read-only, with right and wrong marks.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.HeightWrappingViewPager;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.images.ImageLoader;
import com.bumptech.glide.Glide;
import app.net.tasks.ApiClient;
import app.widgets.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every bar button, so each clickable view registered in
 * setClickListeners must have a case in the switch on its id.
 */
public class QuizPagesActivity extends AbstractAppPauseActivity implements  View.OnClickListener{

	public TextView categoryNameView;
	public HeightWrappingViewPager quizViewPager;
	public Button nextButton;
	public TextView previousLabel;
	public RelativeLayout previousContainer;
	public RelativeLayout categoriesContainer;
	public ListView categoriesListView;
	public LinearLayout bottomBarContainer;
	public RelativeLayout categoryNameSection;
	public Typeface lightTypeface;
	public Typeface semiBoldTypeface;
	public Typeface regularTypeface;
	public Typeface buttonTypeface;
	public RelativeLayout backSection;
	public RelativeLayout submitSection;
	public RelativeLayout quizViewpagerSection;
	public ImageThumbLayout topBarLogo;
	public RelativeLayout topBarSection;
	public int topBarHeight;
	public AppVO appVO;
	public RelativeLayout topBar;
	public ImageView moreIcon;
	public ImageView submitIcon;
	public ImageView backIcon;
	public RelativeLayout contentLayout;
	/**
	 * Holds QuizPagesVO items. It may be shuffled in init and is sorted in place by id in
	 * buildSubmitJson, so its order changes during the screen's life.
	 */
	public ArrayList quizList;
	public CloseReceiver closeReceiver;
	public SharedPreferences prefs;
	/**
	 * A new Timer is created on every resume and cancelled on pause and stop, so seconds are
	 * counted only while the screen is in front.
	 */
	public Timer timer;
	/**
	 * Seconds counted since the last save. saveProgress adds this to the session's watched time,
	 * and onStop then sets it back to zero so the same seconds are not added twice.
	 */
	public long timeSpent = 0;
	/**
	 * Set only by the page-change listener. The Next and Previous handlers step from this value.
	 */
	public int currentIndex = 0;
	public MessageDialog confirmationDialog;
	public RelativeLayout overlaySubmitting;
	/**
	 * At most one submit is kept. Confirming again cancels the earlier task before a new one
	 * starts.
	 */
	public SubmitTask submitTask = null;
	/**
	 * Read from the launching intent in onCreate before init runs, because init and the pager
	 * adapter branch on it.
	 */
	public boolean showAnswers = false;

	/**
	 * Called from every onResume and undone in onDestroy. Any failure to register is swallowed,
	 * and the screen then simply won't close on the broadcast.
	 */
	private void registerLockReceiver() {
		try {
			final IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, closeReceiver);


		} catch (final Exception e) {


		}
	}

	/**
	 *
	 * {@code @Description} Initialize all the properties here.
	 */
	public void init(){

		// The semi-bold font file is loaded twice, giving separate Typeface objects for headings
		// and buttons.
		lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
		semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
		buttonTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");

		categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
		categoriesContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);

		overlaySubmitting = (RelativeLayout) findViewById(R.id.overlaySubmitting);
		bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		previousLabel = (TextView) findViewById(R.id.btnPrevious);
		previousContainer = (RelativeLayout) findViewById(R.id.btnPreviousRL);
		nextButton = (Button) findViewById(R.id.btnNext);
		submitSection = (RelativeLayout) findViewById(R.id.submitSection);
		quizViewpagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
		categoryNameView = (TextView) findViewById(R.id.categoryname);
		quizViewPager = (HeightWrappingViewPager) findViewById(R.id.quizViewPager);
		categoriesListView = (ListView) findViewById(R.id.lstv_Categories);
		topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		backIcon = (ImageView) findViewById(R.id.back);
		moreIcon = (ImageView) findViewById(R.id.moreOptions);
		submitIcon = (ImageView) findViewById(R.id.submit);

		submitSection.setVisibility(View.VISIBLE);
		categoryNameView.setTypeface(lightTypeface);
		nextButton.setTypeface(buttonTypeface);
		previousLabel.setTypeface(buttonTypeface);


		// A header colour is used only when it is non-empty and not the text "null". It is stored
		// without the leading '#', so "1A73E8" becomes "#1A73E8". Dark mode ignores it and paints
		// both the bar and the content a fixed dark grey.
		if(appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("")
				&& !appVO.getHeaderColor().equalsIgnoreCase("null")) {
			if (Utils.isDarkModeEnabled(QuizPagesActivity.this)) {
				topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
				contentLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));
			} else {
				topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
			}
		}

		// White icons and light title text are used for a dark header style and also whenever dark
		// mode is on, even when the header style is light.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(QuizPagesActivity.this)) {
			backIcon.setImageResource(R.drawable.close_white);
			categoryNameView.setTextColor(Color.parseColor("#CFCFCF"));
			submitIcon.setImageResource(R.drawable.write_comment_white);
			moreIcon.setImageResource(R.drawable.more_category_white);
		}
		quizList = SessionState.getInstance().getData().getQuizList();



		// In question mode "r" the order is shuffled with a fresh time-based seed, so each launch
		// shows a new order. Review mode keeps the stored order.
		if (SessionState.getInstance().getData().getQuestion_mode().equals("r"))
		{
			if(!showAnswers){
				long seed = System.nanoTime();
				Collections.shuffle(quizList, new Random(seed));
			}
		}
		// Shows the first position over the total, so 5 questions gives the question label
		// followed by "1/5".
		categoryNameView.setText(getResources().getString(R.string.question)+" " + (1) + "/" + quizList.size());

		topBarHeight = topBarSection.getLayoutParams().height;

		// The same width rule is applied again in onConfigurationChanged. Landscape narrows the
		// content to 70% of the screen, and portrait fills it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeWidth();

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		final androidx.viewpager.widget.PagerAdapter mQuizPagerAdapter = new QuizPagerAdapter(SessionState.getInstance().getData().getQuizList());

		// No page-selected callback arrives for the first page when the adapter is set. So with a
		// single question the button label, which onClick compares to choose submit or close, must
		// be set here.
		if(SessionState.getInstance().getData().getQuizList().size()==1){
			if(showAnswers){
				nextButton.setText(getResources().getString(R.string.close_flash));
			}
			else {
				nextButton.setText(getResources().getString(R.string.submit));
			}
		}

		quizViewPager.setAdapter(mQuizPagerAdapter);

		quizViewPager.measure(-1, -2);


		quizViewPager.setPageMargin(Utils.scaleForDensity(this,10));
		// Keeping every page offscreen means each page is built once and its widgets keep their
		// checked state while the user swipes back and forth.
		quizViewPager.setOffscreenPageLimit(mQuizPagerAdapter.getCount());
		quizViewPager.setClipChildren(false);

		quizViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


				//keep the parent from intercepting swipes made on the viewPager
				v.getParent().requestDisallowInterceptTouchEvent(true);
				//return false so that the viewPager still handles the touch event
				return false;
			}
		});

		quizViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {


			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				try {

					// INVISIBLE rather than GONE keeps the bottom bar layout steady. Clicks are
					// also turned off so that page 0 can't go back.
					if (position == 0)
					{

						previousContainer.setVisibility(View.INVISIBLE);
						previousLabel.setText("");
						previousLabel.setClickable(false);
					}
					else {
						previousContainer.setVisibility(View.VISIBLE);
						previousLabel.setText(getResources().getString(R.string.previous));
						previousLabel.setVisibility(View.VISIBLE);
						previousLabel.setClickable(true);

					}

					// The button text is the state onClick reads: on the last page it becomes
					// submit, or close in review mode, and on every other page it reads next.
					if (position == quizList.size()-1)
					{
						if(showAnswers){
							nextButton.setText(getResources().getString(R.string.close_flash));
						}
						else {
							nextButton.setText(getResources().getString(R.string.submit));
						}
					}
					else
					{
						nextButton.setText(getResources().getString(R.string.next));
					}
					// This is where currentIndex changes, so swipes, list jumps and button steps
					// all stay in agreement.
					currentIndex = position;
					categoryNameView.setText(getResources().getString(R.string.question)+" " + (position + 1) + "/" + quizList.size());

				} catch (Exception e) {
				}
			}
		});


		// The top bar icon is loaded through Glide, with the bundled logo shown until it arrives
		// or when it fails.
		Glide.with(this).load(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon()).placeholder(R.drawable.topbar_logo).into(topBarLogo);

		// The first page has no predecessor, and no selection callback fires for it, so the
		// Previous control starts hidden here.
		previousContainer.setVisibility(View.INVISIBLE);
		previousLabel.setText("");

	}

	/**
	 * {@code @Description} Shows the list of questions so the user can jump to one of them.
	 */
    public final void showCategoryDialog() {


		// The dialog is created before the adapter so the adapter can dismiss it when a row is
		// picked. If adapter creation throws, the failure is swallowed and the dialog still opens
		// with an empty list.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.category_list_dialog_quiz_questions, null);
		alertDialogBuilder.setView(convertView);
		AlertDialog alertDialog = alertDialogBuilder.create();

		ListView lstvCategories = (ListView) convertView.findViewById(R.id.lstv_Categories);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf"));
		try {

			CategoryAdapter mCategoryAdapter = new CategoryAdapter(alertDialog, SessionState
					.getInstance().getData().getQuizList());
			lstvCategories.setAdapter(mCategoryAdapter);
		} catch (Exception e) {
		}
		alertDialog.show();

	}

	/**
	 * {@code @Description} Creating json object
	 * @return the request JSON as a string
	 */
	public final String buildSubmitJson() {

		// Produces {"type": ..., "data": {uid, channelid, cid, time_spent, options_selected}}. The
		// time sent is the stored watched time plus the unsaved seconds, so 120 stored plus 35
		// counted sends 155.
		JSONObject jsonObjRequest = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			data.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(QuizPagesActivity.this)));
			data.put("channelid", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(QuizPagesActivity.this), this));
			data.put("cid", SessionState.getInstance().getData().getCid());
			data.put("time_spent", SessionState.getInstance().getData()
					.getSlideWatchedTime() + timeSpent);

			JSONArray options_selected = new JSONArray();

			// Sorts by the integer after the first underscore of each id, which undoes any
			// shuffle. The comparison is numeric, so "x_2" comes before "x_10". An id without that
			// part throws, and the catch below then returns a partial request.
			Collections.sort(quizList, new Comparator<QuizPagesVO>() {
				public int compare(QuizPagesVO o1, QuizPagesVO o2) {
					String[] str1 = o1.getId().split("_");
					int intTreeId1 = Integer.parseInt(str1[1]);
					String[] str2 = o2.getId().split("_");
					int intTreeId2 = Integer.parseInt(str2[1]);
					//ascending order
					return intTreeId1 < intTreeId2 ? -1 : intTreeId1 > intTreeId2 ? 1 : 0;
				}
			});

			for (int index = 0; index < quizList.size(); index++) {

				JSONObject mJsonObjOptions = new JSONObject();
				mJsonObjOptions.put("qtype", ((QuizPagesVO)quizList.get(index)).getqType());
				JSONArray mJsonArraySelectedOptions = new JSONArray();
				// Free-text questions send their text as a one-element array. Their answers are
				// not written to the local answer table.
				if(((QuizPagesVO)quizList.get(index)).getqType().equalsIgnoreCase("Sub")){
					mJsonArraySelectedOptions.put(((QuizPagesVO)quizList.get(index)).getSubAns());
					mJsonObjOptions.put("o", mJsonArraySelectedOptions);
				}else {
					// Adding one and then subtracting one leaves the key unchanged, so each stored
					// value is sent as it is. For options that value is the 1-based option number:
					// picking index 2 stores {2:"3"} and sends ["3"].
					for (int indexSelOpt : ((QuizPagesVO)quizList.get(index)).getAnswerMap()
							.keySet()) {
						indexSelOpt = indexSelOpt + 1;
						mJsonArraySelectedOptions.put(((QuizPagesVO)quizList.get(index)).getAnswerMap()
								.get(indexSelOpt - 1));
					}
					mJsonObjOptions.put("o", mJsonArraySelectedOptions);
					// The same selections are saved locally under the question id, with an insert
					// the first time and an update after that. Review mode reads them back. The
					// save happens while the request is built, before any server reply.
					JSONArray answers = DbManager.getInstance()
							.getQuizAnswers(((QuizPagesVO)quizList.get(index)).getId());
					if (answers.length() == 0) {
						DbManager.getInstance()
								.insertQuizAnswers(((QuizPagesVO)quizList.get(index)).getId()
										, mJsonArraySelectedOptions);
					} else {
						DbManager.getInstance()
								.updateQuizAnswers(((QuizPagesVO)quizList.get(index)).getId()
										, mJsonArraySelectedOptions);
					}

				}
				options_selected.put(mJsonObjOptions);
			}
			data.put("options_selected", options_selected);

			// Only type "q" is reported as a quiz, and every other type as a survey.
			if (SessionState.getInstance().getData().getType().equalsIgnoreCase("q")) {
				jsonObjRequest.put("type", "quizWatched");
			}else {
				jsonObjRequest.put("type", "surveyWatched");
			}

			jsonObjRequest.put("data", data);

		} catch (Exception jsonex) {
			Utils.logException(jsonex, "putQuizSurveyRequestJson",
					QuizPagesActivity.class.getSimpleName());
		}
		return jsonObjRequest.toString();

	}

	/**
	 * {@code @Description} Setting on click listener here
	 */
	public void setClickListeners(){

		// Every target goes to this activity's onClick. Previous starts unclickable because the
		// first page is shown, and the page listener turns it on later.
		categoryNameSection.setOnClickListener(this);
		backSection.setOnClickListener(this);
		submitSection.setOnClickListener(this);
		previousLabel.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		previousLabel.setClickable(false);

		categoryNameSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		submitSection.setBackgroundResource(R.drawable.button_pressed);
	}
	
	/**
	 * Backs the question-picker dialog. The list only sets the row count, and each row's text and
	 * status come from the activity's quizList at the same position.
	 */
	public class CategoryAdapter extends BaseAdapter {

		public ArrayList mItems;
		public LayoutInflater lInflater;
		public AlertDialog mDialog;

		/**
		 * Builds one placeholder per question just to fix the count, so 4 questions give 4 rows.
		 */
		public CategoryAdapter(AlertDialog dialog, ArrayList items) {
			mDialog = dialog;
			lInflater = LayoutInflater.from(QuizPagesActivity.this);
			mItems = new ArrayList();
			int position;
			for (position = 0; position < items.size(); position++) {
				QuizPagesVO bo = new QuizPagesVO();
				bo.setQuestion(getResources().getString(R.string.single_question)+" " + (position + 1));
				mItems.add(bo);
			}


		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int i) {
			return mItems.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View view, ViewGroup viewGroup) {
			final QuizPagesVO bo = (QuizPagesVO) getItem(position);

			// A new row is inflated on every call and the recycled view is not reused, so no old
			// row state carries over.
			view = lInflater.inflate(R.layout.sliding_menu_item, null);
			TextView tvMenuDescription = (TextView) view.findViewById(R.id.menu_description);
			ImageView ivstatus = (ImageView) view.findViewById(R.id.menu_icon);

			tvMenuDescription.setTypeface(lightTypeface);
			getResources().getString(R.string.single_question);
			tvMenuDescription.setText(((QuizPagesVO) quizList.get(position)).getQuestion());
			// The attempted icon depends only on whether the question's answer map holds any
			// entry.
			if(((QuizPagesVO) quizList.get(position)).getAnswerMap().isEmpty()) {
				ivstatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_button_unchecked_24_cms));
			}else{
				ivstatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_question_attempted));
			}
			tvMenuDescription.setPadding(0, Utils.scaleForDensity(QuizPagesActivity.this,5), 0, Utils.scaleForDensity(QuizPagesActivity.this,5));
			// Picking a row moves the pager, which fires the page listener and so updates the
			// labels and currentIndex. It then collapses the inline list and closes the dialog.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						quizViewPager.setCurrentItem(position);
						categoriesListView.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this, R.anim.slide_bottom_to_top));
						categoriesListView.setVisibility(View.GONE);
						categoriesContainer.setVisibility(View.GONE);
						mDialog.dismiss();

					} catch (Exception e) {
					}
				}
			});
			return view;
		}

	}
	/**
	 * One dialog serves both submit and exit; only the message differs. It is sized to the screen
	 * width and the top bar height.
	 */
	public final void showConfirmation(final boolean isSubmit) {
		try {
			confirmationDialog = new MessageDialog(QuizPagesActivity.this,
					android.R.style.Theme_Dialog);
			String yMsg = getResources().getString(R.string.yes);
			String nMsg = getResources().getString(R.string.no);
			String message;
			String title = getResources().getString(R.string.confirmation);
			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = topBarSection.getLayoutParams().height;

			if(isSubmit) {  message = getResources().getString(R.string.submit_quiz);
				confirmationDialog.displayDialog(yMsg, nMsg, message, title,
						false, w, h);
			} else{  message = getResources().getString(R.string.exit_quiz);
				confirmationDialog.displayDialog(yMsg, nMsg, message, title,
						false, w, h);
			}



			// With data allowed, Yes on submit starts a new background submit after cancelling any
			// earlier one, and Yes on exit goes through handleBack. Without data, both close the
			// screen, and a submit also shows the no-connectivity notice.
			confirmationDialog.getPrimaryButton().setOnClickListener
					(new View.OnClickListener() {


						@Override
						public void onClick(View v) {

							if (Utils.isSeamlessDataAllowed(QuizPagesActivity.this)) {
								if (isSubmit) {
									confirmationDialog.dismiss();
									if (submitTask != null) {
										submitTask.cancel(true);
									}
									submitTask = new SubmitTask(QuizPagesActivity.this);
									submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

								} else {
									handleBack();
								}
							} else {
								if (isSubmit) {
									NotificationHandler.routeNotification(QuizPagesActivity.this,
											getResources().getString(R.string.systemmessage),
											getResources().getString(R.string.no_connectivity),
											11, 0, false, "");
								}
								finish();
							}
						}
					});
			// No and the close control both turn the submit controls back on, because onClick
			// disabled them before opening the submit confirmation.
			confirmationDialog.getSecondaryButton().setOnClickListener
					(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					confirmationDialog.dismiss();
					submitSection.setEnabled(true);
					nextButton.setEnabled(true);

				}


			});
			confirmationDialog.getCloseSection().setOnClickListener
					(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							confirmationDialog.dismiss();
							submitSection.setEnabled(true);
							nextButton.setEnabled(true);

						}
					});

		} catch (Exception e) {
			Utils.logException(e, "showMessageForConfirmation", QuizPagesActivity.class.getSimpleName());
		}
	}
	/**
	 * Clears every question's answer list, answer map and text answer. It stops the timer and
	 * zeroes the watched time before saving, so the stored record restarts from nothing. Any
	 * failure here is swallowed.
	 */
	private void resetQuizProgress() {
		try {
			for (int i = 0; i < SessionState.getInstance().getData().getQuizList().size(); i++) {
				SessionState.getInstance().getData().getQuizList().get(i).getAnslist().clear();
				SessionState.getInstance().getData().getQuizList().get(i).getAnswerMap().clear();
				SessionState.getInstance().getData().getQuizList().get(i).setSubAns("");
			}
			if (timer != null) {
				timer.cancel();
				timeSpent = 0;

			}
			SessionState.getInstance().getData().setSlideWatchedTime(0);
			saveProgress();
		} catch (Exception e) {
		}
	}
	/**
	 * Folds the unsaved seconds into the session's watched time and writes the data under its cid,
	 * so 100 stored plus 30 counted gives 130. The extended copy is written only if the cid is
	 * already in the saveToDownloads table. Callers must zero timeSpent afterwards.
	 */
	private void saveProgress() {
		SessionState.getInstance().getData().setSlideWatchedTime
				(SessionState.getInstance().getData().getSlideWatchedTime() + timeSpent);
		DbManager.getInstance().saveDataVO(
				SessionState.getInstance().getData().getCid(), SessionState.getInstance().getData());
		if (DbManager.getInstance().recordExists(SessionState.getInstance().getData().getCid(), "saveToDownloads", "_cid")) {
			DbManager.getInstance().saveLongJson(SessionState.getInstance().getData().getCid(), SessionState.getInstance().getData());
		}
	}
	/**
	 * Back always asks for confirmation first. The screen closes only through the dialog's Yes.
	 */
	@Override
	public void onBackPressed() {
		showConfirmation(false);
	}
	/**
	 * An open inline question list is collapsed first, and only when it is hidden does back close
	 * the screen.
	 */
	private void handleBack() {




		if (categoriesListView.getVisibility() == View.VISIBLE) {
			categoriesListView.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this, R.anim.slide_bottom_to_top));
			categoriesListView.setVisibility(View.GONE);
			categoriesContainer.setVisibility(View.GONE);
		}else{
			finish();
		}


	}

	/**
	 * A 1280-pixel-wide display gives 1280 × 0.70 = 896 pixels for the content.
	 */
	private void applyLandscapeWidth() {
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.70);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(lp);
	}

	/**
	 * Closes only this screen, and only for the app-wide close action. Other actions are ignored.
	 */
	public class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {

				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (final Exception e) {
			}

		}
	}


	/**
	 * The order matters: the layout must be set before init looks up views, appVO before init
	 * reads header settings, showAnswers before init uses it, and the receiver before onResume
	 * registers it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.quiz_survey_screen);
		appVO = SessionState.getInstance().getMeta()
				.getApplicationVO();

		AppUiHelper.applyStatusBarColor(QuizPagesActivity.this);

		// Phones are locked to portrait. Tablets may rotate, which onConfigurationChanged handles.
		if(!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		DatabaseHelper.getInstance(QuizPagesActivity.this);
		closeReceiver = new CloseReceiver();

		showAnswers = getIntent().getBooleanExtra("show_ans", false);
		init();
		setClickListeners();
	}


	/**
	 * Shows a blocking overlay, builds and sends the request off the main thread, then reacts to
	 * the reply on the main thread.
	 */
	public class SubmitTask extends AsyncTask<Void, Void, String> {

		public Context context;
		public String serverResponse;
		public ApiClient mApiClient;

		public SubmitTask(Context context) {
			this.context = context;
			mApiClient = new ApiClient(context);

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(Void... params) {

			try {

				// Data permission is checked again because it may change between the confirmation
				// and the moment the task runs. "offline" is a marker that onPostExecute checks
				// for.
				if (Utils.isSeamlessDataAllowed(context)){

					// Triggers onProgressUpdate on the main thread, which shows the submitting
					// overlay before the network call.
					publishProgress();
					// The request is built here, off the main thread, so its sorting of quizList
					// and its local answer writes also run in the background.
					serverResponse = mApiClient.sendRequest(buildSubmitJson(),
							"ContentAccessed.aspx", 9088);
				}else {
					return "offline";
				}

				return serverResponse;

			} catch (Exception e) {
				Utils.logException(e, "doInBackground", QuizPagesActivity.class.getSimpleName());
			}

			// When building or sending throws, this returns the value from before the failure,
			// which is usually null, and null gets the time-out notice.
			return serverResponse;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden and the buttons are turned back on for every outcome,
			// including the cases that keep the screen open.
			overlaySubmitting.setVisibility(View.GONE);
			submitSection.setEnabled(true);
			nextButton.setEnabled(true);
			try {

				// A null result (the request or building it failed) gets the time-out notice.
				if (result != null && !result.equals("offline") &&
						!result.equals("timedout")) {

					// A reply with "success" and "result" counts an attempt, clears progress and
					// closes. A reply with "success" but no "result" closes only for type "s", and
					// otherwise the screen stays. A reply with "resp" closes with a try-later
					// notice. A reply that is not JSON throws into the silent catch.
					JSONObject jObj = new JSONObject(result);

					if (jObj.has("success")) {
						if(jObj.has("result")) {
							String resultChecking = jObj.optString("result");
							// One attempt is taken from the stored count, so 3 becomes 2. A count
							// of 0 is left at 0.
							int remainingAttempts = DbManager.getInstance().getAttemptCount
									(SessionState.getInstance().getData().getCid());
							//updating the remaining attempts in the local database
							if (remainingAttempts > 0) {
								DbManager.getInstance()
										.updateQuizAttemptCount(SessionState.getInstance().getData().getCid(), remainingAttempts - 1);
							}
							resetQuizProgress();
							quizViewPager.getAdapter().notifyDataSetChanged();
							// The server's result text is shown as the notice, using a different
							// notice code when the quiz mode is "p".
							if (SessionState.getInstance().getData().getQuiz_mode().equals("p")) {
								NotificationHandler.routeNotification(context, getResources().
												getString(R.string.systemmessage),
										resultChecking, 27, 0, false, "");
							} else {
								NotificationHandler.routeNotification(context, getResources().
												getString(R.string.systemmessage),
										resultChecking, 11, 0, false, "");
							}
							finish();
						}else if(SessionState.getInstance().getData().getType().equalsIgnoreCase("s")){
							resetQuizProgress();
							quizViewPager.getAdapter().notifyDataSetChanged();
							NotificationHandler.routeNotification(context, getResources().
											getString(R.string.systemmessage),
									getResources().getString(R.string.survey_completed),
									11, 0, false, "");
							finish();
						}


					} else if (jObj.has("resp")) {

						NotificationHandler.routeNotification(context, getResources().
										getString(R.string.systemmessage),
								getResources().getString(R.string.submit_score_later),
								11, 0, false, "");
						finish();

					}
				} else if ("offline".equals(result)) {
					// Without data the screen closes, but a time-out leaves it open so the user
					// can try again.
					NotificationHandler.routeNotification(context, getResources().
									getString(R.string.systemmessage),
							getResources().getString(R.string.no_connectivity),
							11, 0, false, "");
					finish();
				} else if (result == null || result.equals("timedout")) {
					NotificationHandler.routeNotification(context, getResources().
									getString(R.string.systemmessage),
							getResources().getString(R.string.connection_timeout_exception),
							11, 0, false, "");
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			overlaySubmitting.setVisibility(View.VISIBLE);
			overlaySubmitting.setEnabled(false);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnNext:

				// Submit is reached only when the last page's button shows the submit text; the review
				// mode's close text on the last page finishes. Other labels advance.
				if(currentIndex==quizList.size()-1 && nextButton.getText().toString().trim().
						equals(getResources().getString(R.string.submit))){

					// Both submit controls are disabled until the dialog is answered or the task
					// finishes, which blocks double submits.
					if (Utils.isSeamlessDataAllowed(QuizPagesActivity.this)){
						submitSection.setEnabled(false);
						nextButton.setEnabled(false);
						showConfirmation(true);
					}else{
						NotificationHandler.routeNotification(QuizPagesActivity.this, getResources().
										getString(R.string.systemmessage),
								getResources().getString(R.string.no_connectivity),
								11, 0, false, "");
						finish();
					}
				}else if(currentIndex==quizList.size()-1 && nextButton.getText().toString().trim().
						equals(getResources().getString(R.string.close_flash))){

					finish();
				}
				else {
					// On every page but the last this moves forward one page. The page listener
					// then updates currentIndex and the labels.
					quizViewPager.setCurrentItem(currentIndex + 1, true);
				}
				break;
			case R.id.btnPrevious:
				// The guard keeps the first page from asking for page -1.
				if(currentIndex>0)
					quizViewPager.setCurrentItem(currentIndex-1,true);
				break;
			case R.id.categoryNameSection:
				showCategoryDialog();
				break;
			case R.id.backSection:
				showConfirmation(false);
				break;

			// Submit from the top bar works from any page, not only the last, with the same checks
			// as the last-page button.
			case R.id.submitSection:
				if (Utils.isSeamlessDataAllowed(QuizPagesActivity.this)){
					submitSection.setEnabled(false);
					nextButton.setEnabled(false);
					showConfirmation(true);
				}else{
					NotificationHandler.routeNotification(QuizPagesActivity.this, getResources().
									getString(R.string.systemmessage),
							getResources().getString(R.string.no_connectivity),
							11, 0, false, "");
					finish();
				}
				break;

		}
	}

	/**
	 * Builds one page per question from the session's list, by position. Outside review mode, the
	 * page's widgets write straight into that question's answer map, with the option index as key
	 * and the 1-based option number as a string, or into its text answer.
	 */
	public  class QuizPagerAdapter extends  androidx.viewpager.widget.PagerAdapter {

		public ArrayList quizList;
		public LayoutInflater inflater;
		public Typeface regularFace;
		public final ImageLoader mImageLoader;
		public int screenWidth;
		public ScrollView scrollView;

		/**
		 * The screen width is read once here and used to size every question image.
		 */
		public QuizPagerAdapter(ArrayList quizList){
			this.quizList = quizList;
			mImageLoader = new ImageLoader(QuizPagesActivity.this);
			regularFace = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		}

		@Override
		public int getCount() {
			return quizList.size();

		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// Each page's root view is also its key object, as instantiateItem returns the view
			// itself.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			inflater = (LayoutInflater) QuizPagesActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final QuizPagesVO quizVO = SessionState.getInstance().getData().getQuizList().get(position);

			View itemView = inflater.inflate(R.layout.quizpage_d5, container, false);
			getWindowManager().getDefaultDisplay().getHeight();
			int width = getWindowManager().getDefaultDisplay().getWidth();

			String type = SessionState.getInstance().getData().getQuizList().get(position).getqType();
			TextView title = (TextView) itemView.findViewById(R.id.title);
			ImageThumbLayout image = (ImageThumbLayout) itemView.findViewById(R.id.imageicon);
			RelativeLayout imagelayout = (RelativeLayout) itemView.findViewById(R.id.imagelayout);

			ImageView topVertical = (ImageView) itemView.findViewById(R.id.topVertical);
			ImageView middleVertical = (ImageView) itemView.findViewById(R.id.middleVertical);
			ImageView bottomVertical = (ImageView) itemView.findViewById(R.id.bottomVertical);

			// Type "s" gets the survey strip colour, and every other type gets the quiz colour.
			if (SessionState.getInstance().getData().getType().equalsIgnoreCase("s")) {
				topVertical.setBackgroundColor(getResources().
						getColor(R.color.survey_verticle_strip));
				middleVertical.setBackgroundColor(getResources().
						getColor(R.color.survey_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().
						getColor(R.color.survey_verticle_strip));
			}else{
				topVertical.setBackgroundColor(getResources().
						getColor(R.color.quiz_verticle_strip));
				middleVertical.setBackgroundColor(getResources().
						getColor(R.color.quiz_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().
						getColor(R.color.quiz_verticle_strip));
			}


			RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.radiogroup);
			LinearLayout listView = (LinearLayout) itemView.findViewById(R.id.listView);
			RatingBar rb = (RatingBar) itemView.findViewById(R.id.ratingbar);
			scrollView = (ScrollView) itemView.findViewById(R.id.scroll);

			title.setTypeface(semiBoldTypeface);

			// A local file named by the question id is set as the image path, and a remote image,
			// when present, is then loaded into the same view.
			image.setImagePath(getApplicationContext().getFilesDir() + "/dhq/" + "Images/" + quizVO.getId() + ".png");
			// Integer math gives a 16:9 box, so a width of 1080 yields 9720 / 16 = 607 pixels.
			int t_height = width * 9 / 16;
			String question = quizVO.getQuestion();
			if (!question.equals("")) {
				title.setText(Utils.getJsonStringFromUTF8(question));
			}

			String explanation = quizVO.getqType();
			if (!explanation.equals("")) {
				explanation = Utils.getJsonStringFromUTF8(explanation);
			}




			// An image box is shown only when the question URL is neither "NA" nor empty.
			// Otherwise it is collapsed to zero size so it takes no space.
			if (!quizVO.getQnurl().equalsIgnoreCase("NA") && !quizVO.getQnurl().equalsIgnoreCase("")) {
				imagelayout.getLayoutParams().width = screenWidth;
				imagelayout.getLayoutParams().height = t_height;
				Glide.with(QuizPagesActivity.this).load(quizVO.getQnurl()).placeholder(R.drawable.noimage).into(image);
			} else {
				imagelayout.getLayoutParams().width = 0;
				imagelayout.getLayoutParams().height = 0;
			}
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Saved selections are read as integers, the same 1-based numbers buildSubmitJson
			// stored, so ["3"] marks the option at position 2. Entries that aren't integers are
			// logged and skipped.
			JSONArray ansArray = DbManager.getInstance().getQuizAnswers(quizVO.getId());
			ArrayList<Integer> ansList = new ArrayList<>();
			if (ansArray != null) {
				for (int index = 0; index < ansArray.length(); index++) {
					try {
						ansList.add(Integer.valueOf(ansArray.getString(index)));
					} catch (JSONException e) {
						Utils.logException(e, "", "");
					}
				}
			}
			// Correctness is decided by matching option text against the correct options' text,
			// not by index.
			ArrayList<String> correctAnsList = new ArrayList<>();
			for(OptionsVO correctOptionVo : quizVO.getCorrectOptionList()){
				correctAnsList.add(correctOptionVo.get_O());
			}
			// Dividers go only between options, so 4 options get 3 dividers.
			if (type.equalsIgnoreCase("MCQ")) {
				listView.setVisibility(View.GONE);
				int cnt =  quizVO.getOptionList().size();
				for (int i = 0; i < cnt; i++) {
					if (i > 0) {
						View divider = new View(QuizPagesActivity.this);
						RadioGroup.LayoutParams params1 = new
								RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(QuizPagesActivity.this,1));
						divider.setLayoutParams(params1);
						divider.setBackgroundColor(getResources().
								getColor(R.color.bg_radio_mode_wise));
						radioGroup.addView(divider);
					}

					final OptionsVO optionsVO = quizVO.getOptionList().get(i);

					RadioButton rdb = new RadioButton(QuizPagesActivity.this);
					String optionText = optionsVO.get_O();
					optionText = Utils.getJsonStringFromUTF8(optionText);

					rdb.setTypeface(lightTypeface);
					rdb.setTextColor(getResources().getColor(R.color.txt_mode_wise));
					rdb.setTextSize(14);
					rdb.setText(optionText);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 16, 10, 16);
					rdb.setLayoutParams(params);

					if (SessionState.getInstance().getData().getType().equalsIgnoreCase("s")) {
						rdb.setButtonDrawable(R.drawable.radio_button_selector_survey);
					} else if (SessionState.getInstance().getData().getType().equalsIgnoreCase("q")) {
						rdb.setButtonDrawable(R.drawable.radio_button_selector_quiz);
					}

					// Review mode makes options unclickable, checks the ones saved earlier, and
					// puts a right or wrong icon at the end of each option, based on the text
					// match above.
					if(showAnswers){
						rdb.setClickable(false);
						if(ansList.contains(i + 1)){
							rdb.setChecked(true);
						}

						boolean isAnswered = false;
						for(String correctOption : correctAnsList){
							if(correctOption.equals(optionsVO.get_O())){
								isAnswered = true;
								break;
							}
						}

						submitSection.setEnabled(false);
						Drawable d;
						if(isAnswered) {
							d = getResources().getDrawable(R.mipmap.img_right_answer);
							d.setBounds(0,0,24,24);
						}else {
							d = getResources().getDrawable(R.mipmap.img_wrong_answer);
							d.setBounds(0,0,24,24);
						}
						rdb.setCompoundDrawablesWithIntrinsicBounds(null,null, d, null);

					}
					else {
						// Picking an option replaces the whole answer with that one, so choosing
						// index 1 leaves {1:"2"}.
						rdb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView,
															 boolean isChecked) {
									if (isChecked) {
										quizVO.getAnswerMap().clear();
										quizVO.getAnswerMap().put(optionsVO.getIndex(), String.valueOf(optionsVO
												.getIndex() + 1));
									}

								}
							});
					}



					// The button must be in the group before check() is called, because check()
					// works by id and RadioGroup gives a button an id when it is added without
					// one.
					radioGroup.addView(rdb);

					// A pending preselection is used once: when its first entry matches this
					// option's index, the option is checked and the list is emptied. Outside
					// review mode, checking fires the listener above and so also fills the answer
					// map.
					if (quizVO.getSelected_Index_To_Show().size() > 0) {
						if (quizVO.getSelected_Index_To_Show().get(0) >= 0) {
							if (quizVO.getSelected_Index_To_Show().get(0) == optionsVO.getIndex()) {
								radioGroup.check(rdb.getId());


								quizVO.getSelected_Index_To_Show().clear();
							}
						}
					}

					// Restores an earlier choice from the answer map whenever the page is rebuilt.
					if (quizVO.getAnswerMap().containsKey(optionsVO.getIndex())) {
						radioGroup.check(rdb.getId());
					}

				}



			}


			else if (type.equalsIgnoreCase("MRQ")) {
				// Multiple choice uses checkboxes in the linear list, and the radio group is
				// hidden.
				radioGroup.setVisibility(View.GONE);
				quizVO.getOptionList().clone();
				int cnt2 =  quizVO.getOptionList().size();
				for (int j = 0; j < cnt2; j++) {
					if (j > 0) {
						View divider = new View(QuizPagesActivity.this);
						RadioGroup.LayoutParams params1 = new
								RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(QuizPagesActivity.this,1));
						divider.setLayoutParams(params1);
						divider.setBackgroundColor(getResources().
								getColor(R.color.bg_radio_mode_wise));
						listView.addView(divider);
					}

					final OptionsVO optionsVO = quizVO.getOptionList().get(j);

					CheckBox cb = new CheckBox(QuizPagesActivity.this);
					String optionText = optionsVO.get_O();
					optionText = Utils.getJsonStringFromUTF8(optionText);

					cb.setTextSize(18);
					cb.setTypeface(lightTypeface);
					cb.setTextColor(getResources().getColor(R.color.txt_mode_wise));

					cb.setText(optionText);

					if (SessionState.getInstance().getData().getType().equalsIgnoreCase("s")) {
						cb.setButtonDrawable(R.drawable.checkbox_selector_survey);
					} else if (SessionState.getInstance().getData().getType().equalsIgnoreCase("q")) {
						cb.setButtonDrawable(R.drawable.checkbox_selector_quiz);
					}
					cb.setBackgroundColor(getResources().getColor(R.color.white));
					cb.setLayoutParams(new
							ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					cb.setPadding(Utils.scaleForDensity(QuizPagesActivity.this,46), 0, 0, 0);

					// Each pending preselection that matches this option is moved into the answer
					// map, and the matching entry is then removed so it applies only once.
					if (quizVO.getSelected_Index_To_Show().contains(optionsVO.getIndex())) {

						if (!quizVO.getAnswerMap().containsKey(optionsVO.getIndex())) {
							quizVO.getAnswerMap().put(optionsVO.getIndex(), String.valueOf(optionsVO
									.getIndex() + 1));
						}

						for (int z = 0; z < SessionState.getInstance().getData().getQuizList()
								.get(position).getSelected_Index_To_Show().size(); z++) {
							if (quizVO.getSelected_Index_To_Show().get(z) == optionsVO.getIndex()) {
								quizVO.getSelected_Index_To_Show().remove(z);
								break;
							}
						}

					}

					// The checked state is set before any listener is attached, so restoring a box
					// does not write to the map again.
					cb.setChecked(quizVO.getAnswerMap().containsKey(optionsVO.getIndex()));

					listView.addView(cb);

					// In review mode saved selections are checked on top of the map state, and no
					// listener is attached, so the answer map is left alone.
					if(showAnswers){
						cb.setClickable(false);
						if(ansList.contains(j + 1)){
							cb.setChecked(true);
						}

						boolean isAnswered = false;
						for(String correctOption : correctAnsList){
							if(correctOption.equals(optionsVO.get_O())){
								isAnswered = true;
								break;
							}
						}


						Drawable d;
						if(isAnswered){
							d = getResources().getDrawable(R.mipmap.img_right_answer);
							d.setBounds(0,0,24,24);
						}
						else {
							d = getResources().getDrawable(R.mipmap.img_wrong_answer);
							d.setBounds(0,0,24,24);
						}
						cb.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
					}
					else {
						// Checking adds the index with its 1-based number and unchecking removes
						// it. Checking options 0 and 2 gives {0:"1", 2:"3"}.
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
														 boolean isChecked) {
								if (isChecked) {

									if (!quizVO.getAnswerMap().containsKey(optionsVO.getIndex())) {
										quizVO.getAnswerMap().put(optionsVO.getIndex(), String.valueOf(optionsVO
												.getIndex() + 1));
									}
								} else {
									quizVO.getAnswerMap().remove(optionsVO.getIndex());
								}
							}
						});
					}


				}

			}else if (type.equalsIgnoreCase("dropdown")) {
				// Dropdown questions show a spinner of the option texts in list order, and both
				// other containers are hidden.
				listView.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				final Spinner content = (Spinner) itemView.findViewById(R.id.spinner);
				content.setVisibility(View.VISIBLE);
				String[] str = new String[quizVO.getOptionList().size()];
				for(int i = 0;i < quizVO.getOptionList().size();i++){
					str[i] = quizVO.getOptionList().get(i).get_O();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(QuizPagesActivity.this,
						android.R.layout.simple_spinner_dropdown_item, str);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				content.setAdapter(adapter);
				content.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int spinnerPosition, long id) {

						try{
							// The answer is replaced only when the picked option's index is not
							// already stored, so selecting the current answer again changes
							// nothing.
							final OptionsVO optionsVO = quizVO.getOptionList().get(spinnerPosition);
							if (!quizVO.getAnswerMap().containsKey(optionsVO.getIndex())) {
								quizVO.getAnswerMap().clear();
								quizVO.getAnswerMap().put(optionsVO.getIndex(), String.valueOf(optionsVO
										.getIndex() + 1));
							}
						} catch (Exception e) {
							Utils.logException(e, "onItemSelected",
									QuizPagesActivity.class.getSimpleName());
						}

					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// With exactly one stored answer, its option index is used as the spinner
				// position. Otherwise the first pending preselection is applied once and then
				// cleared.
				if (quizVO.getAnswerMap().size() == 1) {
					try {
						int idx=0;
						for (int indexSelOpt : quizVO.getAnswerMap().keySet()) {
							idx=indexSelOpt;
						}
						content.setSelection(idx);
					} catch (Exception e) {
						Utils.logException(e, "instantiateItem", QuizPagesActivity.class
								.getSimpleName());
					}

				}else if (quizVO.getSelected_Index_To_Show().size() > 0) {
					if (quizVO.getSelected_Index_To_Show().get(0) >= 0) {
						content.setSelection(quizVO.getSelected_Index_To_Show().get(0));
						quizVO.getSelected_Index_To_Show().clear();

					}
				}
			}else if (type.equalsIgnoreCase("sub")) {
				// Free-text questions add an EditText to the linear list. The stored text is set
				// before the watcher is attached, so restoring it writes nothing back.
				radioGroup.setVisibility(View.GONE);
				EditText edText = new EditText(QuizPagesActivity.this);
				edText.setLayoutParams(new
						LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				edText.setHint(Html.fromHtml("<small><i>Type your response...</i></small>"));
				edText.setHintTextColor(QuizPagesActivity.this.getResources().getColor(R.color.txt_mode_wise));
				edText.setText(quizVO.getSubAns());
				edText.setSingleLine(true);
				edText.setBackgroundColor(Color.WHITE);
				Utils.scaleForDensity(QuizPagesActivity.this,5);
				int px10dp=Utils.scaleForDensity(QuizPagesActivity.this,10);
				edText.setPadding(px10dp, px10dp, px10dp, px10dp);
				edText.setTypeface(lightTypeface);
				edText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every edit overwrites the question's text answer, which buildSubmitJson
						// sends for "Sub" questions.
						quizVO.setSubAns(s.toString());

					}
				});
				listView.addView(edText);
			} else if (type.equalsIgnoreCase("rating")) {
				// Rating questions show the rating bar only.
				listView.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				rb.setVisibility(View.VISIBLE);

				rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean arg2) {
						// The rating is stored under key 0 as a whole number, so 3.5 stars is
						// saved as "3".
						quizVO.getAnswerMap().clear();
						quizVO.getAnswerMap().put(0, String.valueOf((int) rating));
					}
				});
				// A stored rating is restored into the bar. A value that fails to parse is ignored
				// and the bar keeps its default.
				if(quizVO.getAnswerMap().size()>0){
					try {
						rb.setRating(Integer.parseInt(quizVO.getAnswerMap().get(0)));
					} catch (Exception e) {
					}

				}

			}

			// The page must be added to the container here, because the pager uses the returned
			// view as the page's key.
			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added. With every page kept offscreen,
			// this is rarely reached.
			container.removeView((View) object);
		}

	}

	/**
	 * Counts whole seconds on the timer's own thread, with the first tick at once. A stay of 10.5
	 * seconds ticks at 0, 1, … 10, adding 11.
	 */
	private void setDronaTimer() {
		try {

			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					timeSpent++;
				}
			}, 0, 1000);
		} catch (Exception e) {

			Utils.logException(e, "setDronaTimer", "QuizPagesActivity");

		}
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onResume.
		Utils.unregisterLocalReceiver(this, closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {

		// Stops counting but keeps timeSpent, so the next onResume's timer adds to it.
		if (timer != null){
			timer.cancel();
		}
		Utils.reportScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// A new timer is started on each resume, because a cancelled Timer cannot be scheduled
		// again.
		setDronaTimer();
		Utils.initSessionCallback();
		// These pause and resume preferences are handed to the shared resume handling.
		prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
		Utils.handleAppResume(this, prefs);
		registerLockReceiver();
		super.onResume();

	}


	@Override
	public void onStop() {

		try {
			// Progress is saved only when a timer exists. The seconds are then cleared so a later
			// save doesn't count them again, and any failure is swallowed.
			if(timer!=null){
				saveProgress();
				timer.cancel();
				timeSpent = 0;


			}
		}catch (Exception e){

		}
		super.onStop();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the same landscape and portrait widths as init when the device rotates.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeWidth();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * These static helpers read or set fields of the given instance, or call its private methods.
	 * They hold no logic of their own.
	 */
	public static Button getNextButton(QuizPagesActivity instance){
		return instance.nextButton;
	}

	public static TextView getPreviousLabel(QuizPagesActivity instance){
		return instance.previousLabel;
	}

	public static RelativeLayout getPreviousContainer(QuizPagesActivity instance){
		return instance.previousContainer;
	}

	public static TextView getCategoryNameView(QuizPagesActivity instance){
		return instance.categoryNameView;
	}

	public static RelativeLayout getCategoriesContainer(QuizPagesActivity instance){
		return instance.categoriesContainer;
	}

	public static boolean isShowAnswers(QuizPagesActivity instance){
		return instance.showAnswers;
	}

	public static ListView getCategoriesListView(QuizPagesActivity instance){
		return instance.categoriesListView;
	}

	public static RelativeLayout getOverlaySubmitting(QuizPagesActivity instance){
		return instance.overlaySubmitting;
	}

	public static ArrayList getQuizList(QuizPagesActivity instance){
		return instance.quizList;
	}

	public static MessageDialog getConfirmationDialog(QuizPagesActivity instance){
		return instance.confirmationDialog;
	}

	public static HeightWrappingViewPager getQuizViewPager(QuizPagesActivity instance){
		return instance.quizViewPager;
	}

	public static Typeface getSemiBoldTypeface(QuizPagesActivity instance){
		return instance.semiBoldTypeface;
	}

	public static Typeface getLightTypeface(QuizPagesActivity instance){
		return instance.lightTypeface;
	}

	public static SubmitTask getSubmitTask(QuizPagesActivity instance){
		return instance.submitTask;
	}

	public static RelativeLayout getSubmitSection(QuizPagesActivity instance){
		return instance.submitSection;
	}

	public static long getTimeSpent(QuizPagesActivity instance){
		return instance.timeSpent;
	}

	public static void setSubmitTask(QuizPagesActivity instance, SubmitTask submitTask){
		instance.submitTask = submitTask;
	}

	public static void setTimeSpent(QuizPagesActivity instance, long timeSpent){
		instance.timeSpent = timeSpent;
	}

	/**
	 * Clears every answer and the watched time, then saves, exactly as after a successful submit.
	 */
	public static void callResetQuizProgress(QuizPagesActivity instance){
		instance.resetQuizProgress();
	}

	public static void callHandleBack(QuizPagesActivity instance){
		instance.handleBack();
	}

	/**
	 * Building the request also sorts the instance's quizList and writes the selected answers to
	 * the local database.
	 */
	public static String getSubmitJson(QuizPagesActivity instance){
		return instance.buildSubmitJson();
	}
}
