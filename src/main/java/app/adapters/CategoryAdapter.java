/*
 * Backs a list view with two lists. categories holds every entry given at construction, and
 * filtered holds what is shown; getCount, getItem and getView read only filtered. filter rebuilds
 * filtered from categories and notifies the list. When the host is SearchAppsActivity, filter also
 * passes the result on so the screen can switch its empty state. Rows are plain TextViews built in
 * code and reused through convertView.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.vo.CategoryVO;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search result list of categories and apps: filter keeps the entries whose name contains the
 * query, and a tap opens the entry the way the home grid does.
 */
public class CategoryAdapter extends BaseAdapter {

    public Activity activity;
    public ArrayList<CategoryVO> categories;
    /**
     * Starts as a separate copy of categories, so everything shows before the first filter call,
     * and clearing this list leaves categories intact.
     */
    public ArrayList<CategoryVO> filtered;
    public Typeface typeface;

    public CategoryAdapter(Activity activity, ArrayList categories) {
        this.activity = activity;
        this.categories = categories;
        this.filtered = new ArrayList<CategoryVO>(categories);
        this.typeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public CategoryVO getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates TextView rows, so any recycled
        // view is one of them.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(activity);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTypeface(typeface);
        }
        final CategoryVO category = getItem(position);
        row.setText(Utils.getJsonStringFromUTF8(category.getName()));
        // The listener is set on every bind, reused rows included, so a recycled row opens the
        // entry now at its position, not the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openCategory(activity, new Intent(activity, ActionButtonWebview.class), category);
            }
        });
        return row;
    }

    /**
     * Keeps the entries whose name contains the (already lower-cased) query and tells the search
     * screen whether anything is left to show.
     */
    public void filter(String query) {
        filtered.clear();
        for (CategoryVO category : categories) {
            // Only the name is lowered, using the default locale; the query is compared as given,
            // so a query with capitals finds no match, and an empty query keeps every entry with a
            // non-null name.
            if (category.getName() != null && category.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                filtered.add(category);
            }
        }
        notifyDataSetChanged();
        if (activity instanceof SearchAppsActivity) {
            ((SearchAppsActivity) activity).updateEmptyState(filtered);
        }
    }
}
