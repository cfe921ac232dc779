/*
 * Lists users as rows, each with a name, a circular profile photo, a highlight when selected and a
 * divider. The divider is hidden on the last row. toggleSelection flips a row's selected flag and
 * keeps two records of the choice in step: a map from position to user id, holding an empty string
 * when unselected, and a list of the selected ids. getView reads only the row's own flag to decide
 * the highlight.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UserListRow;
import com.drona5.R;

import app.images.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.magicwerk.brownies.collections.GapList;

public class UserListAdapter extends ArrayAdapter<UserListRow> {

	public android.content.Context context;

	public int layoutRes;
	public int mode;

	public List<UserListRow> users;
	public Typeface lightTypeface;
	/**
	 * Keys are list positions. Every position starts with an empty string and holds the user id
	 * only while that row is selected.
	 */
	public Map selectedIds;

	/**
	 * Holds one user id per selected row, in the order the rows were selected.
	 */
	public GapList selectedUserIds;

	public ImageLoader profileLoader;

	public UserListAdapter(android.content.Context context,
			List<UserListRow> objects, int resource, int mode) {
		super(context, resource, objects);
		this.users = objects;
		this.context = context;
		this.layoutRes = resource;
		this.mode = mode;
		profileLoader = new ImageLoader(context);
		selectedIds = new HashMap();
		selectedUserIds = new GapList<String>();

		// The map is seeded only for the rows present at construction time.
		for(int i=0; i<objects.size(); i++) {
			selectedIds.put(i, "");

		}

		lightTypeface = Typeface.createFromAsset(context.getAssets(),
				"Montserrat_SemiBold.ttf");


	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public UserListRow getItem(int position) {
		return (UserListRow) users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder row;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(layoutRes, parent, false);
			row = new ViewHolder();
			row.label = (TextView) convertView.findViewById(R.id.auli_username_tv);
			row.thumb = (ImageView) convertView
					.findViewById(R.id.auli_profile_thumb_iv);
			row.selectLayout = (RelativeLayout) convertView.findViewById(R.id.auli_select_unselect_lay);
			row.containerLayout = (RelativeLayout) convertView.findViewById(R.id.containerLayout);
			row.mViewDivider = convertView.findViewById(R.id.view_divider);

			convertView.setTag(row);
		} else
			row = (ViewHolder) convertView.getTag();

		try{
			// The highlight needs the row to be selected and to have a non-null user id. A
			// NullPointerException raised here is logged, and the view keeps its previous
			// background and selection mark.
			if(users.get(position).getIsSelected() && users.get(position).getUserId() != null){
				convertView.setBackgroundColor(convertView.getResources().getColor(R.color.list_selected_bg));
				row.selectLayout.setVisibility(View.VISIBLE);
			}else{
				row.selectLayout.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}catch(NullPointerException e){
			Utils.logException(e, "", "");
		}

		row.label.setText(users.get(position).getUserName());

		row.label.setTypeface(lightTypeface);

		com.bumptech.glide.Glide.with(context).load(users.get(position).getProfilePicUrl()).placeholder(R.drawable.default_profile).into(row.thumb);

		String image = "";
		if(!TextUtils.isEmpty(users.get(position).getProfilePicUrl()))
			image = users.get(position).getProfilePicUrl();
         final ImageView thumb = row.thumb;
		// This request targets the same ImageView as the plain load above, so Glide replaces that
		// load with this one. An empty URL shows the round placeholder, and a loaded bitmap is
		// shown clipped to a circle.
		com.bumptech.glide.Glide.with(context).load(image).asBitmap().centerCrop()
				.placeholder(R.drawable.default_profile_round)
				.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(thumb) {
					@Override
					protected void setResource(Bitmap resource) {
						// round the loaded bitmap before showing it
						androidx.core.graphics.drawable.RoundedBitmapDrawable create =
								androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
						create.setCircular(true);
						thumb.setImageDrawable(create);
					}
				});

		// Only the last row hides its divider, so a list of 4 users shows dividers under rows 0 to
		// 2.
		if(position == users.size()-1){
			row.mViewDivider.setVisibility(View.GONE);
		}else{
			row.mViewDivider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Flips the row's flag and updates both records. Deselecting writes "" back into the map and
	 * removes the first matching id from the list. It does not call notifyDataSetChanged, so the
	 * highlight changes only when the list is next redrawn.
	 */
	public void toggleSelection(int position) {

		if(!users.get(position).getIsSelected()){
			users.get(position).setIsSelected(true);
			selectedIds.put(position, users.get(position).getUserId());
			selectedUserIds.add(users.get(position).getUserId());
		}
		else {
			users.get(position).setIsSelected(false);
			selectedIds.put(position, "");
			selectedUserIds.remove(users.get(position).getUserId());
		}
	}

	public class ViewHolder {

		public TextView label;
		public ImageView thumb;
		public RelativeLayout selectLayout;
		public RelativeLayout containerLayout;
		public View mViewDivider;
	}

}
