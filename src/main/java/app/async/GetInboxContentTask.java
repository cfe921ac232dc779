/*
 * Loads the first page of inbox content for a ListActivity and rebuilds the activity's feed list
 * when the newest inbox item has changed. doInBackground reads the channel and user ids, builds
 * the request through the activity with page size "10", and sends it. onPostExecute parses the
 * reply through the activity, compares the first item's Inbox_id with the current head of
 * mainList, and on a change saves the response and refills mainList from inboxList. The task reads
 * and writes many activity fields directly: mainList, inboxList, inboxLoadCount, footerView,
 * swipeContainer and the static loadMoreInboxAllowed.
 */
package app.async;

import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.drona5.R;

import app.adapters.FeedListAdapter;
import app.core.SessionState;
import app.db.DbManager;
import app.widgets.HeightAnimation;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class GetInboxContentTask extends AsyncTask<String, String, String> {
	public ListActivity activity;
    public AppVO appVo;
	public String result,pageSize="10";
	public GifImageView loadingView;
	
	public GetInboxContentTask(ListActivity activity,AppVO appVo)
	{
		this.activity=activity;
         this.appVo=appVo;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute(); 
	}

	public String doInBackground(String... inboxID) {
		try {
			String channel_id=DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(activity.getApplicationContext()),activity.getApplicationContext());
					String count="10";
			pageSize=count;
			
			
			String uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(activity.getApplicationContext()));
		    // The search text is cleared before building the request, so this load is not filtered
		    // by a previous search.
		    activity.searchText="";
		    JSONObject object=activity.buildInboxRequestJson(channel_id,"0",pageSize,uid);
			
			Utils.logMessage("d", "user json", object.toString());

			// When data is not allowed, the task returns "offline" without sending anything. If an
			// exception is thrown earlier, the result field stays null and the post step only
			// resets the UI.
			if(Utils.isSeamlessDataAllowed(activity))
			result=activity.apiClient.sendRequest(object.toString(),"ContentInbox.aspx", 276);
			else
			{
				return "offline";
			}
		} catch (Exception ex) {
			Utils.logException(ex, "GetInboxContent-doInBack-Ex", "ListActivity");
		}
		return result;
	}

	@Override
	public void onPostExecute(String result) {
		super.onPostExecute(result);
		String message="";
		try{
			if(result!=null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline"))	{	
				// The parse reads the result field, which holds the same reply as the parameter,
				// and takes element 0 of moduleInbox as the newest item.
				JSONObject object= (JSONObject) activity.parseJsonObject(this.result).optJSONArray("moduleInbox").get(0);
				String inboxId=object.has("Inbox_id")?object.optString("Inbox_id"):"";
				
				// An empty list is always rebuilt;
				// loadMoreInboxAllowed and the refresh spinner are still reset below.
				if(activity.mainList.isEmpty() || ! activity.mainList.getFirst().getInbox_id().equals(inboxId))
				{
					activity.saveInboxResponse(result);
					activity.mainList.clear();
					// The loop copies the first inboxLoadCount entries of inboxList into mainList,
					// skipping ids already present, so a duplicated inbox id appears once.
					// inboxLoadCount must not exceed inboxList's size.
					for (int j = 0; j < activity.inboxLoadCount; j++) {
						if(!Utils.containsInboxId(activity.mainList, activity.inboxList.get(j).getInbox_id()))
						activity.mainList.add(activity.inboxList.get(j));
					}
					if(activity.mainList.size()>0)
					{
						activity.setFeedAdapter(new FeedListAdapter(activity, activity, 0, activity.mainList,appVo));		
					
						if(activity.getFeedAdapter() != null)
						{
							activity.getFeedAdapter().notifyDataSetChanged();
							activity.mainListView.setAdapter(activity.getFeedAdapter());
						}
						else
						{
							activity.mainListView.setAdapter(activity.getFeedAdapter());
						}
					}
					
					
					
					// Pending inbox notifications are cleared only when the list was actually
					// rebuilt.
					DbManager.getInstance().clearPendingInboxNotifications();
					if(activity.getFeedAdapter() != null)
					{
						// The adapter is not refreshed here while the footer is visible.
						if(activity.footerView.getVisibility()!=View.VISIBLE)
						activity.getFeedAdapter().notifyDataSetChanged();
					}

					
										
					try{
						JSONObject object2=new JSONObject(result);
						String response="";
						if(object2.has("resp")){
							response=object2.optString("resp");
							// A resp of "0" or "1" selects server_unreachable, while "4" or a
							// missing resp selects no_content. The message is shown only by the
							// block below.
							if(response.equals("0") || response.equals("1"))
							{
								message=activity.getResources().getString(R.string.server_unreachable);
							}
							else if(response.equals("4"))
							{
								message=activity.getResources().getString(R.string.no_content);
							}

						}
						else
						{
							message=activity.getResources().getString(R.string.no_content);
						}
					}
					catch(Exception ex){
						Utils.logException(ex, "GetInboxContent-PostExec", "ListActivity");
					}
				}
			}
			else
			{
					if("offline".equalsIgnoreCase(result))
					{
						message=activity.getResources().getString(R.string.you_are_offline);
					}
					else if("timedout".equalsIgnoreCase(result))
					{
						message=activity.getResources().getString(R.string.connection_timeout_exception);
					}
			}
				// Nothing in this class assigns loadingView. When it is null, no status text is
				// shown.
				if(loadingView!=null && loadingView.getVisibility()==View.VISIBLE)
				{
					loadingView.setVisibility(View.GONE);
					if(activity.cachedInboxList.size()==0 && activity.inboxList.size()==0)
					{
						// An empty message, for example after an unchanged inbox, falls back to
						// server_unreachable.
						message=message.equalsIgnoreCase("")?activity.getResources().getString(R.string.server_unreachable):message;
						activity.contentStatsText.setText(message);
						HeightAnimation anim=new HeightAnimation(activity.contentStatsText,1000,0);
						anim.setInitialHeight(activity.contentStatsText.getHeight());
						activity.contentStatsText.startAnimation(anim);
					}
				}
			
		}catch (Exception e) {
			Utils.logException(e, "GetInboxContent-PostExec1", "ListActivity");
		}

		// Loading more is re-enabled after every outcome, including offline replies and
		// exceptions.
		ListActivity.loadMoreInboxAllowed = true;
		
		try{
		if(activity.getFeedAdapter() != null)
		{
			activity.getFeedAdapter().notifyDataSetChanged();
		}

		// The swipe spinner is stopped in all cases, inside its own try so an earlier failure
		// cannot skip it.
		activity.swipeContainer.setRefreshing(false);
		
		}catch (Exception e) {
			Utils.logException(e, "GetInboxContent-PostExec2", "ListActivity");
		}
		

		
	}
	
}
