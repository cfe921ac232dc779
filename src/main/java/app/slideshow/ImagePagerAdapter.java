/*
 * Splits a list of items into pages of equal grids and supplies one ImageGridFragment per page to
 * a state-saving view pager. The constructor runs computeLayout, which measures the screen below
 * the top bar and asks Utils how many rows and columns of fixed-size cells fit. From that it
 * derives imagesPerPage and pageCount. getCount and getItem only read those two fields, so
 * computeLayout must be run again if the list or the screen changes.
 */
package app.slideshow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	public ArrayList list;
    public Resources resources;
    public Context context;
    public String catListType;
    public boolean fromFavoriteApps;
    /**
     * Holds the row count at index 0 and the column count at index 1, as returned by
     * Utils.computeLayoutSizes.
     */
    public ArrayList gridDimensions;
    public int screenWidth;
    public int screenHeight;
    public int topBarHeight;
    public float density;
	
	public int imagesPerPage = 0;
    public int pageCount = 0;
	
	public ImagePagerAdapter(Context context, FragmentManager fm,
                             ArrayList list, Resources resources,String catListType,
                             ArrayList spin_list_array,boolean fromFavoriteApps, int topBarHeight) {

		super(fm);
        this.list = list;
        this.resources = resources;
        this.context = context;
        this.catListType = catListType;
        this.fromFavoriteApps = fromFavoriteApps;
        this.topBarHeight = topBarHeight;
		computeLayout();
    
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int i) {

		Bundle args = new Bundle();
		// Each page gets the whole list plus a start index and a count. For example, with 12 per
		// page and 23 items, page 1 starts at 12 and holds 23 % 12 = 11.
		int firstImage = imagesPerPage * i;
    	int imagesForThisPage = (i == (pageCount - 1) && list != null) ? (list.size() % imagesPerPage) : imagesPerPage;
    	// A zero remainder means the last page is full. For example, 24 items at 12 per page give
    	// 24 % 12 = 0, so the count is reset to 12.
    	if (imagesForThisPage <= 0)
    		imagesForThisPage = imagesPerPage;

        args.putInt("firstImage", firstImage);
        args.putInt("imageCount", imagesForThisPage);
        args.putString("catListType", catListType);
        args.putBoolean("fromFavoriteApps", fromFavoriteApps);
        args.putSerializable("topicList",list);
        args.putInt("topBarHeight", topBarHeight);
        
        ImageGridFragment fragment = new ImageGridFragment();
        fragment.setArguments(args);
        return fragment;
	}
	
	public void computeLayout() {

		// Without a list there is still one page with one slot, so the pager shows a single
		// fragment.
		if(list == null)
		{
			imagesPerPage = 1;
        	pageCount = 1;	
		}
		else
		{
		int totalImages = list.size();
        screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() - topBarHeight;

        density = context.getResources().getDisplayMetrics().density;
	
        // The row and column values taken from resources here are overwritten below by
        // computeLayoutSizes, so only the density-scaled cell size decides the grid.
        int numRows = 5;
        if (Utils.getDensityBucket(context).equals("xhdpi") || catListType.equalsIgnoreCase("tile"))
        	numRows = resources.getInteger(R.integer.num_rows_for_large_device);
        else
        	numRows = resources.getInteger(R.integer.num_rows_for_medium_device);

        int numCols = resources.getInteger(R.integer.num_cols_for_grid);
        if (catListType.equalsIgnoreCase("tile"))
        {
        	numCols = resources.getInteger(R.integer.num_cols_for_tile);
        }

        int gridItemWidth = 120;
        int gridItemHeight = 120;
        // Cells are 180 dp square on tablets and 120 dp elsewhere, converted to pixels by density;
        // for example, 120 at density 2.0 gives 240 px.
        if(context.getResources().getBoolean(R.bool.isTablet))
		{
			gridItemWidth = (int) (180 * density);
            gridItemHeight = (int) (180 * density);
		}
		else	
		{
			gridItemWidth = (int) (120 * density);
            gridItemHeight = (int) (120 * density);
		}
        gridDimensions = Utils.computeLayoutSizes(screenWidth, screenHeight, gridItemWidth, gridItemHeight);
        numRows = (Integer) gridDimensions.get(0);
        numCols = (Integer) gridDimensions.get(1);
	
    	int imagesPerPage = numRows * numCols;
    	int pageCount = 0;
    	// Rounds up: 23 items at 12 per page give 23 / 12 = 1, plus one for the remainder, so 2
    	// pages.
    	pageCount = totalImages / imagesPerPage + (((totalImages % imagesPerPage != 0)) ? 1 : 0);	
 
        this.imagesPerPage = imagesPerPage;
        this.pageCount = pageCount;
		
		}
	}
}
