/*
 * Builds a panel for choosing which users belong to a group, filtering them by name, and saving or
 * deleting the group in the session's group list. inflateLayout must run first so the views and
 * the list exist, and setGroup must supply the group before the save or delete buttons are used.
 * The user list and its filtered copy are shared with the inner adapter. The adapter reads the
 * filtered copy and writes each user's checked flag as boxes are toggled. Saving turns those flags
 * into the group's members, stores the session metadata through DbManager and closes the panel
 * through the activity.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UserListVO;
import com.drona5.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupEditor implements OnClickListener{

	private RelativeLayout rootLayout;
	private RecommendActivity activity;
	private ListView listView;
	private Typeface typeface;
	private EditText searchInput;
	private Button typeButton,categoryButton;
	/**
	 * Users currently shown in the list; it starts as a copy of users and is rebuilt by filtering,
	 * so clearing it leaves users intact.
	 */
	private ArrayList  filteredUsers;
	private EditText groupNameInput;
	/**
	 * Every user that can be picked; saveGroup walks this list rather than the filtered one, so
	 * checked users hidden by a search still count.
	 */
	private ArrayList users;
	private GroupsVO group;
	/**
	 * True from the end of inflateLayout until the next filterUsers call; while it is true an
	 * empty query leaves the list as it is.
	 */
	private boolean listReady = false;
	
	public GroupEditor(Activity activity,ArrayList users){
		// The cast means the panel works only inside a RecommendActivity; any other activity
		// throws ClassCastException here.
		this.activity = (RecommendActivity) activity;
		this.users = users;
		filteredUsers = new ArrayList(users);
		this.typeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");
	}
	
	public void inflateLayout(int layoutId){
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		rootLayout = (RelativeLayout) inflater.inflate(layoutId, null);
		listView = (ListView) rootLayout.findViewById(R.id.listView);
				
		UserListAdapter adapter = new UserListAdapter(activity);
		listView.setAdapter(adapter);
		
		typeButton = (Button) rootLayout.findViewById(R.id.type);
		typeButton.setTypeface(typeface);
		
		RelativeLayout topBarLayout = (RelativeLayout) rootLayout.findViewById(R.id.topBar);
		ImageView back = (ImageView) rootLayout.findViewById(R.id.back);
		groupNameInput = (EditText) rootLayout.findViewById(R.id.groupname);
		categoryButton = (Button) rootLayout.findViewById(R.id.category);
		TextView categoryTitle = (TextView) rootLayout.findViewById(R.id.categoryname);
		searchInput = (EditText) rootLayout.findViewById(R.id.searchtitle);
		back.setScaleType(ScaleType.FIT_START);
		
		Utils.setLayoutHeightFromDisplay(topBarLayout,activity);
		
		categoryButton.setTypeface(typeface);
		groupNameInput.setTypeface(typeface);
		categoryTitle.setTypeface(typeface);
		// The text size is applied in pixels, taken from the session's status value.
		categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,SessionState.getInstance().getStatus());

		typeButton.setOnClickListener(this);
		categoryButton.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// Each edit of the search box re-filters the list once the new text is in place, in
		// afterTextChanged.
		searchInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				filterUsers(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}});
		// Set last, so the first empty-text callback after inflating skips the reset in
		// filterUsers.
		listReady = true;
	}
	
	
	/**
	 * Restores the full user list in place, keeping the same list object that the adapter reads.
	 */
	private void resetFilter(){
		filteredUsers.clear();
		filteredUsers.addAll(users);
	}

	public View getView(){
		return rootLayout;
	}
	
	/**
	 * Returns the position of the first entry whose fuid equals the item's, ignoring case, or 0
	 * when none does; callers treat 0 as not found.
	 */
	private int indexOfUser(ArrayList list,UserListVO item){
		for(int i = 0;i < list.size();i++){
			UserListVO user = (UserListVO) list.get(i);
			if(user.getFuid().equalsIgnoreCase(item.getFuid())){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Rebuilds the group's members from the checked flags and saves only when a name and at least
	 * one member are present.
	 */
	private void saveGroup(){
		
		// An empty name stops the save before the member list is touched.
		if(groupNameInput.getText().toString().equalsIgnoreCase("")){
			NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.empty_group_name), 11,0,false,"");
			return;
		}
		// Membership is rebuilt from scratch, so users unchecked since the last save drop out.
		group.getUsersOfGroup().clear();
		for(int i = 0,len = users.size();i < len;i++){
			UserListVO user = (UserListVO) users.get(i);
			if(user.isChecked()){
				// Flags are cleared as they are read, so the list shows nothing checked the next
				// time it is drawn.
				user.setChecked(false);
				if(indexOfUser(group.getUsersOfGroup(), user) == 0){
					// actualIndex records the position the user takes; for example, the third user
					// added gets 2.
					user.setActualIndex(group.getUsersOfGroup().size());
					group.getUsersOfGroup().add(user);
				}
			}else{
				int index = indexOfUser(group.getUsersOfGroup(), user);
				if(index != 0){
					group.getUsersOfGroup().remove(group.getUsersOfGroup().get(index));
				}
			}
		}
			
		if(group.getUsersOfGroup().size() > 0 && !(groupNameInput.getText().toString().equalsIgnoreCase(""))){
			
			group.setName(groupNameInput.getText().toString());
			// A group not yet in the session list is appended, with actualIndex equal to the
			// list's old size, so the first group gets 0.
			if(!SessionState.getInstance().getMeta().getApplicationVO().getGroupList().contains(group)){
				group.setActualIndex(SessionState.getInstance().getMeta().getApplicationVO().getGroupList().size());
				SessionState.getInstance().getMeta().getApplicationVO().getGroupList().add(group);
			}
			activity.refreshAdapter();
			// Persists the whole session metadata, not just this group.
			DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
			activity.hideGroupPanel();
		}else if(groupNameInput.getText().toString().equalsIgnoreCase("")){
			NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.empty_group_name), 11,0,false,"");
		}else if(group.getUsersOfGroup().size() <= 0){
			NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.not_selected_any_answer), 11,0,false,"");
		}
	}
	
	/**
	 * Keeps users whose name contains the query as plain text, ignoring case; Pattern.quote stops
	 * characters like '.' or '*' from acting as regex syntax. For example, "an" keeps "Anna" and
	 * "Dan".
	 */
	private void filterUsers(String query){
		if(!query.equals("")){
			filteredUsers.clear();
			boolean hasResult = false;
			for(int i = 0;i < users.size();i++){
					UserListVO user = (UserListVO) users.get(i);
					Pattern passwordPattern  = null;
					String user_title = user.getName();
					
					passwordPattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
					Matcher userMatcher = passwordPattern.matcher(user_title);
					
					if(userMatcher.find()){
						filteredUsers.add(user);
						hasResult = true;
					}
			}
			
			// The list is rebuilt whether or not any user matches, so the adapter sees the change.
			if(hasResult){
				refreshList();
			}else{
				refreshList();
			}
		}else{
			// An empty query restores every user, except on the first callback after
			// inflateLayout.
			if(!listReady){
				resetFilter();
				refreshList();
				}
		}
		// Cleared on every call, so later empty queries do reset the list.
		listReady = false;
	}
	
	public void setGroup(GroupsVO group){
		this.group = group;
	}
	
	/**
	 * A fresh adapter is attached so the ListView rebuilds every row from filteredUsers.
	 */
	private void refreshList(){
		listView.setAdapter(null);
		UserListAdapter adapter = new UserListAdapter(activity);
		listView.setAdapter(adapter);
		((UserListAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			activity.hideGroupPanel();
			break;
		case R.id.category:
		
			// The button's label decides its role: Cancel just closes, Delete removes the group,
			// and any other label does nothing.
			String action = categoryButton.getText().toString();	
			if(action.equals(activity.getResources().getString(R.string.cancel))){
				activity.hideGroupPanel();
			}else if(action.equals(activity.getResources().getString(R.string.delete))){
				group.setName(groupNameInput.getText().toString());
				if(SessionState.getInstance().getMeta().getApplicationVO().getGroupList().contains(group)){
					SessionState.getInstance().getMeta().getApplicationVO().getGroupList().remove(group);
					// Metadata is written only when the group was in the list; the panel closes
					// either way.
					DbManager.getInstance().updateMetaData(SessionState.getInstance().getMeta());
				}
				activity.refreshAdapter();
				activity.hideGroupPanel();
			}
			break;
		case R.id.type:
			saveGroup();
			break;
		}
	}
	
/**
 * Shows filteredUsers as one checkbox per row, reading the outer fields directly so that filtering
 * changes what it shows.
 */
public class UserListAdapter extends BaseAdapter {
	 
        private LayoutInflater inflater;
        private Context context;
 
        public UserListAdapter(Context context){
                inflater = LayoutInflater.from(context);
                this.context = context;
        }
 
        @Override
        public int getCount() {
                return filteredUsers.size();
        }
 
        @Override
        public UserListVO getItem(int position) {
                return (UserListVO) filteredUsers.get(position);
        }
 
        @Override
        public long getItemId(int position) {
                return position;
        }
        /**
         * Explains why a user can't be picked; a missing user is reported before one that doesn't
         * allow recommending.
         */
        private void showUserWarning(View v,UserListVO user){
        	if(!user.isExists()){
    			NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.recommenduser_not_exists), 11,0,false,"");
    		}else if(!user.isRecommendongAllowed()){
    			NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.recommenduser_not_recommendable), 11,0,false,"");
    		}
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                
            	final UserListVO user = getItem(position);
            	// A new CheckBox is built for every row, and convertView is not reused.
            	CheckBox checkBox = new CheckBox(context);
            	checkBox.setTextColor(Color.BLACK);
            	checkBox.setTypeface(typeface);
            	checkBox.setText(getItem(position).getName());
                
            	// Only users who exist and allow recommending get their stored state shown; others
            	// keep the box's default unchecked state.
            	if(user.isExists() && user.isRecommendongAllowed()){
            		if(user.isChecked()){
            			checkBox.setChecked(true);
            		}else{
            			checkBox.setChecked(false);
            		}
		    	}
            	
            	// Attached after setChecked, so restoring the stored state above does not fire
            	// this listener.
            	checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// Writes straight to the shared user object, which saveGroup reads later.
						if(isChecked){
							user.setChecked(true);
						}else{
							user.setChecked(false);
						}
					}
            		
            	});
            	
            	// Every click calls showUserWarning, which stays silent for users who exist and
            	// allow recommending.
            	checkBox.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						showUserWarning(v, user);					}
            		
            	});

            return checkBox;
        }
}
}
