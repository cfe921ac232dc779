/*
 * Adapts a list of CategoryVO entries into grid or tile cells, showing a window of the list that
 * starts at offset and holds up to limit entries. The constructor fixes cell, image and column
 * sizes from the display, the density bucket and the layout style. getView clamps each position
 * into the list, binds the name, image, new-badges and dividers, and attaches click handlers. A
 * tap opens a screen chosen by the entry's type and description and saves any cleared new-flags
 * through DbManager and SessionState; markAllSeen then clears the new flags of this adapter's
 * entries and redraws.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.core.SessionState;
import app.db.DbManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CategoryGridAdapter extends BaseAdapter
		implements View.OnClickListener {
	public Context context;

	public Activity activity;

	/**
	 * Raw list of CategoryVO entries; getView and getItem cast every element, so any other element
	 * type fails at runtime. The constructor stores the caller's list itself, so markAllSeen
	 * changes the caller's entries.
	 */
	public ArrayList categories;
	public int screenWidth = 0;
	public int categoryCount = 0;
	public int itemWidth = 0;
	public int itemHeight = 0;
	public int columnCount;
	public int columnsSetting;
	public Typeface lightTypeface;
	public Typeface regularTypeface;
	public String layoutStyle = "";
	public RelativeLayout.LayoutParams gridItemContainerParams;
	public float density = 0;
	public float xOffset = 0;
	public float yOffset = 0;
	public int itemLimit = 0;
	public int rowsPerScreen;
	public int reservedHeight;
	/**
	 * offset is the list index of the first entry shown and limit the most entries shown;
	 * cellHeight is the fixed height given to every cell container.
	 */
	public int offset, limit, cellHeight;
	public int rowCount =3;

	/**
	 * page becomes offset and count becomes limit, while the limit argument goes to itemLimit.
	 * rows must be nonzero, since cellHeight divides by it.
	 */
	public CategoryGridAdapter(Activity context, ArrayList category, int page,int count, int limit,
			String layout, int rows, int columns, int reservedHeight) {
		this.categories = category;
		this.context = context;
		this.activity = context;
		this.offset = page;
		this.limit = count;
		this.categoryCount =  category==null?0:category.size();

		this.itemLimit = limit;
		this.rowsPerScreen = rows;
		this.columnsSetting = columns;
		this.reservedHeight =  reservedHeight;
		screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		// Splits the display height, less reservedHeight and a density-scaled 30-unit margin,
		// evenly over rowsPerScreen rows; a 1920 px display with reservedHeight 400, a scaled
		// margin of 120 and 2 rows gives (1920 - 400 - 120) / 2 = 700 px per cell.
		cellHeight =  (context.getWindowManager().getDefaultDisplay().getHeight() - reservedHeight - Utils.scaleForDensity(context, 30)) / rowsPerScreen ;

		lightTypeface = Typeface.createFromAsset(context.getAssets(),
				"Montserrat_Light.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(),
				"Montserrat_Regular.ttf");

		density = context.getResources().getDisplayMetrics().density;

        this.layoutStyle = layout;
		// The tile sizes are set for the mdpi, hdpi, xhdpi, xxhdpi and xxxhdpi buckets, the last two
		// using the xhdpi sizes. Any other bucket leaves itemWidth and itemHeight at 0.
		if (layout.equalsIgnoreCase("tile")) {
			String densityBucket = Utils.getDensityBucket(context);
			if (densityBucket.equals("xhdpi") || densityBucket.equals("xxhdpi")
					|| densityBucket.equals("xxxhdpi")) {
				itemWidth = (int) (density * 190);
				itemHeight = (int) (density * 103);
			}
			if (Utils.getDensityBucket(context).equals("mdpi")) {
				itemWidth = (int) (density * 160);
				itemHeight = (int) (density * 82);
			}
			if (Utils.getDensityBucket(context).equals("hdpi")) {

				itemWidth = (int) (density * 160);
				itemHeight = (int) (density * 82);
			}
			// Tile layout takes its column count from a resource and ignores the columns argument.
			columnCount = context.getResources().getInteger(
					R.integer.num_cols_for_tile);
		} else {
			// Grid images are square, 96 dp on tablets and 64 dp otherwise. columnCount must be
			// nonzero here, because getView divides by it for grid layout.
			if (context.getResources().getBoolean(R.bool.isTablet)) {
				itemWidth = (int) (density * 96);
				itemHeight = (int) (density * 96);
				columnCount = columnsSetting;
			} else {
				itemWidth = (int) (density * 64);
				itemHeight = (int) (density * 64);
				columnCount = columnsSetting;
			}
		}
		// The non-short-circuit | evaluates both conditions.
		if (Utils.getDensityBucket(context).equals("xhdpi") | layout.equalsIgnoreCase("tile") ) {
			rowCount =  context.getResources().getInteger(R.integer.num_rows_for_large_device);
		}
		else{
			rowCount = rows;
		}


		
			gridItemContainerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
	}


	/**
	 * Clears the new-category and new-content flags and sets seen on each entry whose new-category
	 * flag is set; an entry with only new content set is left as is. Any exception, such as from a
	 * null list or a non-CategoryVO element, is caught and ignored, and the redraw is then
	 * skipped.
	 */
	@SuppressWarnings("static-access") public final void markAllSeen() {
		try {

			for (int i = 0; i < categories.size(); i++) {
			
				if (((CategoryVO) categories.get(i)).isNewCategory()) {
					((CategoryVO) categories.get(i)).setNewCategory(false);
					((CategoryVO) categories.get(i)).setSeen(true);
					((CategoryVO) categories.get(i)).setNewCatContent(false);
					
					
				}

			}

			notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	public CategoryVO getItem(int position) {
		return (CategoryVO) categories.get(position);
	}

	/**
	 * Returns limit when the window fits, otherwise what remains after offset. With 10 entries and
	 * limit 4, offset 0 gives 4 and offset 8 gives 10 - 8 = 2.
	 */
	@Override
	public int getCount() {

		if (limit+offset >= categoryCount)
			return categoryCount-offset;

		return limit;

	}

	/**
	 * Ids are absolute indexes into categories, so an entry keeps its id whichever page shows it.
	 */
	@Override
	public long getItemId(int position) {
		return offset + position;
	}


	@Override
	public void onClick(View v) {
	}

	
	/**
	 * Caches the child views of one inflated cell; it is stored as the cell's tag so recycled
	 * views skip the findViewById lookups.
	 */
	public class CategoryViewHolder  {
		public ImageView gridImage;
		public ImageView horDivider;
		public ImageView verDivider;
		public TextView categoryName;
		public RelativeLayout imageLayout;
		public RelativeLayout newCategorySection;
		public ImageView newContentIcon;
		public RelativeLayout gridItemContainer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int catCount = categories.size();
		CategoryVO category = null;

		CategoryViewHolder viewHolder;
		// A new cell inflates the tile or grid layout and gets the sizes and typeface that do not
		// vary by entry; recycled views are not resized here.
		if (convertView == null) {
			
			int id = layoutStyle.equalsIgnoreCase("tile")?R.layout.tileimagelayout:R.layout.gridimagelayout;
			
			convertView = ((Activity) context).getLayoutInflater().inflate(id, null);

			viewHolder = new CategoryViewHolder();

			viewHolder.gridImage = (ImageView) convertView
					.findViewById(R.id.gridimage);
			viewHolder.horDivider = (ImageView) convertView.findViewById(R.id.imgHorDivider);
			viewHolder.verDivider = (ImageView) convertView.findViewById(R.id.imgVerDivider);
			viewHolder.categoryName = (TextView) convertView
					.findViewById(R.id.catname);
			viewHolder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.imagelayout);
			viewHolder.newCategorySection = (RelativeLayout) convertView
					.findViewById(R.id.newCategorySection);
			viewHolder.newContentIcon = (ImageView) convertView
					.findViewById(R.id.imgNewContent);
			viewHolder.gridItemContainer = (RelativeLayout) convertView
					.findViewById(R.id.gridItemContainer);
		
				viewHolder.gridItemContainer.getLayoutParams().height = cellHeight;
	
			
			viewHolder.gridImage.getLayoutParams().width = itemWidth;
			viewHolder.gridImage.getLayoutParams().height = itemHeight;
			viewHolder.categoryName.setTypeface(lightTypeface);

            if (context.getResources().getBoolean(R.bool.isTablet))
            {
                viewHolder.categoryName.setTextSize(20);

            }

			


		} else {
			// The holder comes from the tag set at the end of the earlier getView call that built
			// this view.
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			// The window index is clamped into the list, so a position past the end repeats the
			// last entry; an empty list gives index 0 and binds a fresh CategoryVO instead.
			int index = offset + position;
			if (index >= catCount) {
				index = catCount - 1;
			}
			if (index < 0) {
				index = 0;
			}
			if (categories.size() > 0)
				category = (CategoryVO) categories.get(index);

			else
				category = new CategoryVO();

			viewHolder.gridImage.setAdjustViewBounds(true);
			viewHolder.gridImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			viewHolder.categoryName.setText(Utils.getJsonStringFromUTF8(category.getName()));
			// check seamless data setting
			if (Utils.isSeamlessDataAllowed(context) == true) {
				@SuppressWarnings("unused") app.images.ImageLoader leaderImageLoader = new app.images.ImageLoader(
						context);
				Glide.with(context)
						.load(category.getImageUrl())
						.placeholder(R.drawable.categoryimage)
						.into(viewHolder.gridImage);
			}
			else {
			   try{
				   String theUrl = category.getImageUrl();	
				  if(!theUrl.isEmpty()){
					   Glide.with(context)
						  .load(theUrl)
						  .into(viewHolder.gridImage);
				  }
				  else {
					  Glide.with(context)
						  .load(category.getImageUrl())
						  .placeholder(R.drawable.categoryimage).
						      into(viewHolder.gridImage);
					   
				  }
				   
				   	
			   }
			   catch(Exception e){}
			}
			
			// The new-category badge shows only for an unseen entry flagged new, and the
			// new-content icon only for an unseen entry with new content.
			if(category.isSeen()||!category.isNewCategory()) viewHolder.newCategorySection.setVisibility(View.GONE);
			else viewHolder.newCategorySection.setVisibility(View.VISIBLE);

			if(category.isSeen()||!category.isNewCatContent()){
				viewHolder.newContentIcon.setVisibility(View.GONE);
			}	
			else {viewHolder.newContentIcon.setVisibility(View.VISIBLE);}

			if (layoutStyle.equalsIgnoreCase("grid")) {

				// headOfColumn is the position of the first cell in the last row; cells from there
				// on hide the bottom divider. With q = (getCount() - 1) / columnCount every branch
				// yields q * columnCount: 7 cells in 3 columns give q = 2 and head 6, 5 cells give
				// q = 1 and head 3, and 3 cells give q = 0 and head 0.
				int headOfColumn = ((getCount()-1)/columnCount>1?((getCount()-1)/columnCount)*columnCount:
                        ((getCount()-1)/columnCount==0 && getCount()<=columnCount)?0:columnCount);


                if((headOfColumn <= position))
                    viewHolder.horDivider.setVisibility(View.GONE);
                else
                viewHolder.horDivider.setVisibility(View.VISIBLE);

                // Cells in the last column, where position + 1 is a multiple of columnCount, hide
                // the right divider; with 3 columns these are positions 2, 5 and 8.
                if(((position+1) % columnCount) ==0)
                    viewHolder.verDivider.setVisibility(View.GONE);
                else
                viewHolder.verDivider.setVisibility(View.VISIBLE);


				viewHolder.categoryName.setTypeface(lightTypeface);

            }
			else{
				viewHolder.categoryName.setTypeface(regularTypeface);
			}

		}
		
		convertView.setTag(viewHolder);
		
		// The handlers capture the entry bound now; each bind of a recycled view sets new
		// listeners that replace the earlier ones.
		final CategoryVO finalCategory = category;
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
		 // Looks up the entry with the same category id in SessionState's pending list and hands
		 // it to Utils.openAppDetails; if none matches, null is passed. Returning true marks the
		 // long press as handled, so no click follows it.
		 @Override public boolean onLongClick(View v) { ArrayList list = SessionState.getInstance().getPendingList();
                    CategoryVO catObj = null;

			 for (int y = 0; y < list.size(); y++){
				 if (((CategoryVO) list.get(y)).getCategoryId().equals(finalCategory.getCategoryId())) {
					 catObj = (CategoryVO) list.get(y);
					 break; // stop looking for it
				 } 
			 } 
			 
              Utils.openAppDetails(catObj, context); 
              
		          return true;
		     }
		});

		
		convertView.setOnClickListener(new View.OnClickListener() {

			

			@Override
			public void onClick(View v) {

				SessionState.getInstance().setIsLoaded(false);
				SessionState.getInstance().setIsLocked(false);
				if (finalCategory != null) {
					boolean update_category_reset_server =  false;
							
					boolean isValidAccessed = false;
					
					// Tapping a new entry clears its flags and marks it seen on the shared object,
					// and flags the change for saving once the screen has been started.
					if ((finalCategory.isNewCategory() || finalCategory.isNewCatContent())) {
						finalCategory.setNewCategory(false);
						finalCategory.setNewCatContent(false);

						finalCategory.setSeen(true);
						update_category_reset_server = true;
					}
					
					// For an action button the description picks the target: webview and localview
					// open ActionButtonWebview with the category id, localview also setting
					// isLocalView; folderview and nativeview replace the intent, dropping the
					// extras put above; any other description shows a toast and opens nothing.
					if (finalCategory.getType().equals("action_button")) {	
						
						Intent intent = new Intent(context,ActionButtonWebview.class);
						intent.putExtra("title", Utils.getJsonStringFromUTF8(finalCategory.getName()));
						intent.putExtra("url", finalCategory.getDesignation());
						intent.putExtra("isOpenInBrowser", false);
						isValidAccessed = true;
						Utils.logMessage("d","Action Button Type:",finalCategory.getDescription());
						if (finalCategory.getDescription().equalsIgnoreCase("webview")) {
							intent.putExtra("catId", finalCategory.getCategoryId());

						}
						else if (finalCategory.getDescription().equalsIgnoreCase(
								"localview")) {
							intent.putExtra("isLocalView", true);
							intent.putExtra("catId", finalCategory.getCategoryId());

						}else if (finalCategory.getDescription().equalsIgnoreCase(
								"folderview")) {
							intent = new Intent(context,CategoryDialogThemeActivity.class);
							intent.putExtra("catname", Utils.getJsonStringFromUTF8(finalCategory.getName()));
							intent.putExtra("catid", finalCategory.getCategoryId());
						}else if (finalCategory.getDescription().equalsIgnoreCase("nativeview")) {
							intent = new Intent(context, NativeAppConnect.class);			
							intent.putExtra("catId", finalCategory.getCategoryId());
							intent.putExtra("schemeUrl", finalCategory.getDesignation());
							intent.putExtra("dronaToNative", true);	
						}
						else{
							isValidAccessed = false;
						}

						if(isValidAccessed)
                        {
                            intent.putExtra("actionbuttonscreentype", 2);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(
                                    R.anim.slide_in_left, R.anim.slide_out_left);

                            // Here the category id goes in the last argument with "0" before it;
                            // the category branch below swaps these two.
                            Utils.sendCategoryAccessed(context, "categoryAccessed",
                                    "", "GetCategoryContent.aspx",
                                    9078, "0", finalCategory.getCategoryId());
                        }
						else
							Toast.makeText(context, context.getResources().getString(R.string.unknown_type_on_homescreen), Toast.LENGTH_SHORT).show();

					} else if (finalCategory.getType().equals("category")) {
					

						SessionState.getInstance().setErrorText(
								finalCategory.getName());

						isValidAccessed = true;
                        Intent intent= new Intent(context, ListActivity.class);
                        intent.putExtra("categoryname", Utils.getJsonStringFromUTF8(finalCategory.getName()));
                        intent.putExtra("categoryid", finalCategory.getCategoryId());
                        intent.putExtra("categorydesc", Utils.getJsonStringFromUTF8(finalCategory.getDescription()));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                        Utils.sendCategoryAccessed(context, "categoryAccessed","", "GetCategoryContent.aspx",9078, finalCategory.getCategoryId(),"0");


					}

					// Writes the changed entry into the stored category array at the index
					// Utils.indexOfCategory finds, keeping the order, sets that array on
					// SessionState's metadata and saves it with insertMetaData. If the entry is
					// not found, nothing is saved.
					if (update_category_reset_server) {
						ArrayList categoryArray = DbManager.getInstance()
								.getMetaData()
								.getCategoryarray();

						int catIndex = Utils.indexOfCategory(
								categoryArray, finalCategory);

						if (catIndex != -1) {
							categoryArray.remove(catIndex);
							categoryArray.add(catIndex, finalCategory);
							SessionState.getInstance()
									.getMeta()
									.setCategoryarray(
											categoryArray);

							// persist the updated categories
							DbManager.getInstance()
									.insertMetaData(
											SessionState.getInstance().getMeta());

							notifyDataSetChanged();
						}

					}

					// Runs on every tap with an entry and clears the new flags of all entries in
					// this adapter's list that are flagged new, not just the tapped one.
					markSeenAndRefresh(CategoryGridAdapter.this);

				}
			}
		});

		
		return convertView;
	}
	
	public static void markSeenAndRefresh(CategoryGridAdapter categoryGridAdapter) {

		categoryGridAdapter.markAllSeen();

	}
}
