/*
 * Renders one slide from the session's slide list, chosen by the position argument: a title, a
 * plain or HTML description, and an optional 16:9 header image that opens a zoom screen. The top
 * bar and bottom button bar belong to the hosting activity, and this fragment shows or hides them
 * on taps, drags and scrolls. SlideTouchListener tracks drag direction on the scroll view and
 * passes events to a GestureDetector for taps. A ScrollChangeListener brings a hidden bar back at
 * the ends of the content. onCreate must run first, because it builds the ImageLoader and
 * typefaces that onCreateView uses.
 */
package app.slideshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ImageZoomActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.vo.SlidesVO;
import com.drona5.R;

import java.io.File;
import java.util.ArrayList;

import app.core.SessionState;
import app.images.ImageLoader;
import app.listeners.ScrollChangeListener;

public/**
 * This is the fragment which renders the content of a slide
 */
class SlideFragment extends Fragment {
	/**
	 * Filled by onCreate with five SlidesVO objects whose title and text end in the loop index;
	 * onCreateView takes its slide from SessionState instead.
	 */
	public ArrayList slides = new ArrayList();
	public SlidesVO slide;
	public TextView title;
	public ImageLoader imageLoader;
	public ImageThumbLayout image;
	public MyCustomListView scrollView;
	public RelativeLayout topBarSection,topBar;
	public ImageView descriptionEndPoint;
	public LinearLayout bottomBarButtonContainer;
	public TapAwareRelativeLayout tapAwareLayout;
	public Typeface lightTypeface, semiBoldTypeface, regularTypeface;
	/**
	 * Read from the isDarkModeEnabled argument and used only to pick the stylesheet wrapped around
	 * HTML descriptions.
	 */
	public boolean darkMode = false;

	public void scrollToTop() {
		// title is set only once onCreateView has looked up the views, so the scroll is skipped
		// when the view was never built.
		if (title != null) {
			scrollView.scrollTo(0, 0);
		}

	}

	public class SlideTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		public GestureDetector detector;
		/**
		 * -1 means no move has been seen in the current gesture. ACTION_UP resets it, so the first
		 * move of the next gesture only records a position.
		 */
		public float previousY = -1;
		public float lastRawY;
		public Context context;
		public boolean scrollEnabled;
		public boolean touchEnabled;

		public SlideTouchListener(final Context context) {
			this(context, null);
		}

		public SlideTouchListener(final Context context,
						   final GestureDetector gestureDetector) {

			init(context, gestureDetector);
		}

		private void init(final Context context,
						  final GestureDetector gestureDetector) {

			final GestureDetector detector;
			// When no detector is supplied, one is built with this listener as its callback, so
			// single taps reach onSingleTapUp.
			if (gestureDetector == null) {
				detector = new GestureDetector(context, this);
			} else {
				detector = gestureDetector;
			}
			this.context = context;
			this.detector = detector;
			scrollEnabled = true;
			touchEnabled = true;
		}

