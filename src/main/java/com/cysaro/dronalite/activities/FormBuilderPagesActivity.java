/*
 * Renders the session's current form as a vertical list with one row per control, and sends the
 * answers. Row types are radio, checkbox, dropdown, attachment, text, slider, section, grid, date
 * and time. Row listeners write answers straight into the shared SessionState control objects, so
 * answers outlive the row views. validateForm checks those answers, buildResponseJson serializes
 * them, and FormSubmitTask either posts them in the background or queues them in the database when
 * offline. A one-second Timer started in onResume counts seconds on screen, and saveWatchedTime
 * adds them to the data's watched time. Confirmation dialogs sit in front of exit, submit and
 * reset.
 */
package com.cysaro.dronalite.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;
import app.widgets.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnClickListener so the back and submit sections share one handler, which
 * bindClickListeners attaches after init has looked both views up.
 */
public class FormBuilderPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * Tag passed to every Utils.logException call in this class and its inner classes.
	 */
	private static final String logTag = FormBuilderPagesActivity.class.getSimpleName();
	private RelativeLayout topBarSection, submitSection, quizViewpagerSection,
			cardRl, contentLayout, topBar, overlaySubmittingLayout, backSection, fullScreenOuterLayout;
	private LinearLayout bottomButtonContainer;
	private TextView categoryName, submittingYourAnswerTxt, txtSubmitting;
	private ListView listView;
	Typeface boldFont,lightItalicFont,regularFont, lightFont;
	private ArrayList controlList;
	/**
	 * Height from the top bar's layout params, read once in init. It makes the back section
	 * square, and getView shows a row's submit/reset section only while it is positive.
	 */
	private int topBarHeight;
	ImageThumbLayout topBarIcon;
	ImageView menuIcon, backIcon;
	Button submitButton, resetButton;
	private MessageDialog confirmationDialog;
	private GifImageView loadingGif;
	/**
	 * Seconds counted by the Timer thread and read on the UI thread by saveWatchedTime. onStop and
	 * clearAnswers set it back to zero after saving, so the same seconds are not added twice.
	 */
	private long elapsedTimerCount = 0;
	private int submittingYourAnswerCount = 0;
	private AppVO appVo ;
	private Timer timer;
	/**
	 * The latest submission task. Each new submit cancels the one held here before it replaces it.
	 */
	private FormSubmitTask httpTask = null;
	private SharedPreferences pauseResumeInfoPref;
	/**
	 * Registered on every onResume through registerLockReceiver and unregistered once in
	 * onDestroy.
	 */
	private FinishAllReceiver lockReceiver;
	/**
	 * Only watches list touches to hide or show the top bar. It never consumes an event.
	 */
	private ScrollVisibilityListener gestureListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_survey_screen);
		// The returned helper is not kept. Only the call with this activity as context is made
		// here, ahead of the database reads below.
		DatabaseHelper.getInstance(this);
		lockReceiver = new FinishAllReceiver();
		// Read before init, because init reads the header color and style from it.
		appVo = SessionState.getInstance().getMeta().getApplicationVO();
		AppUiHelper.applyStatusBarColor(FormBuilderPagesActivity.this);
		// Phones are held in portrait. Tablets may rotate, which is why init and
		// onConfigurationChanged both pick the content width by orientation.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// init looks up backSection and submitSection, so it has to run before bindClickListeners
		// attaches listeners to them.
		init();
		bindClickListeners();
	}

	/**
	 * Called on every onResume. Any registration failure is swallowed so that resuming goes on.
	 */
	private void registerLockReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			// The filter gets priority 1 and only the one action that FinishAllReceiver checks.
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, lockReceiver);
		} catch (Exception e) {}
	}

	/**
	 * Ids 101 to 103 are passed only to showConfirmDialog, where the primary button branches on
	 * them. Ids 104 and 105 go through showDialog into onCreateDialog. All five differ, so neither
	 * path can mistake one for another.
	 */
	private static final int DIALOG_EXIT = 101;  //Dialog Id for exit pop up ;
	private static final int DIALOG_SUBMIT = 102;  //Dialog Id for Submit pop up ;
	private static final int DIALOG_RESET = 103;  //Dialog Id for Reset pop up ;
	// true when the user chose to submit and continue with the next content
	private boolean submitAndOpenNext = false;
	private static final int DATE_DIALOG_ID = 104;
	private static final int TIME_DIALOG_ID = 105;

	/**
	 * Builds the date or time picker that showPicker asks for, seeded from pickerCalendar, which
	 * showPicker sets just before. Activity.showDialog builds each id's dialog once and reuses it,
	 * so these initial values are read when the dialog is first built. Any other id gives null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			if (this.pickerCalendar != null)
				return new DatePickerDialog(this, datePickerListener,
						this.pickerCalendar.get(Calendar.YEAR),
						this.pickerCalendar.get(Calendar.MONTH),
						this.pickerCalendar.get(Calendar.DAY_OF_MONTH));
			else {
				// No row calendar was set, so the picker opens at the current date.
				Calendar calendar = Calendar.getInstance();
				return new DatePickerDialog(this, datePickerListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}		

		case TIME_DIALOG_ID:
			// set time picker as current time
			if (this.pickerCalendar != null) {
				// HOUR_OF_DAY is the 24-hour field, matching the dialog's 24-hour mode.
				return new TimePickerDialog(this, timePickerListener,
						this.pickerCalendar.get(Calendar.HOUR_OF_DAY),
						this.pickerCalendar.get(Calendar.MINUTE), true);
			} else {
				Calendar calendar = Calendar.getInstance();
				return new TimePickerDialog(this, timePickerListener,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);
			}
		}
		return null;
	}
	/**
	 * Writes the chosen date into pickerCalendar, which is the same Calendar the row's click
	 * listener holds, so that row's next picker starts from this choice. setDateText then shows it
	 * and stores it as the answer of control pickerItemIndex. If pickerCalendar is null, the
	 * exception is logged and nothing is stored.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			try {
				FormBuilderPagesActivity.this.pickerCalendar.set(Calendar.YEAR, selectedYear);
				FormBuilderPagesActivity.this.pickerCalendar.set(Calendar.MONTH, selectedMonth);
				FormBuilderPagesActivity.this.pickerCalendar.set(Calendar.DATE, selectedDay);
				// pickerItemIndex is not cleared here, and setDateText reads it to pick the
				// control whose answer is written.
				setDateText(pickerTarget, pickerCalendar);
				// The target and calendar are dropped so that a later picker cannot write into
				// this row.
				pickerTarget = null;
				pickerCalendar = null;
			} catch (Exception e) {
				Utils.logException(e, "onDateSet", logTag);
			}
		}
	};

	/**
	 * Same flow as the date listener, but writes the hour and minute fields and renders them
	 * through setTimeText.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			try {
				FormBuilderPagesActivity.this.pickerCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
				FormBuilderPagesActivity.this.pickerCalendar.set(Calendar.MINUTE, selectedMinute);
				// The 24-hour value goes into HOUR_OF_DAY. For example, picking 14:05 stores hour
				// 14, not 2.
				setTimeText(pickerTarget, pickerCalendar);
				pickerTarget = null;
				pickerCalendar = null;
			} catch (Exception e) {
				Utils.logException(e, "onTimeSet", logTag);
			}
		}
	};

	/**
	 * Adds the counted seconds to the data's watched time and persists it, then stops the timer.
	 * onPause has already cancelled the timer but keeps the count, so the seconds are saved here.
	 * After the first onResume, timer is never null.
	 */
	@Override
	protected void onStop() {
		try {
			if (timer != null) {
				saveWatchedTime();

				// The count is zeroed right after saving, so the next onStop only adds seconds
				// counted after the following resume.
				timer.cancel();
				elapsedTimerCount = 0;
			}
		} catch (Exception exception) {
			Utils.logException(exception, "onStop", logTag);
		}

		super.onStop();
	}

	private void closeScreen() {
		finish();
	}

	// Content takes 70% of the screen width
	private void applyContentWidth() {
		// For example, a display 1920 px wide gives (int)(1920 × 0.7) = 1344 px for the content
		// layout at full height.
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		double width = 0.7;
		int finalWidth = (int) ((displayWidth)*width);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(finalWidth, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * The picker state shared by showPicker, onCreateDialog, the two picker listeners, setDateText
	 * and setTimeText. pickerTarget is the TextView that will show the choice.
	 */
	private TextView pickerTarget;
	private Calendar pickerCalendar;
	/**
	 * The control list position whose subAns setDateText or setTimeText overwrites. getView swaps
	 * it for a moment when it fills in a default value.
	 */
	private int pickerItemIndex;

	/**
	 * Looks up the views, applies fonts, colors and widths, fills the list through populateList,
	 * and loads the top bar icon. It depends on appVo being set and on SessionState holding the
	 * current data.
	 */
	public void init() {
		ImageLoader helper = new ImageLoader(this);
		lightFont = Typeface.createFromAsset(getAssets(),
				"Montserrat_Light.ttf");
		boldFont = Typeface.createFromAsset(getAssets(),
				"Montserrat_SemiBold.ttf");
		regularFont = Typeface.createFromAsset(getAssets(),
				"Montserrat_Regular.ttf");
		lightItalicFont = Typeface.createFromAsset(getAssets(),"Montserrat_Light.ttf");

		backSection = (RelativeLayout) findViewById(R.id.backSection);

		fullScreenOuterLayout = (RelativeLayout) findViewById(R.id.m_fullScreen_outer_lay);

		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		bottomButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		submitSection = (RelativeLayout) findViewById(R.id.submitSection);
		quizViewpagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
		cardRl = (RelativeLayout) findViewById(R.id.rl_quiz_view);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		categoryName = (TextView) findViewById(R.id.categoryname);
		submittingYourAnswerTxt = (TextView) findViewById(R.id.txtSubmittingYourAns);
		txtSubmitting = (TextView) findViewById(R.id.txtSubmitting);
		listView = (ListView) findViewById(R.id.listView);
		topBarIcon = (ImageThumbLayout) findViewById(R.id.topbarlogo);
		menuIcon = (ImageView) findViewById(R.id.moreOptions);
		backIcon = (ImageView) findViewById(R.id.back);
		loadingGif = (GifImageView)findViewById(R.id.progressbar);
		overlaySubmittingLayout = (RelativeLayout)findViewById(R.id.overlaySubmitting);

		menuIcon.setVisibility(View.GONE);

		categoryName.setTypeface(lightFont);
		txtSubmitting.setTypeface(lightFont);
		submittingYourAnswerTxt.setTypeface(lightFont);

		// Raw reference to the session's control list, taken as it is.
		controlList = SessionState.getInstance().getData().getControl_list();

		categoryName.setText(Utils.getJsonStringFromUTF8(SessionState.getInstance()
				.getData().getTitle()));
		// The back section is given a width equal to the top bar height, which makes it square at
		// the bar's height.
		topBarHeight = topBarSection.getLayoutParams().height;
		backSection.getLayoutParams().width = topBarHeight;

		// An orientation that is neither landscape nor portrait leaves the content layout as
		// inflated.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyContentWidth();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}
		// The header color is used only when it is non-null, non-empty and not the literal text
		// "null". Inside that guard, dark mode replaces it with the fixed dark background for the
		// bar, the window and the list.
		if (appVo.getHeaderColor() != null && !appVo.getHeaderColor().equals("") && !appVo.getHeaderColor().equalsIgnoreCase("null"))
		{
			if(Utils.isDarkModeEnabled(this))
			{
				topBar.setBackgroundColor(Color.parseColor("#"+"1D1D1D"));
				FormBuilderPagesActivity.this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#1D1D1D"));
				listView.setBackgroundColor(Color.parseColor("#1D1D1D"));
			}
			else
			{
				// The stored header color holds no leading '#', so one is prefixed before parsing.
				topBar.setBackgroundColor(Color.parseColor("#"+appVo.getHeaderColor()));
			}
		}

		// A DARK header style or dark mode switches to the white close icon and a white title.
		// getHeaderStyle is expected to be non-null here.
		if(appVo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(FormBuilderPagesActivity.this) ){
			backIcon.setImageResource(R.drawable.close_white);
			categoryName.setTextColor(getResources().getColor(R.color.white));
		}

		// The card and pager sections are hidden, which leaves the list as the only view of the
		// form.
		quizViewpagerSection.setVisibility(View.GONE);
		cardRl.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams listparams = listView.getLayoutParams();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The list's existing layout params object gets the full display height.
		listparams.height = screenHeight;


		// The list has to be filled before the gesture listener below is attached, because that
		// listener reads the adapter count.
		populateList();

		// The numeric sizing and flag arguments go to ImageLoader as they are, with topbar_logo as
		// the fallback drawable.
		helper.loadImage(topBarIcon, Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon()),SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon(),0,0, 0, 296, false, R.drawable.topbar_logo,false);
		// The shared bottom bar stays hidden. Submit and reset are shown inside the first or last
		// list row instead.
		bottomButtonContainer.setVisibility(View.GONE);
		gestureListener = new ScrollVisibilityListener(FormBuilderPagesActivity.this);
		// The listener returns false, so the list still scrolls normally.
		this.listView.setOnTouchListener(gestureListener);
		// While the submitting overlay is visible it consumes every touch, so the form cannot be
		// edited or resubmitted mid-request.
		overlaySubmittingLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	/**
	 * Adds the unsaved count to the stored watched time and persists the whole data object. For
	 * example, stored 120 plus a count of 45 saves 165. The count is not reset here, so callers
	 * must zero it.
	 */
	private void saveWatchedTime(){
		long timerCount = elapsedTimerCount;
		long totalCount = SessionState.getInstance().getData().getSlideWatchedTime()+timerCount;
		SessionState.getInstance().getData().setSlideWatchedTime(totalCount);
		// The full data object is saved under its cid, answers included.
		DbManager.getInstance().saveDataVO(SessionState.getInstance().getData().getCid(), SessionState.getInstance().getData());
		// A second copy is written through saveLongJson only when a "saveToDownloads" record
		// exists for this cid.
		if(DbManager.getInstance().recordExists(SessionState.getInstance().getData().getCid(), "saveToDownloads", "_cid"))
		{
			DbManager.getInstance().saveLongJson(SessionState.getInstance().getData()
					.getCid(), SessionState.getInstance().getData());
		}
	}

	/**
	 * Clears every answer entered on the form and resets the watched time.
	 */
	private void clearAnswers(){
		// Called from onDestroy, from the reset dialog and after a successful submit. Each time,
		// the watched time it saves ends at 0.
		try {
			for (int i = 0; i < SessionState.getInstance().getData().getControl_list().size(); i++) {
				SessionState.getInstance().getData().getControl_list().get(i).getAnswerMap().clear();
				SessionState.getInstance().getData().getControl_list().get(i).setSubAns("");
				// Marking every control not applicable makes sliders come back with the
				// not-applicable box checked, since getView checks it when the flag is set and the
				// map is empty.
				SessionState.getInstance().getData().getControl_list().get(i).setNotApplicable(true);

				// Grid row answers are emptied in place. setRow then stores the same list again.
				if(SessionState.getInstance().getData().getControl_list().get(i).getRow().size() > 0){
					ArrayList<GridRowVO> gridRpw = SessionState.getInstance().getData().getControl_list().get(i).getRow();
					for (int j = 0; j < gridRpw.size(); j++) {
						gridRpw.get(j).setAnswer("");
					}
					SessionState.getInstance().getData().getControl_list().get(i).setRow(gridRpw);
				}
			}
			// The timer is cancelled and not restarted here, so time on screen after a reset is
			// counted again only from the next onResume.
			if(timer != null ){
				timer.cancel();
				elapsedTimerCount = 0 ;
			}
			// With the watched time set to 0 and the count zeroed just above, saveWatchedTime
			// persists 0.
			SessionState.getInstance().getData().setSlideWatchedTime(0);
			saveWatchedTime();
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			Utils.logException(e, "clearAnswerList", logTag);
		}
	}

	/**
	 * Walks the controls in list order and stops at the first that fails. It highlights that row
	 * through showIncompleteQuestion and returns false. Types not checked below, such as
	 * attachment, date and time, never fail.
	 */
	private boolean validateForm(){
		try{
			ArrayList<FormBuilderVO> list = SessionState.getInstance().getData().getControl_list();
			for( int i=0; i<list.size(); i++ ) {
				// Section rows carry no answer and are never validated.
				if(list.get(i).getType().equalsIgnoreCase("section")) {
					continue;
				} else if ((list.get(i).getType().equalsIgnoreCase("textbox")) || (list.get(i).getType().equalsIgnoreCase("textarea"))) {

					// Trimming makes a whitespace-only answer count as empty for a required text
					// control.
					if(list.get(i).isRequired() && list.get(i).getSubAns().trim().equals("") ) {
						showIncompleteQuestion(i);
						return false;
					}

				} else if (list.get(i).getType().equalsIgnoreCase("dropdown")) {
					// A dropdown holds at most one map entry, because its listener clears the map
					// before storing a choice.
					if(list.get(i).isRequired() && list.get(i).getAnswerMap().size() == 0) {
						showIncompleteQuestion(i);
						return false;
					} else if(list.get(i).isRequired() && list.get(i).getAnswerMap().size() > 0) {
						// A required dropdown also fails when its stored text trims to empty.
						for(Integer key : list.get(i).getAnswerMap().keySet()) {
							if(list.get(i).getAnswerMap().get(key).trim().equalsIgnoreCase("")) {
								showIncompleteQuestion(i);
								return false;
							}
						}
					}
				}  else if (list.get(i).getType().equalsIgnoreCase("checkbox")
						|| list.get(i).getType().equalsIgnoreCase("radio")) {

					// For radio and checkbox, any stored answer that is blank fails even when the
					// control is optional. For example, choosing the "other" option with its text
					// box left empty stores "" and fails here.
					for(Integer key : list.get(i).getAnswerMap().keySet()) {

						if(list.get(i).getAnswerMap().get(key).trim().equals("")) {
							showIncompleteQuestion(i);
							return false;
						}
					}
					// The required check comes after the blank check. An optional control with
					// nothing chosen passes.
					if(list.get(i).isRequired() && list.get(i).getAnswerMap().size() == 0) {
						showIncompleteQuestion(i);
						return false;
					}
				}  else if (list.get(i).getType().equalsIgnoreCase("slider")) {

					// A slider marked not applicable passes whatever its map holds.
					for(Integer key : list.get(i).getAnswerMap().keySet()) {

						if(!list.get(i).isNotApplicable()) {

							if(list.get(i).getAnswerMap().get(key).trim().equals("")) {
								showIncompleteQuestion(i);
								return false;
							}
						}
					}
					// A required slider is only demanded when it is not marked not applicable.
					if(!list.get(i).isNotApplicable() && list.get(i).isRequired() && list.get(i).getAnswerMap().size() == 0) {
						showIncompleteQuestion(i);
						return false;
					}
				}  else if (list.get(i).getType().equalsIgnoreCase("grid")) {

					// A required grid needs every row answered. The first blank row fails the
					// whole control.
					ArrayList<GridRowVO> gridRpw = list.get(i).getRow();
					for (int j = 0; j < gridRpw.size(); j++) {
						if( list.get(i).isRequired() && gridRpw.get(j).getAnswer().trim().equals("")) {
							showIncompleteQuestion(i);
							return false;
						}
					}
				}


			}
		} catch(Exception e){
		}
		// Reached when every control passes, and also when an exception is thrown part-way, since
		// the catch above is empty.
		return true;
	}

	/**
	 * Builds {"formbuilder_response":[...]} with one object per non-section control, each holding
	 * control_type, question and cid plus type-specific keys. Controls of any other type are sent
	 * with only those three keys.
	 */
	private JSONObject buildResponseJson() {
		JSONObject formResponseData = new JSONObject();
		try {
			JSONArray bunchArray = new JSONArray();
			ArrayList<FormBuilderVO> list= SessionState.getInstance().getData().getControl_list();
			for (int i = 0; i < list.size(); i++) {

				// Sections are left out of the response entirely.
				if(list.get(i).getType().equalsIgnoreCase("section")) {
					continue;
				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("control_type",list.get(i).getType());
				jsonObject.put("question",list.get(i).getHeader());
				jsonObject.put("cid",list.get(i).getCid());

				if((list.get(i).getType().equalsIgnoreCase("textbox")) || (list.get(i).getType().equalsIgnoreCase("textarea"))) {
					// Text controls send their typed text as a plain "value" string.
					jsonObject.put("value", list.get(i).getSubAns());
				}
				else if (list.get(i).getType().equalsIgnoreCase("dropdown")) {
					try {
						if(list.get(i).getAnswerMap().size() > 0 ) {
							// The map's first key in iteration order. Because the dropdown
							// listener keeps at most one entry, this is the single chosen option
							// text.
							jsonObject.put("value",list.get(i).getAnswerMap().get( list.get(i).getAnswerMap().keySet().toArray()[0] ) );
						} else {
							jsonObject.put("value", "");
						}

					} catch( Exception e) {
						jsonObject.put("value","");
					}

				} else if (list.get(i).getType().equalsIgnoreCase("radio") || list.get(i).getType().equalsIgnoreCase("checkbox")) {

					// The stored answer texts are sent in the map's key iteration order. A radio
					// gives at most one entry and a checkbox one per ticked box.
					JSONArray selectedOptionArray = new JSONArray();
					for(Integer key : list.get(i).getAnswerMap().keySet()) {
						selectedOptionArray.put(list.get(i).getAnswerMap().get(key));
					}

					jsonObject.put("selectedOption",selectedOptionArray);

				} else if (list.get(i).getType().equalsIgnoreCase("slider")) {

					// A not-applicable slider sends an empty selectedOption array, even if its map
					// still holds a value.
					JSONArray selectedOptionArray = new JSONArray();
					for(Integer key : list.get(i).getAnswerMap().keySet()) {
						if(!list.get(i).isNotApplicable())
							selectedOptionArray.put(list.get(i).getAnswerMap().get(key));
					}
					jsonObject.put("selectedOption",selectedOptionArray);

				} else if (list.get(i).getType().equalsIgnoreCase("grid")) {

					// One object per grid row pairs the row header with the chosen option text,
					// which is empty when unanswered.
					JSONArray gridJsonArray = new JSONArray();
					try {
						ArrayList<GridRowVO> gridRpw = list.get(i).getRow();
						for (int j = 0; j < gridRpw.size(); j++) {
							JSONObject gridDataObject = new JSONObject();
							gridDataObject.put("row_header", gridRpw.get(j).getValue());
							gridDataObject.put("option_selected", gridRpw.get(j).getAnswer());
							gridJsonArray.put(gridDataObject);
						}
					} catch(Exception e) {
						Utils.logException(e, "putFormBuilderResponse", logTag);
					}
					// A failure inside the grid loop is logged and the rows built so far are still
					// sent.
					jsonObject.put("grid_options",gridJsonArray);
				}

				bunchArray.put(jsonObject);
			}
			// If any put above throws, this line is skipped, and an object without
			// formbuilder_response is returned.
			formResponseData.put("formbuilder_response",bunchArray);
		} catch(Exception e) {
		}
		return formResponseData;
	}

	/**
	 * The back key asks for exit confirmation instead of finishing at once.
	 */
	@Override
	public void onBackPressed() {
		String alert = getResources().getString(R.string.exit_quiz);
		showConfirmDialog(alert, DIALOG_EXIT);
	}

	/**
	 * Handles the back and submit sections bound in bindClickListeners.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.backSection) {
			String alert = getResources().getString(R.string.exit_quiz);
			showConfirmDialog(alert, DIALOG_EXIT);
		} else if (id == R.id.submitSection) {
			// validateForm has already highlighted the failing row before the message below is
			// shown.
			boolean isAllDataFilled = validateForm();

			if(isAllDataFilled) {
				String alert = getResources().getString(R.string.submit_form_confirmation);
				showConfirmDialog(alert, DIALOG_SUBMIT);
			} else {
				// The numeric arguments of routeNotification are passed as they are. The same call
				// appears for the per-row submit button.
				NotificationHandler.routeNotification(FormBuilderPagesActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
			}
		}
	}

	/**
	 * Forwards to the adapter so the failing row is tinted and scrolled into view. A missing or
	 * different adapter is tolerated by the null check and the catch.
	 */
	private void showIncompleteQuestion(int index ){
		try{
			if(listView.getAdapter() != null){
				((FormItemAdapter)listView.getAdapter()).highlightItem( index );
			}
		}catch (Exception e){
			Utils.logException(e, "takeUserToIncompleteQuestion", logTag);
		}

	}

	/**
	 * Rebinds every row so getView recomputes the row width for the new orientation, then resizes
	 * the content layout the same way init does.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			applyContentWidth();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * clearAnswers runs first, so leaving the screen wipes the session's answers and persists a
	 * watched time of 0 before the receiver is removed.
	 */
	@Override
	protected void onDestroy() {
		clearAnswers();
		Utils.unregisterLocalReceiver(this, lockReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Only stops counting. elapsedTimerCount is kept so that onStop can save it.
		if(timer != null) {
			timer.cancel();
		}
		// Both calls run before super.onPause.
		Utils.reportScreenSleep(this);
		super.onPause();
	}


	@Override
	protected void onResume() {
		// A new Timer is made on every resume, and the one cancelled in onPause is simply
		// replaced.
		startElapsedTimer();
		Utils.initSessionCallback();
		// The pause/resume preference file is handed to Utils.handleAppResume together with this
		// activity.
		pauseResumeInfoPref = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(this, pauseResumeInfoPref);
		// Registered again on each resume and unregistered only in onDestroy.
		registerLockReceiver();
		super.onResume();
	}

	/**
	 * Adds 1 every 1000 ms, with the first tick at once. For example, 2.5 s on screen runs the
	 * task at 0, 1 and 2 s, so the count is 3.
	 */
	private void startElapsedTimer(){
		try {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					elapsedTimerCount += 1;
				}
			}, 0, 1000);
		}catch (Exception e){

		}
	}

	/**
	 * For each control, copies selected_index into Selected_Index_To_Show. getView removes entries
	 * from that copy as it applies them, so each preset is applied once and selected_index itself
	 * is left as it was.
	 */
	private void populateList(){
		loadingGif.setVisibility(View.VISIBLE);

		for (int i = 0; i < SessionState.getInstance().getData().getControl_list().size(); i++) {
			// Clearing first keeps repeated calls from adding the same indexes twice.
			SessionState.getInstance().getData().getControl_list().get(i).getSelected_Index_To_Show().clear();
			for (int j = 0; j < SessionState.getInstance().getData().getControl_list().get(i).getSelected_index().size(); j++) {
				SessionState.getInstance().getData().getControl_list().get(i).getSelected_Index_To_Show().add( SessionState.getInstance().getData().getControl_list().get(i).getSelected_index().get( j ) );
			}
		}
		loadingGif.setVisibility(View.GONE);
		// The adapter receives the session's control list itself, so rows and validation read the
		// same objects.
		listView.setAdapter(new FormItemAdapter(SessionState.getInstance().getData().getControl_list()));
	}

	/**
	 * Adapter over the control list. getView builds a fresh row each time and reads and writes
	 * every answer through SessionState by position, so no answer state lives in the views.
	 */
	public class FormItemAdapter extends BaseAdapter {

		/**
		 * The same list object as the session's control list, which getCount sizes the list by.
		 */
		private ArrayList items;
		private int screenWidth;
		private int itemWidth;
		private final LayoutInflater inflater;
		private final ImageLoader helper;
		private int headerHeight;
		int screenHeight;
		/**
		 * -1 means no row is highlighted. Once set by highlightItem, that row keeps the pink tint
		 * in light mode until another row is highlighted.
		 */
		int highlightedPosition = -1;

		public FormItemAdapter (ArrayList items) {
			this.items = items;
			this.helper = new ImageLoader(FormBuilderPagesActivity.this);
			this.inflater = (LayoutInflater) FormBuilderPagesActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			screenWidth = FormBuilderPagesActivity.this.getWindowManager().getDefaultDisplay().getWidth();

		}

		/**
		 * Stores the index and rebinds so getView tints the row, then scrolls the row to 60 dp
		 * below the top of the list.
		 */
		public void highlightItem(int index){
			try {
				this.highlightedPosition = index;
				notifyDataSetChanged();
				listView.setSmoothScrollbarEnabled(true);
				// Utils.scaleForDensity turns the 60 into a pixel offset. For example, at a factor
				// of 3 the row top sits 180 px down.
				listView.setSelectionFromTop(index, Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));
			} catch (Exception e) {
			}
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			return this.items.get(arg0);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Builds the row for one control. The first and last rows also get padding and the
		 * submit/reset section. Listeners capture position, so every later answer is written to
		 * control[position].
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			try {
				// The recycled view is ignored and a new row is inflated on every call, so
				// listeners added below never stack up on a reused row.
				view = inflater.inflate(R.layout.formbuilder_page, parent, false);
			} catch (Exception e) {
				// If inflation fails, the recycled view, which may be null, is returned unchanged.
				return view;
			}
			try {
				int appWidth;
				// Tablets in landscape use 70 % of the display width, and all other cases the full
				// width. For example, 2000 px gives 1400 px.
				screenHeight = FormBuilderPagesActivity.this.getWindowManager().getDefaultDisplay().getHeight();
				boolean isTablet = getResources().getBoolean(R.bool.isTablet);
				if (isTablet) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						appWidth = getWindowManager().getDefaultDisplay().getWidth();
						double width1 = 0.7;
						itemWidth = (int) ((appWidth) * width1);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						appWidth = getWindowManager().getDefaultDisplay().getWidth();
						itemWidth = appWidth;
					}
				} else {
					appWidth = getWindowManager().getDefaultDisplay().getWidth();
					itemWidth = appWidth;
				}
				// The first row is padded by this height plus 10 dp, which dark mode sets to zero
				// below.
				headerHeight = topBarSection.getLayoutParams().height;
				// The control type read here chooses which branch below builds the row's input.
				String type = SessionState.getInstance().getData().getControl_list().get(position).getType();

				TextView title = (TextView) view.findViewById(R.id.title);
				final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
				final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.listView);
				RelativeLayout seekbarSection = (RelativeLayout) view.findViewById(R.id.seekbarSection);
				RelativeLayout main_activity_root = (RelativeLayout) view.findViewById(R.id.main_activity_root);
				RelativeLayout topSection = (RelativeLayout) view.findViewById(R.id.topSection);
				LinearLayout bottomSection = (LinearLayout) view.findViewById(R.id.submitSection);
				RelativeLayout main_activity_card_face_withBorder = (RelativeLayout) view.findViewById(R.id.main_activity_card_face_withBorder);
				Button uploadAttachment = null;
				view.findViewById(R.id.seperator);

				String answer;
				TextView label = (TextView) view.findViewById(R.id.helpText);
				final EditText includeOtherRadioButtonTextBox = (EditText)view.findViewById(R.id.includeOtherRadioButtonTextBox);
				final EditText includeOtherCheckBoxTextBox = (EditText)view.findViewById(R.id.includeOtherCheckBoxTextBox);
				// These fields are reassigned on every bind, so they end up pointing at the
				// buttons of the row bound last.
				submitButton = (Button)view.findViewById(R.id.btnSubmit);
				resetButton = (Button)view.findViewById(R.id.btnReset);

				// The row's root gets the width chosen above.
				main_activity_root.getLayoutParams().width = itemWidth;
				if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
					main_activity_root.setBackgroundColor(Color.parseColor("#252626"));
					main_activity_card_face_withBorder.setBackgroundColor(Color.parseColor("#252626"));
					FormBuilderPagesActivity.this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#1D1D1D"));
				}
				// Because of the else-if, a one-item list takes only this branch, which is why it
				// checks items.size() == 1 to show the submit/reset section itself.
				if(position == 0){

					int topPadding =Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
						// Dark mode drops the header offset, and the line below then sets all of
						// the row's padding to zero.
						headerHeight = 0;
					}
					if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
						view.setPadding(0, 0, 0, 0);
					}
					else{
						view.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), headerHeight+topPadding, Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), 0);
					}

					// Submit/reset is only shown while the top bar height read in init is
					// positive.
					if(items.size() == 1 && topBarHeight > 0 ){
						bottomSection.setVisibility(View.VISIBLE);
					}

				} else if(position == items.size() - 1) {
					// The last row gets 60 dp of bottom padding and, with a positive top bar
					// height, the submit/reset section.
					int bottomPadding =Utils.scaleForDensity(FormBuilderPagesActivity.this, 60);
					view.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), 0, Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), bottomPadding);

					if ( topBarHeight > 0 ) {
						bottomSection.setVisibility(View.VISIBLE);
					}
				}

				title.setTypeface(boldFont);
				label.setTypeface(lightFont);

				// A header that is an empty string leaves the title as inflated.
				answer = SessionState.getInstance().getData().getControl_list().get(position).getHeader();
				if(!answer.equals("")) {
					answer = Utils.getJsonStringFromUTF8(answer);
					// Required controls other than sections get a red asterisk. For example,
					// "Name" becomes "Name*", and the span from 4 to 5 colors only the asterisk.
					if(SessionState.getInstance().getData().getControl_list().get(position).isRequired() && !(type.equalsIgnoreCase("section"))) {
						SpannableString ch=new SpannableString(answer+"*");
						ch.setSpan(new ForegroundColorSpan(Color.RED), answer.length(), answer.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						title.setText(ch);
					} else {
						title.setText(answer);
					}

				}
				// Help text is shown in grey only when it is non-empty.
				answer = SessionState.getInstance().getData().getControl_list().get(position).getHelp_text();
				if(!answer.equals("")) {
					label.setText(Utils.getJsonStringFromUTF8(answer));
					label.setTextColor(Color.parseColor("#787878"));
					label.setVisibility( View.VISIBLE );
				}


				// One RadioButton per option inside radioGroup, with a 1 dp divider before every
				// option but the first. Each choice clears the map and stores a single entry keyed
				// by the option's index.
				if(type.equalsIgnoreCase("radio")) {

					// linearLayout is hidden. Radio rows draw only in radioGroup.
					linearLayout.setVisibility(View.GONE);

					// The option count is captured so the listeners can recognise the last option,
					// which is the one tied to the include-other text box.
					final int radioOptions = SessionState.getInstance().getData().getControl_list().get(position).getOption_list().size();
					for(int i=0; i<radioOptions; i++) {
						if(i>0) {
							View line = new View(FormBuilderPagesActivity.this);
							ViewGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
							line.setLayoutParams(lp);
							line.setBackgroundColor(Color.parseColor("#DEDEDE"));
							radioGroup.addView(line);
						}

						// The loop position is captured for the listener's last-option test.
						final int  radioIndex = i;
						final OptionsVO optionVo = (OptionsVO) SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(i);
						RadioButton button = new RadioButton(FormBuilderPagesActivity.this);
						String optionValue = Utils.getJsonStringFromUTF8(optionVo.get_O());
						button.setTypeface(lightItalicFont);
						button.setTextColor(Color.BLACK);
						button.setTextSize(18);
						button.setText(optionValue);
						RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.setMargins(Utils.scaleForDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);
						button.setLayoutParams(lp );
						// The button drawable is set from radio_button_selector_quiz.
						button.setButtonDrawable(R.drawable.radio_button_selector_quiz);

						// This watcher is attached once per option, all to the same box. They run
						// in the order added, so after an edit the map holds only the last
						// option's index mapped to the typed text.
						includeOtherRadioButtonTextBox.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {

							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								// The map is replaced, not added to, so a radio keeps one answer.
								SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().clear();
								SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), s.toString());
								// The negative offset puts the row's top (groupHeight − 50 dp)
								// above the list top, which keeps the lower part with the text box
								// on screen. For example, a 400 px group at a factor of 3 gives
								// −250.
								listView.setSelectionFromTop(position, -((int)(radioGroup.getHeight()-Utils.scaleForDensity( FormBuilderPagesActivity.this, 50))));
							}
						});
						// Gaining focus scrolls by the same offset as typing, so the box stays
						// visible.
						includeOtherRadioButtonTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View arg0, boolean arg1) {
								if(arg1){
									listView.setSelectionFromTop(position, -((int)(radioGroup.getHeight()-Utils.scaleForDensity( FormBuilderPagesActivity.this, 50))));
								}
							}
						});

						// Checking a button replaces the answer. Unchecking one only hides the
						// other box when it is the include-other option.
						button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
								// arg1 is the new checked state. RadioGroup unchecks the previous
								// button, so a switch fires false for the old button and true for
								// the new one.
								if(arg1){
									SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().clear();
									// Only the last option of a control with include_other uses
									// the text box. Its answer is the box's current text, not the
									// label.
									if(radioIndex == radioOptions-1){

										if(SessionState.getInstance().getData().getControl_list().get(position).isInclude_other()){
											includeOtherRadioButtonTextBox.setVisibility(View.VISIBLE);
											SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), includeOtherRadioButtonTextBox.getText().toString());
										}else{
											SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), arg0.getText().toString());
										}
									}else{
										SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), arg0.getText().toString());
									}
								}else{
									// Unchecking the last include-other option only hides the box.
									// Its text stays in the box.
									if(radioIndex == radioOptions-1){
										if(SessionState.getInstance().getData().getControl_list().get(position).isInclude_other()){
											includeOtherRadioButtonTextBox.setVisibility(View.GONE);
										}
									}
								}
							}
						});
						// check(button.getId()) below works because RadioGroup gives a generated
						// id to a child added without one, so the check has to come after addView.
						radioGroup.addView(button);

						// The typed other text is looked up by the loop position i, not by
						// optionVo.getIndex(). It is restored when the last option's index equals
						// its position.
						if(i == radioOptions - 1) {
							if(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(i)) {
								if(SessionState.getInstance().getData().getControl_list().get(position).isInclude_other()){
									includeOtherRadioButtonTextBox.setText(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().get(i));
								}
							}
						}

						// A preset from Selected_Index_To_Show checks its option once. The list is
						// cleared straight after, so later rebinds are restored from the answer
						// map.
						if(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0 && SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) {
							if(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(0)==optionVo.getIndex()) {
								// Checking fires the listener above, which writes the answer for
								// this option into the map.
								radioGroup.check(button.getId());
								SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().clear();
							}
						}
						// Restores the stored answer. Checking again fires the listener, which
						// clears the map and puts the same option back: the label, or the box text
						// for include-other.
						if(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex())) {
							radioGroup.check(button.getId());
						}
					}

				}

				else if(type.equalsIgnoreCase("checkbox")) {

					// Checkbox rows draw in linearLayout, and the map may hold one entry per
					// ticked box, each keyed by the option's index.
					radioGroup.setVisibility(View.GONE);
					SessionState.getInstance().getData().getControl_list().get(position).getOption_list().clone();
					// The option count is kept so that the last option, the include-other one, can
					// be recognised.
					final int  radioOptions = SessionState.getInstance().getData().getControl_list().get(position).getOption_list().size();
					for(int i=0; i< radioOptions; i++) {
						if(i>0) {
							View line = new View(FormBuilderPagesActivity.this);
							ViewGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
							line.setLayoutParams(lp);
							if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
								line.setBackgroundColor(Color.parseColor("#494949"));
							}
							else{
								line.setBackgroundColor(Color.parseColor("#DEDEDE"));
							}

							linearLayout.addView(line);
						}
						final OptionsVO optionVo = (OptionsVO) SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(i);
						CheckBox checkBox = new CheckBox(FormBuilderPagesActivity.this);
						String optionValue = Utils.getJsonStringFromUTF8(optionVo.get_O());
						checkBox.setTextSize(18);
						checkBox.setTypeface(lightItalicFont);
						checkBox.setTextColor(Color.BLACK);
						checkBox.setText(optionValue);
						checkBox.setBackgroundColor(Color.WHITE);
						checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						checkBox.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 46), 0, 0, 0);
						checkBox.setButtonDrawable(R.drawable.checkbox_selector_quiz);
						// A preset option not yet answered is stored with its label text. Its
						// index is then removed from the show list so the preset is not applied
						// again.
						if(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().contains(optionVo.getIndex())) {

							if(!(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex()))) {
								SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), optionValue);
							}
							// Removes only the first matching index, then stops.
							for (int j = 0; j < SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().size(); j++) {
								if(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(j) == optionVo.getIndex()) {
									SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().remove(j);
									break;
								}
							}
						}
						// The checked state is set before the listener is attached, so restoring
						// it does not write back into the map.
						checkBox.setChecked(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex()) );

						linearLayout.addView(checkBox);
						final int indexForText = i;
						// Attached once per option to the shared box, but it only writes while the
						// box has focus, and only the last option's watcher passes the index test.
						// Each edit therefore makes one write.
						includeOtherCheckBoxTextBox.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {

							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {

								if(includeOtherCheckBoxTextBox.hasFocus()){

									// Only the last option of an include_other control takes the
									// typed text as its answer.
									if(indexForText == radioOptions-1){
										if(SessionState.getInstance().getData().getControl_list().get(position).isInclude_other()){
											SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().remove(optionVo.getIndex());
											SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), s.toString());
										}
									}

									// Keeps the lower part of the row, where the box sits, on
									// screen while typing. It uses the same offset formula as the
									// radio branch.
									listView.setSelectionFromTop(position, -((int)(linearLayout.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50))));

								}

							}
						});
						includeOtherCheckBoxTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View arg0, boolean arg1) {
								if(arg1){
									listView.setSelectionFromTop(position, -((int)(linearLayout.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50))));
								}
							}
						});
						// Captures the loop position for the last-option test in the listener.
						final int indexForBox = i;
						// Ticking stores the option. For the include-other option it stores the
						// box text, replacing any old entry, and shows the box. Unticking removes
						// the entry and hides that box.
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
								// Ticking the include-other option also sets the box text below.
								// The watchers ignore that because the box has no focus.
								if(arg1){
									// The last option only uses the box when the control allows
									// include_other.
									if(indexForBox == radioOptions-1){
										if(SessionState.getInstance().getData().getControl_list().get(position).isInclude_other()){
											if(!(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex()))) {
												SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), includeOtherCheckBoxTextBox.getText().toString());
											}else{
												SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().remove(optionVo.getIndex());
												SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), includeOtherCheckBoxTextBox.getText().toString());
											}
											includeOtherCheckBoxTextBox.setVisibility(View.VISIBLE);
											includeOtherCheckBoxTextBox.setText(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().get(optionVo.getIndex()));
										}
									}
									// A label answer is only stored when no entry exists, so the
									// other-text stored just above is not overwritten.
									if(!(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex()))) {
										SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(optionVo.getIndex(), arg0.getText().toString());
									}

								}else if(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(optionVo.getIndex())) {
									// Unticking removes the entry only when one exists. The box is
									// hidden only for the include-other option.
									SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().remove(optionVo.getIndex());

									if(indexForBox == radioOptions-1){
										if(SessionState.getInstance().getData().getControl_list().get(position).isInclude_other()){
											includeOtherCheckBoxTextBox.setVisibility(View.GONE);
										}
									}
								}
							}
						});

						// As in the radio branch, the other text is restored by loop position i,
						// and the box is shown.
						if(i == radioOptions - 1) {
							if(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(i)) {
								if(SessionState.getInstance().getData().getControl_list().get(position).isInclude_other()){
									includeOtherCheckBoxTextBox.setText(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().get(i));
									includeOtherCheckBoxTextBox.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}

				else if(type.equalsIgnoreCase("dropdown")) {

					linearLayout.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					// The spinner lists the option strings as stored, and a choice keeps a single
					// map entry keyed by the option's index.
					final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
					spinner.setVisibility(View.VISIBLE);

					// The list of option strings is rebuilt from the option list on every bind.
					String[] items = new String[SessionState.getInstance().getData().getControl_list().get(position).getOption_list().size()];
					for(int i=0; i<SessionState.getInstance().getData().getControl_list().get(position).getOption_list().size(); i++) {
						items[i] = SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(i).get_O();
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(FormBuilderPagesActivity.this, android.R.layout.simple_spinner_dropdown_item, items);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);

					// Android also reports the spinner's starting selection through this listener,
					// so an unanswered dropdown gets its first option stored once the row is laid
					// out.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							try {
								// arg2 is the spinner position, used as the position in the option
								// list.
								OptionsVO vo = (OptionsVO)(SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(arg2));
								// The map is replaced only when the chosen option's index is not
								// already stored, so re-reporting the current choice changes
								// nothing.
								if(!(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().containsKey(vo.getIndex()))) {
									SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().clear();
									SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(vo.getIndex(), vo.get_O());
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});


					// The stored key is used directly as the spinner position. For example, a map
					// {2:"C"} selects position 2.
					if(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().size() == 1) {
						try {
							int index = 0;
							// The map has exactly one entry here, so the loop leaves index set to
							// its single key.
							for(Integer ans : SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().keySet()) {
								index = ans;
							}
							spinner.setSelection(index);
						} catch (Exception e) {
							Utils.logException(e, "getView", logTag);
						}
					}
					else if(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0) {
						// A non-negative preset selects that position once, and the show list is
						// then cleared so later rebinds use the stored answer.
						if(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0 ) {
							spinner.setSelection(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(0));
							SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().clear();
						}
					}
				}

				else if (type.equalsIgnoreCase("attachment")) {

					// Attachment rows only show an upload button and store nothing in the answer
					// map.
					linearLayout.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					uploadAttachment = (Button) view.findViewById(R.id.upload);
					uploadAttachment.setVisibility(View.VISIBLE);
					// Starts the system picker for images, with the request code passed as it is.
					uploadAttachment.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							FormBuilderPagesActivity.this.startActivityForResult(intent, 1999);
						}
					});
				}

				else if (type.equalsIgnoreCase("textbox") || type.equalsIgnoreCase("textarea")) {

					// A new EditText is added on every bind. The typed text lives in subAns, not
					// in the view.
					radioGroup.setVisibility(View.GONE);
					EditText ed1 = new EditText(FormBuilderPagesActivity.this);
					ed1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					// An empty placeholder, or the literal "null", uses the default prompt
					// resource. Any other placeholder is shown in small italics.
					if ((SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder().equals("")) || (SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null"))) {
						String string = FormBuilderPagesActivity.this.getResources().getString(R.string.type_your_response);
						String hintString = "<small> "+ string + "</small>";
						ed1.setHint(Html.fromHtml(hintString));

					} else {

						String hintString = "<small>"+"<i>"+SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder()+"</i>"+"</small>";
						ed1.setHint(Html.fromHtml(hintString));
					}
					ed1.setHintTextColor(FormBuilderPagesActivity.this.getResources().getColor(R.color.light_gray_vertical));

					// The saved text is set before the watcher is attached, so restoring it does
					// not write back.
					ed1.setText(SessionState.getInstance().getData().getControl_list().get(position).getSubAns());
					if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
						ed1.setBackgroundColor(Color.parseColor("#252626"));
					}
					else{
						ed1.setBackgroundColor(Color.WHITE);
					}
					// A textarea is multi-line with at least 3 lines, and a textbox stays
					// single-line.
					if (type.equalsIgnoreCase("textarea")) {
						ed1.setSingleLine(false);
						ed1.setMinLines(3);
						ed1.setGravity(10);
					} else {
						ed1.setSingleLine(true);
					}
					// The 5 dp value is replaced at once, so the padding applied on all sides is
					// 10 dp.
					int paddingVal = Utils.scaleForDensity(FormBuilderPagesActivity.this, 5);
					paddingVal= Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					ed1.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
					ed1.setTypeface(lightItalicFont);
					// Each edit stores the whole current text as the control's subAns, which
					// validation and the response read.
					ed1.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count)
						{}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after)
						{}

						@Override
						public void afterTextChanged(Editable s)
						{
							SessionState.getInstance().getData().getControl_list().get(position).setSubAns(s.toString());
						}
					});
					ed1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View arg0, boolean arg1) {
							if(arg1){
								// Focus scrolls the row to 60 dp below the list top, the same
								// offset highlightItem uses.
								listView.setSelectionFromTop(position, Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));
							}
						}
					});
					linearLayout.addView(ed1);

				}

				else if (type.equalsIgnoreCase("slider")) {

					// The seek bar's progress is the index of an option in the option list. The
					// first and last option texts label its two ends.
					final SeekBar seekBar = (SeekBar)view.findViewById( R.id.seekbar );
					final TextView rateText = (TextView)view.findViewById(R.id.txtStart);
					final TextView endRateText = (TextView)view.findViewById(R.id.txtEnd);
					final TextView progress = (TextView) view.findViewById(R.id.txtProgress);
					final CheckBox checkNotApplicable = (CheckBox) view.findViewById(R.id.chkboxNotApplicable);
					rateText.setTypeface(lightItalicFont);
					endRateText.setTypeface(lightItalicFont);
					progress.setTypeface(lightItalicFont);
					checkNotApplicable.setTypeface(lightItalicFont);

					// Checking not-applicable sets the flag and moves the bar to 0. That fires
					// setSliderValue, which leaves the map empty while the flag is set. Unchecking
					// only clears the flag and shows the value text again.
					checkNotApplicable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
							if(arg1) {
								SessionState.getInstance().getData().getControl_list().get(position).setNotApplicable(true);
								// Must follow setNotApplicable(true). If the bar was elsewhere,
								// setSliderValue then sees the flag and stores nothing at 0.
								seekBar.setProgress(0);
								progress.setVisibility(View.INVISIBLE);
							} else {
								SessionState.getInstance().getData().getControl_list().get(position).setNotApplicable(false);
								progress.setVisibility(View.VISIBLE);
							}
						}
					});

					// With no options, the bar keeps its inflated max and labels.
					if(SessionState.getInstance().getData().getControl_list().get(position).getOption_list().size()>0) {
						rateText.setText(SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(0).get_O());
						endRateText.setText(SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(SessionState.getInstance().getData().getControl_list().get(position).getOption_list().size()-1).get_O());


						// The maximum is the last option index. For example, 5 options give
						// progress 0 to 4.
						seekBar.setMax(SessionState.getInstance().getData().getControl_list().get(position).getOption_list().size()-1);
					}

					linearLayout.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					seekbarSection.setVisibility(View.VISIBLE);

					// The listener is attached before the restore steps below, so restoring
					// progress writes through setSliderValue.
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress1, boolean fromUser) {
							// The slider logic lives in setSliderValue so the 0 case below can
							// call it directly.
							setSliderValue( position, progress1, seekBar, progress, rateText, checkNotApplicable);
						}
					});

					// A preset stores its option text in the map, marks the slider applicable and
					// is then cleared, so it is applied only once.
					if(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0 ) {
						try {
							if (SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0 ) {
								String sliderAnswerStr = SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(0)).get_O();
								SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().clear();
								SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().get(0), sliderAnswerStr);
								progress.setText(sliderAnswerStr);
								// Unchecking here fires the box's listener, which also clears the
								// not-applicable flag.
								checkNotApplicable.setChecked(false);
								SessionState.getInstance().getData().getControl_list().get(position).setNotApplicable(false);
								SessionState.getInstance().getData().getControl_list().get(position).getSelected_Index_To_Show().clear();
							}
						} catch(Exception e) {
							Utils.logException(e, "getView", logTag);
						}
					}



					// Restores progress from the first stored key, which is the option index.
					if(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().size() > 0) {
						try {
							// Moving the bar fires setSliderValue with the same index, which
							// stores the same entry again.
							seekBar.setProgress(Integer.parseInt(SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().keySet().toArray()[0].toString()));
						} catch (NumberFormatException e) {
						}
					}

					// The box is checked only when the control is flagged not applicable and holds
					// no answer, as after clearAnswers.
					boolean isChecked = false;
					if(SessionState.getInstance().getData().getControl_list().get(position).isNotApplicable() && SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().size() == 0) {
						isChecked = true;
					} else {
						isChecked = false;
					}

					// Checking fires the box's listener, which sets the flag and moves progress to
					// 0.
					checkNotApplicable.setChecked(isChecked);

					// setProgress does not notify the listener when the value is unchanged, so a
					// bar at 0 is applied by hand. With the flag clear, option 0 is stored as the
					// answer.
					if(seekBar.getProgress() == 0 ){
						setSliderValue( position, 0, seekBar, progress, rateText, checkNotApplicable);
					}

				} else if(type.equalsIgnoreCase("section")) {

					// Section rows show no input. The vertical decorations are hidden and the help
					// text is drawn boxed and padded.
					ImageView topVertical = (ImageView) view.findViewById(R.id.topVertical);
					ImageView middleVertical = (ImageView) view.findViewById(R.id.middleVertical);
					ImageView middleVerticalBack = (ImageView) view.findViewById(R.id.middleVerticalBack);
					ImageView bottomVertical = (ImageView) view.findViewById(R.id.bottomVertical);
					topVertical.setVisibility(View.GONE);
					middleVertical.setVisibility(View.GONE);
					middleVerticalBack.setVisibility(View.GONE);
					bottomVertical.setVisibility(View.GONE);
					// The help text uses the boxed section background as its own background.
					label.setBackgroundResource(R.drawable.listborder_form_section);
					int pad = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					label.setPadding(pad, pad, pad, pad);

				} else if (type.equalsIgnoreCase("grid")) {

					// Each grid row is inflated with its own RadioGroup holding every option.
					// Picking one writes the option text into that row's GridRowVO.
					linearLayout.setVisibility(View.VISIBLE);
					radioGroup.setVisibility(View.GONE);

					// The control's own row list, so answers written through rowPos go straight
					// into session data.
					ArrayList<GridRowVO> gridRowVo = SessionState.getInstance().getData().getControl_list().get(position).getRow();
					for (int j = 0; j < gridRowVo.size(); j++) {
						if(j>0) {
							View line = new View(FormBuilderPagesActivity.this);
							ViewGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
							line.setLayoutParams(lp);
							if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
								line.setBackgroundColor(Color.parseColor("#494949"));
							}
							else{
								line.setBackgroundColor(Color.parseColor("#DEDEDE"));
							}
							linearLayout.addView(line);
						}
						// Each row view comes from form_builder_gridlayout, inflated without a
						// parent.
						final View gridView = inflater.inflate(R.layout.form_builder_gridlayout, null);

						TextView question = (TextView)gridView.findViewById(R.id.gridQuestion);
						RadioGroup gridColumnRadioGroup = (RadioGroup)gridView.findViewById(R.id.gridColumnRadiogroup);

						final GridRowVO vo = gridRowVo.get(j);
						final int rowPos = j;
						question.setText(vo.getValue());
						question.setTypeface(boldFont);

						// Every grid row shows the same column options.
						ArrayList<OptionsVO> optionsList = SessionState.getInstance().getData().getControl_list().get(position).getOption_list();
						for (int i = 0; i < optionsList.size(); i++) {
							if(i>0) {
								View line = new View(FormBuilderPagesActivity.this);
								ViewGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1));
								line.setLayoutParams(lp);
								line.setBackgroundColor(Color.parseColor("#DEDEDE"));
								gridColumnRadioGroup.addView(line);
							}
							final OptionsVO optionsVO = optionsList.get(i);

							RadioButton button = new RadioButton(FormBuilderPagesActivity.this);
							button.setTypeface(lightItalicFont);
							button.setTextColor(Color.BLACK);
							button.setTextSize(16);
							button.setText(Utils.getJsonStringFromUTF8(optionsVO.get_O()));
							RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.setMargins(Utils.scaleForDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);
							button.setLayoutParams(lp );
							button.setButtonDrawable(R.drawable.radio_button_selector_quiz);

							button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
									if (arg1) {
										// The decoded button text is stored, which is what the
										// restore test below compares with.
										SessionState.getInstance().getData().getControl_list().get(position).getRow().get(rowPos).setAnswer(arg0.getText().toString());
									}
								}
							});
							// Must come before check(), since RadioGroup gives the button its id
							// while it is added.
							gridColumnRadioGroup.addView(button);

							// String.matches treats the option text as a regular expression that
							// must match the whole stored answer. Plain option texts match only
							// themselves.
							if(vo.getAnswer().matches(Utils.getJsonStringFromUTF8(optionsVO.get_O()))) {
								gridColumnRadioGroup.check(button.getId());
							}
						}
						linearLayout.addView(gridView);
					}
				} else if (type.equalsIgnoreCase("date")) {
					// Date rows show a tappable TextView. Its text is stored as subAns through
					// setDateText.
					radioGroup.setVisibility(View.GONE);
					final TextView txtDate = new TextView(FormBuilderPagesActivity.this);
					txtDate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					// An empty stored answer shows today's date as the initial text. Through
					// setDateText, that text is also stored as the answer for this control.
					if ((SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder().equals("")) || (SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null"))) {
						String hintString = "<small>"+"<i>Select date..."+"</i>"+"</small>";
						txtDate.setHint(Html.fromHtml(hintString));
					} else {
						String hintString = "<small>"+"<i>"+SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder()+"</i>"+"</small>";
						txtDate.setHint(Html.fromHtml(hintString));
					}
					txtDate.setHintTextColor(FormBuilderPagesActivity.this.getResources().getColor(R.color.light_gray_vertical));
					txtDate.setSingleLine(true);
					if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
						txtDate.setBackgroundColor(Color.parseColor("#252626"));
					}
					else{
						txtDate.setBackgroundColor(Color.WHITE);
					}
					int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					txtDate.setPadding(padding, padding, padding, padding);
					// A fresh Calendar set to now is made per bind. The click listener and picker
					// share it, and the picker changes it in place.
					final Calendar calendar = Calendar.getInstance();
					// A saved answer is shown as it is. Otherwise today's date is written and
					// stored as this control's answer.
					if (!(SessionState.getInstance().getData().getControl_list().get(position).getSubAns().equals(""))) {
						txtDate.setText(SessionState.getInstance().getData().getControl_list().get(position).getSubAns());
					} else {
						// pickerItemIndex is swapped for the call, so setDateText writes into this
						// row's control. It is then restored, so a picker that is already open
						// still targets its own row.
						int previousIndex = pickerItemIndex;
						pickerItemIndex = position;
						setDateText(txtDate, calendar);
						pickerItemIndex = previousIndex;
					}
					// A tap records this row as the picker target and opens the date dialog.
					txtDate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPicker(txtDate, calendar, position, DATE_DIALOG_ID);
						}
					});
					linearLayout.addView(txtDate);
				} else if (type.equalsIgnoreCase("time")) {
					radioGroup.setVisibility(View.GONE);
					final TextView txtTime = new TextView(FormBuilderPagesActivity.this);
					txtTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					if ((SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder().equals("")) || (SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null"))) {
						String hintString = "<small>"+"<i>Select time..."+"</i>"+"</small>";
						txtTime.setHint(Html.fromHtml(hintString));
					} else {
						String hintString = "<small>"+"<i>"+SessionState.getInstance().getData().getControl_list().get(position).getPlace_holder()+"</i>"+"</small>";
						txtTime.setHint(Html.fromHtml(hintString));
					}
					txtTime.setHintTextColor(FormBuilderPagesActivity.this.getResources().getColor(R.color.light_gray_vertical));
					txtTime.setSingleLine(true);
					if(Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
						txtTime.setBackgroundColor(Color.parseColor("#252626"));
					}
					else{
						txtTime.setBackgroundColor(Color.WHITE);
					}
					int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
					txtTime.setPadding(padding, padding, padding, padding);
					// As in the date branch, the Calendar is per bind and the dialog changes it.
					final Calendar calendar = Calendar.getInstance();
					if (!(SessionState.getInstance().getData().getControl_list().get(position).getSubAns().equals(""))) {
						txtTime.setText(SessionState.getInstance().getData().getControl_list().get(position).getSubAns());
					} else {
						// Same temporary swap as for dates, so setTimeText stores the current time
						// for this row only.
						int previousIndex = pickerItemIndex;
						pickerItemIndex = position;
						setTimeText(txtTime, calendar);
						pickerItemIndex = previousIndex;
					}
					txtTime.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPicker(txtTime, calendar, position, TIME_DIALOG_ID);
						}
					});
					linearLayout.addView(txtTime);
				} else {

					// Rows of an unknown type are hidden but still take a list position, so the
					// indexes used elsewhere still match.
					view.setVisibility(View.GONE);
				}

				// The per-row submit button runs the same validate-then-confirm flow as the submit
				// section in onClick.
				submitButton.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View arg0) {
						boolean isAllDataFilled = validateForm();

						if(isAllDataFilled) {
							String alert = FormBuilderPagesActivity.this.getResources().getString(R.string.submit_form_confirmation);
							showConfirmDialog(alert, DIALOG_SUBMIT);
						} else {
							NotificationHandler.routeNotification(FormBuilderPagesActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
						}

					}
				});

				// Reset asks for confirmation, and clearAnswers runs only from the dialog's
				// primary button.
				resetButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String alert = FormBuilderPagesActivity.this.getResources().getString(R.string.reset_form_confirmation);
						showConfirmDialog(alert, DIALOG_RESET);

					}
				});
				// The highlight tint and the section border are applied only in light mode.
				if(!Utils.isDarkModeEnabled(FormBuilderPagesActivity.this)){
					if(highlightedPosition == position){
						topSection.setBackgroundColor(Color.parseColor("#fadede"));
					}
					else{
						topSection.setBackgroundResource(R.drawable.listborder_form_section);
					}
				}
			} catch (Exception e) {
				// Any failure while building returns the partly built row rather than dropping it.
				return view;
			}

			return view;
		}

	}

	/**
	 * Sets pickerTarget, pickerCalendar and pickerItemIndex before showDialog, because
	 * onCreateDialog and both picker listeners read these fields.
	 */
	public void showPicker(TextView txtDate,
							Calendar calendar, int position, int dialogId) {
		pickerTarget = txtDate;
		pickerCalendar = calendar;
		pickerItemIndex = position;
		// dialogId is DATE_DIALOG_ID or TIME_DIALOG_ID, one of the two ids onCreateDialog handles.
		showDialog(dialogId);
	}

	/**
	 * Stores the option at index progress1 as the slider's only answer and shows its text. For
	 * example, with options [Low, Mid, High], not applicable set and progress 2, the box is
	 * unchecked, the map becomes {2:"High"} and "High" is shown.
	 */
	public void setSliderValue(int position, int progress1, SeekBar seekBar, TextView progress, TextView rateText, CheckBox checkNotApplicable) {

		try {
			// Cleared first, so the map never holds more than one entry. At progress 0 with the
			// flag set it stays empty.
			SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().clear();
			// An applicable slider always stores the option at the current progress, including
			// index 0.
			if(!(SessionState.getInstance().getData().getControl_list().get(position).isNotApplicable())) {
				SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(progress1, SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(progress1).get_O() );
			} else {
				// Moving a not-applicable slider above 0 unchecks the box, whose listener clears
				// the flag, and then stores the answer.
				if(progress1 > 0 ){
					checkNotApplicable.setChecked(false);
					SessionState.getInstance().getData().getControl_list().get(position).getAnswerMap().put(progress1, SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(progress1).get_O() );
				}
			}
			// The shown text follows the bar even when no answer is stored. An out-of-range index
			// is logged after the map has already been cleared.
			progress.setText(SessionState.getInstance().getData().getControl_list().get(position).getOption_list().get(progress1).get_O());

		} catch (Exception e) {
			Utils.logException(e, "setSliderValue", logTag);
		}
	}


	/**
	 * Both sections route to onClick and get the pressed-state background.
	 */
	public void bindClickListeners(){

		backSection.setOnClickListener(this);
		submitSection.setOnClickListener(this);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		submitSection.setBackgroundResource(R.drawable.button_pressed);
	}

	/**
	 * Builds a new dialog on each call, sized to the display width and top bar height. A submit
	 * with an up-next cid uses the variant whose start button submits and opens that content. All
	 * other cases use a yes/no dialog.
	 */
	private void showConfirmDialog( String msg , final int id ) {

		try{
			// The dialog is built with the platform Theme_Dialog style.
			this.confirmationDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
			int w  = 0;
			int h = 0;
			w = this.getWindowManager().getDefaultDisplay().getWidth();
			// The top bar height is passed to the dialog as its h argument.
			h = topBarSection.getLayoutParams().height;

			// A null up-next cid throws below, and the catch logs it without showing a dialog.
			String nextCid = SessionState.getInstance().getData().getUpNextCid();
			// The empty string and the literal "null" both count as having no next content.
			if(id==DIALOG_SUBMIT && !nextCid.equalsIgnoreCase("null") && !nextCid.equals("")){
				confirmationDialog.displayDialogWithOptions(this.getResources().getString(R.string.submit), this.getResources().getString(R.string.cancel), msg, this.getResources().getString(R.string.confirmation), false, w, h, true);
			}else{
				confirmationDialog.displayDialog(this.getResources().getString(R.string.yes), this.getResources().getString(R.string.no), msg, this.getResources().getString(R.string.confirmation), false, w, h);
			}

			// The primary button branches on the id this dialog was shown for, and dismisses the
			// dialog in every case.
			confirmationDialog.getPrimaryButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if( id == DIALOG_EXIT ) {
						closeScreen();
					} else if ( id == DIALOG_SUBMIT ) {
						// The overlay blocks touches until onPostExecute hides it.
						overlaySubmittingLayout.setVisibility(View.VISIBLE);
						submitAndOpenNext = false;
						// Any earlier submission still held is cancelled, so only the newest
						// task's result is tracked.
						if(httpTask != null)
							httpTask.cancel(true);
						httpTask = new FormSubmitTask(FormBuilderPagesActivity.this);
						// THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting
						// behind other AsyncTasks in the default serial queue.
						httpTask.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR );

					}
					else if ( id == DIALOG_RESET ){
						// A confirmed reset clears every answer and persists a watched time of 0.
						clearAnswers();
					}
					confirmationDialog.dismiss();
				}
			});

			confirmationDialog.getSecondaryButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmationDialog.dismiss();
				}
			});

			confirmationDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmationDialog.dismiss();
				}
			});
			// Same submission start as the primary button, but it sets submitAndOpenNext so
			// onPostExecute opens the up-next content.
			confirmationDialog.getStartButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					overlaySubmittingLayout.setVisibility(View.VISIBLE);
					// Set before the task is built, because onPostExecute reads it.
					submitAndOpenNext = true;
					if(httpTask != null)
						httpTask.cancel(true);
					httpTask = new FormSubmitTask(FormBuilderPagesActivity.this);
					httpTask.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR );
					confirmationDialog.dismiss();

				}
			});
		}catch(Exception e){
			Utils.logException(e, "showMessageForConfirmation", logTag );
		}
	}
	/**
	 * Writes the date as month-day-year followed by a space, for example month field 2 shown as 3.
	 * It then stores that exact text as the answer of control pickerItemIndex. Failures are
	 * swallowed.
	 */
	void setDateText(TextView dateText, Calendar calendar){
		try {
			dateText.setText(new StringBuilder()
			// Month is 0 based, just add 1
			.append(calendar.get(Calendar.MONTH) + 1).append("-")
					.append(calendar.get(Calendar.DATE)).append("-")
					.append(calendar.get(Calendar.YEAR)).append(" "));
			// The stored answer is the view's text, trailing space included.
			SessionState.getInstance().getData().getControl_list().get(this.pickerItemIndex).setSubAns(dateText.getText().toString());
		} catch (Exception e) {

		}

	}
	/**
	 * Uses Calendar.HOUR_OF_DAY, the 24-hour field 0-23, with unpadded minutes. For example, 14:05
	 * shows as "14:5" followed by two spaces.
	 */
	void setTimeText(TextView timeText, Calendar time){
		try {
			timeText.setText(new StringBuilder()
					.append(time.get(Calendar.HOUR_OF_DAY)).append(":")
					.append(time.get(Calendar.MINUTE)).append(" ")
					.append(" "));
			// Stores the rendered text, with its two trailing spaces, as the answer of control
			// pickerItemIndex. It relies on the caller having set that index.
			SessionState.getInstance().getData().getControl_list().get(this.pickerItemIndex).setSubAns(timeText.getText().toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Submits the form response to the server.
	 */
	class FormSubmitTask extends AsyncTask<Void, Void, String> {
		/**
		 * The context is this activity. It is used for the ApiClient, the data-allowed check and
		 * the notifications.
		 */
		private Context context;
		ApiClient httpClient;
		String result;
		/**
		 * Stays empty until doInBackground builds the request. The offline branch queues only when
		 * it is non-empty.
		 */
		String requestBody = "";
		/**
		 * Kept so an offline submission can be appended to a request already queued for the same
		 * cid.
		 */
		JSONObject responseObject;
		public FormSubmitTask(Context context) {
			this.context = context;
			httpClient = new ApiClient(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Builds {"type":"formSubmit","data":{uid, channelid, cid,
		 * form_response_bunch:[response]}} and posts it. It returns "offline" without sending when
		 * Utils.isSeamlessDataAllowed says no. After an exception it returns result, which may
		 * still be null.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String httpMethod;

			try {
				// The overlay blocks edits while this reads the answers from session data on the
				// background thread.
				JSONObject jsonRequest = new JSONObject();
				JSONObject jsonData = new JSONObject();
				jsonData.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(FormBuilderPagesActivity.this)));
				jsonData.put("channelid", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(FormBuilderPagesActivity.this), FormBuilderPagesActivity.this));
				jsonData.put("cid", SessionState.getInstance().getData().getCid());

				JSONArray jsonBunch = new JSONArray();

				// buildResponseJson supplies the single response object that is wrapped in the
				// bunch array below.
				responseObject = buildResponseJson();
				jsonBunch.put(responseObject);

				jsonData.put("form_response_bunch",jsonBunch);

				jsonRequest.put("data", jsonData);
				jsonRequest.put("type", "formSubmit");
				requestBody = jsonRequest.toString();
				Utils.logMessage("d", "Form Submit Json", requestBody);
				httpMethod = "ContentAccessed.aspx";
				// The numeric argument to sendRequest is passed as it is, and the reply string
				// becomes result.
				if(Utils.isSeamlessDataAllowed(this.context)) {
					result = httpClient.sendRequest(requestBody, httpMethod, 9088);
				} else {
					// requestBody is already set, so onPostExecute can queue this exact request.
					return "offline";
				}
			} catch (Exception e) {
			}
			// The server reply, or null if building or sending threw before assignment.
			return result;
		}

		/**
		 * Handles response from the server
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Hidden first, so the form is usable again whatever the outcome.
				overlaySubmittingLayout.setVisibility(View.GONE);
				// In submit-and-next mode the next content is opened before the result is looked
				// at, so it opens whether the submit succeeds, is queued or times out.
				if(submitAndOpenNext) {
					try {
						// The up-next cid becomes the session's current cid before the offline branch
						// below reads getCurrentCid(). A queued submission in submit-and-next mode is
						// therefore stored under the next content's cid, not this one.
						SessionState.getInstance().setCurrentCid(SessionState.getInstance().getData().getUpNextCid());
						SharedPreferences sharedPref = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
						Utils.saveOpenedContentPrefs(FormBuilderPagesActivity.this, sharedPref, SessionState.getInstance().getData().getUpNextCid(), "", -1, null);
						if (DbManager.getInstance().recordExists(SessionState.getInstance().getData().getUpNextCid(), "data", "_cid"))
						{
							Utils.openContent(null, SessionState.getInstance().getExtraData(), -1, FormBuilderPagesActivity.this, false);
						}
						else
						{
							Utils.logMessage("d", "opening content of ", "else statement");
							Utils.openContent(null, SessionState.getInstance().getExtraData(), -1, FormBuilderPagesActivity.this, true);
						}

						// This screen finishes only while it is still the top activity and the
						// next content's type is not "text".
						if(Utils.getTopActivityClassName(FormBuilderPagesActivity.this).equals(FormBuilderPagesActivity.this.getClass().getName()))
						{
							if (!SessionState.getInstance().getExtraData().getType().equalsIgnoreCase("text"))
							{
								FormBuilderPagesActivity.this.finish();
							}
						}
					} catch (Exception e) {
						Utils.logCrashToFile(9087,
								"Error in youMightBeInterestedSection click SurveyPagesNewActivity :" + e.toString(),
								SessionState.getInstance().getDeviceId(FormBuilderPagesActivity.this),
								FormBuilderPagesActivity.this, e);
					}
				}
				// A null result skips this branch and throws in the next test, which the outer
				// catch logs.
				if(result != null && !result.equals("offline") && !result.equals("timedout")) {
					JSONObject jsonObject = new JSONObject(result);
					// A reply with "success" clears the answers and shows the thank-you title and
					// text, falling back to default strings when they are empty or "null". The
					// screen then finishes.
					if(jsonObject.has("success")) {
						clearAnswers();
						// A title is used only when it is neither empty nor the literal "null",
						// and the text follows the same rule.
						String errorTitle = ((!SessionState.getInstance().getData().getThankYouContentVo().getTitle().equals("")) && !SessionState.getInstance().getData().getThankYouContentVo().getTitle().equals("null")) ? Utils.getJsonStringFromUTF8(SessionState.getInstance().getData().getThankYouContentVo().getTitle()) : FormBuilderPagesActivity.this.getResources().getString(R.string.systemmessage);
						String errorTtext = ((!SessionState.getInstance().getData().getThankYouContentVo().getText().equals("")) && !SessionState.getInstance().getData().getThankYouContentVo().getText().equals("null")) ? Utils.getJsonStringFromUTF8(SessionState.getInstance().getData().getThankYouContentVo().getText()) : FormBuilderPagesActivity.this.getResources().getString(R.string.thankyou_page_text);
						NotificationHandler.routeNotification(this.context, errorTitle, errorTtext, 11, 0, false, "");

						FormBuilderPagesActivity.this.finish();
					} else if (jsonObject.has("resp")) {
						NotificationHandler.routeNotification(this.context, getResources().getString(R.string.systemmessage),
								getResources().getString(R.string.submit_score_later), 11, 0, false, "");
						FormBuilderPagesActivity.this.finish();
					}
				} else if(result.equals("offline")) {
					// Queues the request under the session's current cid, then tells the user the
					// answers will be sent later and finishes.
					if(!requestBody.equalsIgnoreCase("")) {

						ArrayList<String> jsonData = DbManager.getInstance()
								.getPendingSubmissions(SessionState.getInstance().getCurrentCid(),
										"ContentAccessed.aspx");
						// Only one pending row is kept per cid and endpoint. The first
						// offline submit inserts the whole request. Later ones append their single
						// response object to that row's form_response_bunch, so one queued request
						// can carry several submissions.
						if (jsonData.size() == 0) {

							DbManager.getInstance()
									.insertPendingSubmission(SessionState.getInstance().getCurrentCid(),
											"ContentAccessed.aspx", requestBody);

						} else {

							JSONObject existingData;
							try {

								// The queued row is parsed again, and this submission's response
								// object is added to its form_response_bunch.
								existingData = new JSONObject(jsonData.get(0));
								if (existingData.has("data")) {
									JSONObject existingJsonData = existingData.optJSONObject("data");
									if (existingJsonData.has("form_response_bunch")) {
										JSONArray jsonArrayData = existingJsonData.optJSONArray("form_response_bunch");

										// When responseObject is null, the stored array is written
										// back unchanged.
										if (responseObject != null)
											jsonArrayData.put(responseObject);

										existingJsonData.put("form_response_bunch", jsonArrayData);

										DbManager.getInstance().updatePendingSubmissionData(
												SessionState.getInstance().getCurrentCid(),
												existingData.toString());
									}
								}
							} catch (Exception e) {
								Utils.logException(e, "onPostExecute", logTag);
							}
						}
					}
					NotificationHandler.routeNotification(this.context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.answers_will_be_submitted_next_time), 11, 0, false, "");
					FormBuilderPagesActivity.this.finish();
				} else if(result.equals("timedout")) {
					NotificationHandler.routeNotification(this.context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
				}
			} catch (Exception e) {
				Utils.logException(e, "onPostExecute", logTag);
			}
		}

	}

	/**
	 * Finishes this screen when the close-all broadcast arrives. Any other action is ignored.
	 */
	private class FinishAllReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
				Utils.logException(e, "onReceive", logTag);
			}
		}
	}

	/**
	 * Hides or shows the top bar from the finger's vertical movement over the list. It returns
	 * false so the list still handles scrolling.
	 */
	private class ScrollVisibilityListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		private boolean initialized;
		private GestureDetector gestureDetector;
		private Context context;
		private float currentY;
		/**
		 * -1 means no earlier move sample. It is reset on ACTION_UP, so a new drag never compares
		 * against the previous one.
		 */
		private float lastY = -1;
		/**
		 * Recomputed on every move from the estimated content height.
		 */
		private boolean isScrollable;

		public ScrollVisibilityListener(Context context) {
			this(context, null);
		}

		/**
		 * With no detector given, one is built over this listener.
		 */
		public ScrollVisibilityListener(Context context,
				GestureDetector gestureDetector) {
			if (gestureDetector == null)
				gestureDetector = new GestureDetector(context, this);
			this.context = context;
			this.gestureDetector = gestureDetector;
			this.initialized = true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * Logs and returns false, so it never claims the scroll.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Utils.logMessage("d", "on scroll", "gesture detector");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		/**
		 * Only ACTION_MOVE changes the bar, and ACTION_UP only resets lastY.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_UP: {
				lastY = -1;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				try {

					// Without an adapter nothing is measured, and only lastY is updated.
					Adapter adapter = listView.getAdapter();

					if(adapter != null) {
						listView.measure(
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						// Estimates content height as the measured height times the item count,
						// plus one divider per item. For example, 200 px and 10 items with 2 px
						// dividers give 2020.
						int totalHeight = listView.getMeasuredHeight() * adapter.getCount() + listView.getDividerHeight() * adapter.getCount();

						// If the estimate fits in the list's height, the bar is never toggled.
						if (totalHeight <= listView.getHeight()) {
							isScrollable = false;
						} else {
							isScrollable = true;
						}

						// Raw screen Y keeps the comparison steady while the list itself moves.
						currentY = event.getRawY();
						// hide the top bar while scrolling down, show it again while scrolling up
						if (lastY != -1 && isScrollable) {
							// The 3 px dead zone ignores jitter. For example, lastY 500 and
							// currentY 490 (500 > 493) hides the bar, and lastY 490 and currentY
							// 500 (493 < 500) shows it.
							if (lastY > currentY + 3) {
								if( topBarSection.getVisibility() != View.GONE) {
									topBarSection.setVisibility(View.GONE);
									topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_bottom_to_top));
								}
							} else if (lastY + 3 < currentY){

								// The visibility checks mean each direction change starts its
								// slide animation only once.
								if( topBarSection.getVisibility() != View.VISIBLE) {
									topBarSection.setVisibility(View.VISIBLE);
									topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_top_to_bottom));
								}
							}
						}
					}
					// Updated whether or not the bar changed, so the next move compares against
					// this sample.
					lastY = currentY;

				} catch (Exception e) {
					// A failed measure still advances lastY, so the next sample has a fresh base.
					lastY = currentY;

				}

				break;
			}

			default: {
				break;
			}
			}
			// Never consumes the event, so the ListView still receives every touch.
			return false;
		}
	}
}
