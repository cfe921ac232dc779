/*
 * Shows one page of categories as a grid of image-and-name cells, in either a "tile" or a grid
 * style. The constructor clones the given categories into its own list and publishes that list as
 * the session's menu items. It then derives the row height, the image size, the column count and
 * the rows per screen from the display and from resources. getView shows the slice that starts at
 * firstIndex. It draws new-content markers, dims cells that are not favourites, and hides grid
 * dividers on the last row and in the last column. Tapping a cell flips its favourite flag both
 * here and in the session's menu items at the same index, then redraws the page.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.core.SessionState;
import app.db.DatabaseHelper;

import java.util.ArrayList;

public class CategoryAdapter2 extends BaseAdapter {

    public Typeface lightTypeface;
    public Typeface regularTypeface;
    public Context context;
    /**
     * The page shown is categories from firstIndex up to firstIndex + pageSize, cut short at
     * totalCount.
     */
    public int firstIndex;
    public int pageSize;
    public int itemHeight;
    public int columnCount;
    public int reservedHeight;
    public int totalCount = 0;


    public String layoutStyle = "";
    public int tileWidth;
    public  int tileHeight;
    public  float density;
    public RelativeLayout.LayoutParams itemLayoutParams;
    public CategoryViewHolder currentHolder = null;
    public int screenWidth;
    public int maxItems = 0;
    public int numColumns;
    public int rowsPerScreen = 3;
    public float spacing, margin;
	public int gridColumns;

    public ArrayList<CategoryVO> categories;

    public CategoryAdapter2(final Activity context, final ArrayList<CategoryVO> category, final int firstIndex, final int pageSize, final int maxItems, final String layoutType, final int column, int numColumns, int height) {
        // totalCount comes from the input size, not from the number of clones that succeed.
        totalCount = category != null ? category.size() : 0;
        this.context = context;
        this.firstIndex = firstIndex;
        this.pageSize = pageSize;
        this.maxItems = maxItems;
        this.columnCount = column;
		this.gridColumns = numColumns;
		this.reservedHeight = height;

        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();

        // Every row gets an equal share of the display height left after reservedHeight and a
        // density-scaled margin of 30. For example, on a 1920-pixel display with reservedHeight
        // 300, a margin that scales to 90 and columnCount 3, itemHeight is (1920 - 300 - 90) / 3 =
        // 510.
        itemHeight = (context.getWindowManager().getDefaultDisplay().getHeight() - reservedHeight - Utils.scaleForDensity(this.context, 30)) / columnCount;

        DatabaseHelper dbHandler = DatabaseHelper.getInstance(this.context);
        categories = new ArrayList<CategoryVO>(category.size());
        // A clone that throws is logged and dropped, so categories can be shorter than the input.
        for (CategoryVO categoryToClone : category) {
            try {
                categories.add((CategoryVO) categoryToClone.clone());
            } catch (CloneNotSupportedException e) {
                 Utils.logException(e, "", "");
            }
        }
        // The session keeps this list. The click handler later updates the session's entry at the
        // same index as the entry it changes here.
        SessionState.getInstance().setMenuItems(categories);

        lightTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Regular.ttf");


        density = context.getResources().getDisplayMetrics().density;
        margin = 0;
        spacing = 0;

        this.layoutStyle = layoutType;

        // Tile sizes are set for every bucket: xxhdpi uses the xhdpi sizes and ldpi the mdpi ones.
        if (layoutType.equalsIgnoreCase("tile")) {
            if(Utils.getDensityBucket(this.context).equals("xhdpi") || Utils.getDensityBucket(this.context).equals("xxhdpi")) {
                tileWidth = (int) (190 * density);
                tileHeight = (int) (103 * density);
            }
            if(Utils.getDensityBucket(this.context).equals("mdpi") || Utils.getDensityBucket(this.context).equals("ldpi")) {
                tileWidth = (int) (160 * density);
                tileHeight = (int) (82 * density);
            }

            if(Utils.getDensityBucket(this.context).equals("hdpi")) {
                tileWidth = (int) (160 * density);
                tileHeight = (int) (82 * density);
            }
            this.numColumns = context.getResources().getInteger(R.integer.num_cols_for_tile);
        } else {
            boolean isTablet = this.context.getResources().getBoolean(R.bool.isTablet);
            if(isTablet) {
                tileWidth = (int) (96 * density);
                tileHeight = (int) (96 * density);
                this.numColumns = this.gridColumns;
            } else {
                tileWidth = (int) (64 * density);
                tileHeight = (int) (64 * density);
                this.numColumns = this.gridColumns;
            }
        }

        // Tile layouts and the xhdpi bucket take their row count from a resource. Every other case
        // reuses columnCount.
        if(Utils.getDensityBucket(this.context).equals("xhdpi") || this.layoutStyle.equalsIgnoreCase("tile")) {
            rowsPerScreen = this.context.getResources().getInteger(R.integer.num_rows_for_large_device);
        } else {
            rowsPerScreen = this.columnCount;
        }

        itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Positions are relative to the page, so position 0 maps to categories[firstIndex]. getItemId
     * applies the same offset.
     */
    @Override
    public CategoryVO getItem(int position) {
        return categories.get(firstIndex + position);
    }

    @Override
    public int getCount() {

        // With firstIndex 20, pageSize 12 and totalCount 25, 32 is at least 25, so the page has 5
        // cells. With firstIndex 0 it has the full 12.
        return (firstIndex + pageSize >= totalCount ? totalCount - firstIndex : pageSize);
    }

    @Override
    public long getItemId(int position) {
        return (firstIndex + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Utils.logMessage("e", "Favorite apps:", "" +categories.size());
        int size = categories.size();
        CategoryVO item = null;
        // Sizes and the light typeface are applied only when a view is first inflated. Recycled
        // views keep the sizes they got then.
        if (convertView == null) {
            int layoutId = this.layoutStyle.equalsIgnoreCase("tile") ? R.layout.tileimagelayout : R.layout.gridimagelayout;
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, null);
            currentHolder = new CategoryViewHolder();
            currentHolder.image = (ImageView) convertView.findViewById(R.id.gridimage);
            currentHolder.horDivider = (ImageView) convertView.findViewById(R.id.imgHorDivider);
            currentHolder.verDivider = (ImageView) convertView.findViewById(R.id.imgVerDivider);
            currentHolder.nameText = (TextView) convertView.findViewById(R.id.catname);
            currentHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
            currentHolder.newSectionLayout = (RelativeLayout) convertView.findViewById(R.id.newCategorySection);
            currentHolder.newContentBadge = (ImageView) convertView.findViewById(R.id.imgNewContent);
            currentHolder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.gridItemContainer);
            currentHolder.overlayLayout = (RelativeLayout) convertView.findViewById(R.id.transparent_overlay);


            currentHolder.itemContainer.getLayoutParams().height = itemHeight;
            currentHolder.overlayLayout.getLayoutParams().height = itemHeight;
            currentHolder.image.getLayoutParams().width = tileWidth;
            currentHolder.image.getLayoutParams().height = tileHeight;

            currentHolder.nameText.setTypeface(lightTypeface);

        }
        else {
            // Reuse depends on the tag that is set after binding further down.
            currentHolder = (CategoryViewHolder) convertView.getTag();
        }

        if (currentHolder != null) {
            // The absolute index is clamped into [0, size - 1] before the lookup.
            int index = firstIndex + position;
            if (index < 0) index = 0;
            if (index >= size) index = size - 1;
            item = categories.get(index);

            currentHolder.image.setAdjustViewBounds(true);
            currentHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            currentHolder.nameText.setText(Utils.getJsonStringFromUTF8(item.getName()));
			com.bumptech.glide.Glide.with(context).load(item.getImageUrl())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.categoryimage)
					.into(currentHolder.image);
            // The section badge needs the item to be unseen and new. The content badge needs it to
            // be unseen and to have new content.
            if(!item.isSeen() && item.isNewCategory()) {
                currentHolder.newSectionLayout.setVisibility(View.VISIBLE);
            } else {
                currentHolder.newSectionLayout.setVisibility(View.GONE);
            }

            if(!item.isSeen() && item.isNewCatContent()) {
                currentHolder.newContentBadge.setVisibility(View.VISIBLE);
            } else {
                currentHolder.newContentBadge.setVisibility(View.GONE);
            }

            // Favourites are drawn fully opaque and non-favourites at 30% opacity. Any other value
            // leaves the alpha from the view's previous binding.
            if(item.getMyFavorite() == 1) {
                Utils.logMessage("e", "getting Favoriter:",item.getCategoryId());
                currentHolder.itemContainer.setAlpha(1.0f);
            } else if(item.getMyFavorite() == 0) {
                currentHolder.itemContainer.setAlpha(0.3f);
            }

            if (layoutStyle.equalsIgnoreCase("grid")) {
                // Divider logic
                int lastRowStartIndex = (getCount() - 1) / numColumns;
                lastRowStartIndex = lastRowStartIndex > 1 ? numColumns * lastRowStartIndex
                        : (lastRowStartIndex == 0 && getCount() <= numColumns ? 0 : (lastRowStartIndex > 1 ? numColumns * lastRowStartIndex
                        : (getCount() > numColumns ? numColumns : numColumns)));

                if (lastRowStartIndex <= position) {
                    currentHolder.horDivider.setVisibility(View.GONE);
                }
                else {
                    currentHolder.horDivider.setVisibility(View.VISIBLE);
                }

                // The last cell in each row hides its vertical divider; with 3 columns those are
                // positions 2, 5 and 8.
                if ((position + 1) % numColumns == 0) {
                    currentHolder.verDivider.setVisibility(View.GONE);
                }
                else {
                    currentHolder.verDivider.setVisibility(View.VISIBLE);
                }
                // End Divider

                currentHolder.nameText.setTypeface(lightTypeface);
            }
            else {
                currentHolder.nameText.setTypeface(regularTypeface);
            }
        }
        convertView.setTag(currentHolder);
        final CategoryVO finalItem = item;
        // The clicked item is matched by category id, not by position. Only the first match is
        // toggled, and the search then stops.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i= 0; i< categories.size(); i++) {

                    CategoryVO categoryVO = categories.get(i);
                    if (categoryVO.getCategoryId().equals(finalItem.getCategoryId())) {
                        if (categoryVO.getMyFavorite() == 1) {
                            categoryVO.setMyFavorite(0);
                            ((CategoryVO) SessionState.getInstance().getMenuItems().get(i)).setMyFavorite(0);
                        } else {
                            categoryVO.setMyFavorite(1);
                            ((CategoryVO) SessionState.getInstance().getMenuItems().get(i)).setMyFavorite(1);
                        }
                        break;
                    }
                }
                // Redrawing the page applies the new opacity to the toggled cell.
                notifyDataSetChanged();

            }
        });
        return convertView;
    }

    public class CategoryViewHolder {
        public ImageView image;
        public ImageView horDivider;
        public ImageView verDivider;
        public TextView nameText;
        public RelativeLayout imageLayout;
        public RelativeLayout newSectionLayout;
        public ImageView newContentBadge;
        public RelativeLayout itemContainer;
        public RelativeLayout overlayLayout;
    }
}
