/*
 * Builds one page of a category grid as a bare GridView. onCreateView reads the page's slice
 * (first index and count) and the source list from the arguments. It works out rows and columns
 * from the screen space left under the top bar. It then gives them to whichever adapter matches
 * the favourites flag, and that adapter fills the cells.
 */
package app.slideshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import app.adapters.CategoryAdapter2;
import app.adapters.CategoryGridAdapter;

import java.util.ArrayList;

/**
 * One page of the home (or favourite apps) grid: imageCount categories from firstImage, laid out
 * in the same rows and columns ImagePagerAdapter used to size the pages.
 */
public class ImageGridFragment extends Fragment {

	public GridView gridView;
	public BaseAdapter gridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		Bundle args = getArguments();
		int firstImage = args.getInt("firstImage");
		int imageCount = args.getInt("imageCount");
		String catListType = args.getString("catListType", "");
		boolean fromFavoriteApps = args.getBoolean("fromFavoriteApps");
		ArrayList list = (ArrayList) args.getSerializable("topicList");
		int topBarHeight = args.getInt("topBarHeight");

		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - topBarHeight;
		float density = getResources().getDisplayMetrics().density;
		// Cells are 180 dp on tablets and 120 dp otherwise, converted to pixels; e.g. density 2.0
		// on a phone gives 240 px for both width and height.
		int itemSize = (int) ((getResources().getBoolean(R.bool.isTablet) ? 180 : 120) * density);
		// The result is read as [rows, columns], both Integer; these same counts go to the adapter
		// so it places cells the way the page was sized.
		ArrayList gridDimensions = Utils.computeLayoutSizes(screenWidth, screenHeight, itemSize, itemSize);
		int numRows = (Integer) gridDimensions.get(0);
		int numCols = (Integer) gridDimensions.get(1);
		// A missing list counts as zero items instead of failing here.
		int total = list == null ? 0 : list.size();

		gridView = new GridView(activity);
		gridView.setNumColumns(numCols);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		if (fromFavoriteApps) {
			gridAdapter = new CategoryAdapter2(activity, list, firstImage, imageCount, total, catListType, numRows, numCols, topBarHeight);
		} else {
			gridAdapter = new CategoryGridAdapter(activity, list, firstImage, imageCount, total, catListType, numRows, numCols, topBarHeight);
		}
		gridView.setAdapter(gridAdapter);
		return gridView;
	}
}