		/**
		 * A single tap anywhere on the scroll view flips the top bar between shown and hidden.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			toggleTopBar();
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {

			boolean result = false;
			final int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					break;
				}
				case MotionEvent.ACTION_UP: {
					previousY = -1;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					try {

						Rect scrollBounds = new Rect();
						// While the end marker below the description is visible on screen, drags
						// do not change the bars and previousY is not updated.
						if (descriptionEndPoint.getLocalVisibleRect(scrollBounds)) {
						} else {
							lastRawY = event.getRawY();
							if (previousY != -1) {
								// A one-pixel dead zone separates the two directions. For example,
								// with previousY 500, a new raw Y of 480 counts as a drag up and
								// hides both bars, while 500.5 changes nothing.
								if (previousY > lastRawY + 1) {
									// drag up - shrink the layout
									if (topBar.getVisibility() != View.INVISIBLE) {
										topBar.setVisibility(View.INVISIBLE);
										topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.slide_bottom_to_top));
										bottomBarButtonContainer.setVisibility(View.GONE);
										bottomBarButtonContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.shrink_to_bottom));

									}
								} else if (previousY + 1 < lastRawY) {
									// drag down - expand the layout

									if (topBar.getVisibility() != View.VISIBLE) {
										topBar.setVisibility(View.VISIBLE);
										topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
										bottomBarButtonContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
										bottomBarButtonContainer.setVisibility(View.VISIBLE);

									}
								}
							}
							// The position is stored on every move, so direction is judged between
							// consecutive events, not from where the gesture started.
							previousY = lastRawY;

						}
					} catch (Exception e) {
					}
					break;
				}
			}

			// The result comes only from the detector, which is how taps are recognised; the move
			// handling above never consumes the event by itself.
			return detector.onTouchEvent(event);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.imageLoader = new ImageLoader(getActivity());
		lightTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"Montserrat_Light.ttf");
		regularTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"Montserrat_Regular.ttf");
		semiBoldTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"Montserrat_SemiBold.ttf");

		for (int i = 0; i < 5; i++) {
			SlidesVO tempSlide = new SlidesVO();
			tempSlide.setSlideText("SlideText" + i);
			tempSlide.setSlideTitle("SlideTitle" + i);
			slides.add(tempSlide);
		}
	}

	/**
	 * Only the top bar is toggled here, not the bottom container. A GONE bar also takes the first
	 * branch and becomes INVISIBLE, so the else branch only ever sees an INVISIBLE bar and its
	 * inner check always passes.
	 */
	private void toggleTopBar() {

		if (topBar.getVisibility() != View.INVISIBLE) {
			// hide the top bar
			topBar.setVisibility(View.INVISIBLE);

			topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.slide_bottom_to_top));

		} else {
			// show the top bar
			if (topBar.getVisibility() != View.VISIBLE) {
				topBar.setVisibility(View.VISIBLE);
				topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.slide_top_to_bottom));

			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slidescreen, container, false);
		try {
			darkMode = getArguments().getBoolean("isDarkModeEnabled",false);
			

			int pos = getArguments().getInt("position");
			int screenHeight = getActivity().getWindowManager()
					.getDefaultDisplay().getHeight();
			int screenWidth = getActivity().getWindowManager()
					.getDefaultDisplay().getWidth();
			// The header height follows a 16:9 ratio of the screen width and is halved on tablets.
			// For example, a 1080 px width gives 9 * 1080 / 16 = 607, or 303 on a tablet.
			int imageHeight = 9 * screenWidth / 16;
			if (getResources().getBoolean(R.bool.isTablet))
				imageHeight = (9 * screenWidth / 16) / 2;

			// The slide is taken from the session's slide list at the position argument, so that
			// list must already be loaded and must hold that index.
			slide = (SlidesVO) SessionState.getInstance().getData().get_slideList().get(pos);

			title = (TextView) view.findViewById(R.id.title);
			TextView description = (TextView) view.findViewById(R.id.description);
			final WebView descriptionWebview = (WebView) view.findViewById(R.id.descriptionWebview);
			descriptionEndPoint = (ImageView) view.findViewById(R.id.descriptionEndPoint);
			tapAwareLayout = (TapAwareRelativeLayout)view.findViewById(R.id.tapAwareRelativeLayout);

			View imageContainer = (RelativeLayout) view.findViewById(R.id.imageContainer);
			image = (ImageThumbLayout) view.findViewById(R.id.image);
			scrollView = (MyCustomListView) view.findViewById(R.id.scrollView);
			// These bars are looked up in the hosting activity, not in this fragment's layout, so
			// the activity's layout must contain them.
			topBarSection = (RelativeLayout) this.getActivity().findViewById(R.id.topBarSection);
			topBar = (RelativeLayout) this.getActivity().findViewById(R.id.topBar);
			bottomBarButtonContainer = (LinearLayout) this.getActivity().findViewById(R.id.bottomBarButtonContainer);
		

			title.setTypeface(semiBoldTypeface);
			description.setTypeface(lightTypeface);
			image.setImagePath(getActivity().getFilesDir() + "/dhq/Images/"  + slide.getId() + ".png");
			
			int sectionHeight =  topBarSection.getLayoutParams().height; 
			title.setPadding(0, sectionHeight, 0, 0);
			
			
			String title1 = slide.getSlideTitle();
			// An empty title leaves the TextView with the text from its layout.
			if (!title1.equals("")) {
				title1 = Utils.getJsonStringFromUTF8(title1);
				title.setText(title1);
			}
			String text = slide.getSlideText();
			// NA, null in any letter case, and the empty string all mean there is no text, and the
			// plain description is then hidden.
			if (text == null || text.equalsIgnoreCase("NA")
					|| text.equals("") || text.equalsIgnoreCase("null")) {
				description.setVisibility(View.GONE);
			} else {
				text = Utils.getJsonStringFromUTF8(String.valueOf(text));
				description.setText(text);
			}

			// Real HTML replaces the plain description. It is wrapped in a page that links the
			// light or dark asset stylesheet, em tags become b tags, and it is loaded into the
			// WebView with JavaScript on and zoom off.
			if ((slide.getSlide_html() != null)
					&& !slide.getSlide_html().equals("null")
					&& !slide.getSlide_html().equals("")
					&& !slide.getSlide_html().equalsIgnoreCase("NA")) 
			{	
				description.setVisibility(View.GONE);
				tapAwareLayout.setVisibility(View.VISIBLE);
				String htmlString;
				if(darkMode)
					htmlString = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview_dark.css\" />" + slide.getSlide_html() + "</body></html>";
				else					
					htmlString = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />" + slide.getSlide_html() + "</body></html>";

				String appstore_sdcard_path = getActivity().getFilesDir().getAbsolutePath();
				htmlString = htmlString.replaceAll("<em>", "<b>");
				htmlString = htmlString.replaceAll("</em>", "</b>");

				descriptionWebview.getSettings().setJavaScriptEnabled(true);
				descriptionWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				descriptionWebview.getSettings().setUseWideViewPort(false);
				descriptionWebview.getSettings().setSupportZoom(false);
				descriptionWebview.loadDataWithBaseURL("http://nada", htmlString, "text/html", "utf-8","");


			}
			// NA or empty means there is no image, so the header container is hidden. Otherwise
			// the container is sized to the full screen width and the 16:9 height computed above
			// before the load starts.
			if (slide.getSlideImageUrl().equalsIgnoreCase("NA")
					|| slide.getSlideImageUrl().equalsIgnoreCase("")) {
				imageContainer.setVisibility(View.GONE);
					

			} else {
				imageContainer.getLayoutParams().height = imageHeight;
				imageContainer.getLayoutParams().width = screenWidth;

				// The cache key joins the session cid and the slide id with an underscore. The
				// click handler below builds its ListImages file name from the same two values.
				imageLoader.loadImage(image,SessionState.getInstance().getData().getCid() + '_'+ slide.getId(),slide.getSlideImageUrl(),0, 0, 0,292, false,R.drawable.noimage, false, false,
						"/ListImages");
				image.setAdjustViewBounds(true);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			}
		
			SlideTouchListener touchListener = new SlideTouchListener(getActivity());
			scrollView.setOnTouchListener(touchListener);
			tapAwareLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					toggleTopBar();
						
					
				}
			});
			// Acts only while the top bar is hidden. The bar comes back once the description's end
			// marker scrolls into view, or when the title is visible and the offset t is smaller
			// than oldt, meaning the content scrolled back up.
			ScrollChangeListener scrollListener = new ScrollChangeListener()
			{

				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {
					Rect scrollBounds = new Rect();
					if(topBar.getVisibility() != View.VISIBLE){
						if(descriptionEndPoint.getLocalVisibleRect(scrollBounds))
						{
							toggleTopBar();
						}
						if(title.getLocalVisibleRect(scrollBounds)){
							
							if (t < oldt) {
								toggleTopBar();
							}
						}
					}
				}
			};
			scrollView.setScrollListener(scrollListener);
			
			imageContainer.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try{
					// The zoom screen opens only if this file decodes to a bitmap and exists. Any
					// exception is written to the crash log with the device id rather than passed
					// on.
					String path =getActivity().getFilesDir() + "/dhq/Images/ListImages/" + SessionState.getInstance().getData().getCid() + "_" + slide.getId() + ".png";
					Bitmap check = Utils.loadBitmapFromFile(new File(path));
					if (check != null) {
						image.setImagePath(path);
						File file = new File(image.getImagePath());
						if (file.exists()) {
		
							Intent i = new Intent(getActivity(),ImageZoomActivity.class);
							i.putExtra("path", image.getImagePath());
							getActivity().startActivity(i);
						}
					}
					}catch(Exception e){
						Utils.logCrashToFile(9087,"Error in videoimageLayout Click (ImageZoomActivity) VideoPlayerScreen :"+e.toString(), SessionState.getInstance().getDeviceId(getActivity()),getActivity(),e);
						
					}
				}
			});

		} catch (Exception e) {
			// Any setup failure is logged, and the inflated view is still returned with whatever
			// parts were set before the failure.
			Log.e("SlideFragment", "Error setting up slide view", e);
		}

		return view;
	}

}
