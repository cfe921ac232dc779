/*
 * Builds the content view of a dialog that acts on one transfer: a download (data) or an upload
 * (uploaded), with an optional status that relabels the buttons. The caller constructs it, calls
 * setupView with a layout id, and shows getRootView as the dialog body; onClick depends on the
 * views and fields setupView fills in. When both items are non-null, the download wins everywhere.
 * Each tap is handed to the observer cast to a concrete screen type: DownloadManagerView for
 * downloads, PendingUploadsView for uploads with no status, and UploadListScreen or
 * UploadManagerView when a status is set.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.DownloadQueueChecker;
import app.core.SessionState;
import app.db.DbManager;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick serves the four sections that setupView
 * registers.
 */
public class TransferActionDialog implements OnClickListener
{
	public Activity activity;
	public Dialog MyDialog;
	public Observable observer;
	public TextView titleView;
	public int screenHeight;
	public int screenWidth;
	public RelativeLayout likeSection,topBar,closeSection,cancelSection,openSection, resumeSection;
	public TextView resumeText,cancelText,openText;
	public View myView;
	public Typeface lightTypeface,semiBoldTypeface;
	public DataVO data;
	public UploadedVO uploaded;
	/**
	 * A null status means a pending upload. "sent" and "sent_but_failed" (any case) turn the
	 * buttons into forward/delete and retry/delete; any other value keeps the default labels.
	 */
	public String status = null;
	

	/**
	 * Both typefaces are loaded from assets once here and applied in setupView.
	 */
	public TransferActionDialog(Activity activity,Observable observer, Dialog dialog,DataVO data , UploadedVO uploaded,String status){
		super();
		this.activity = activity;
		this.MyDialog = dialog;
		this.observer = observer;
		lightTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Light.ttf");
		semiBoldTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_SemiBold.ttf");
		this.data = data;
		this.uploaded = uploaded;
		this.status = status;
	}

	/**
	 * The cast needs the layout's root to be a RelativeLayout. This must run before getRootView or
	 * any click, because onClick uses the views found here.
	 */
	public void setupView(int id){


			myView = (RelativeLayout) ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							id, null);
			topBar = (RelativeLayout)myView.findViewById(R.id.topBar);
			likeSection = (RelativeLayout)myView.findViewById(R.id.likeSection);
			closeSection = (RelativeLayout)myView.findViewById(R.id.close_Section);
			screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			titleView = (TextView)myView.findViewById(R.id.message);
			openText = (TextView)myView.findViewById(R.id.openText);
			resumeText = (TextView)myView.findViewById(R.id.resumeText);
			cancelText = (TextView)myView.findViewById(R.id.cancelText);
		
			resumeSection = (RelativeLayout)myView.findViewById(R.id.resume);
			cancelSection = (RelativeLayout)myView.findViewById(R.id.cancel);
			openSection = (RelativeLayout)myView.findViewById(R.id.open);
			closeSection.setBackgroundResource(R.drawable.button_pressed);
			// True when the transfer is currently running, so the button offers pause instead of
			// resume.
			boolean resume =false ;
			if(data!=null){
				titleView.setText(Utils.getJsonStringFromUTF8(data.getTitle()));
				resume = DbManager.getInstance().isVideoDownloadStatusTrue(data.getCid());
			}
			else if(uploaded!=null){
				// If the stored JSON fails to parse, the error is logged and the title stays
				// empty, but the pause/resume state is still set below.
				try{
					JSONObject obj = new JSONObject(uploaded.getJsonObject());
					obj = obj.getJSONObject("data");
					titleView.setText(obj.getString("title"));
				}catch(JSONException ex){
					Utils.logException(ex,"","");
				}
				resume = uploaded.isUploading();
				// Spaces on both sides pad the label, as the delete labels below do.
				cancelText.setText("  "+activity.getResources().getString(R.string.cancel_upload)+"  ");
				
			}

			if(resume == true)
				resumeText.setText(activity.getResources().getString(R.string.pause));
			else
				resumeText.setText(activity.getResources().getString(R.string.resume));
			
			// This runs after the pause/resume labelling, so it takes precedence: an upload with
			// status "sent" shows forward/delete whether or not it is uploading.
			if(status!=null){
				if(status.equalsIgnoreCase("sent"))
				{
					resumeText.setText(activity.getResources().getString(R.string.forward));
					cancelText.setText("  "+activity.getResources().getString(R.string.delete)+"  ");
				}
				else if(status.equalsIgnoreCase("sent_but_failed"))
				{
					resumeText.setText(activity.getResources().getString(R.string.retry));
					cancelText.setText("  "+activity.getResources().getString(R.string.delete)+"  ");
					
				}
			}
		
			
			titleView.setTypeface(semiBoldTypeface);
			resumeText.setTypeface(lightTypeface);
			cancelText.setTypeface(lightTypeface);
			openText.setTypeface(lightTypeface);
			// All four sections share this listener; onClick tells them apart by view id.
			resumeSection.setOnClickListener(this);
			cancelSection.setOnClickListener(this);
			openSection.setOnClickListener(this);
			closeSection.setOnClickListener(this);

			//show resume for unfinished media downloads, hide open for unfinished micro apps
			if(data!=null){
			// Below 100 counts as unfinished. A pdf at 40 shows the resume section, and a cid
			// starting with "microapp_" at 40 hides open. This code only ever makes resume
			// visible; otherwise it keeps its layout default.
			int downloadPercentage =  DbManager.getInstance().getDownloadPercentage(this.data.getCid());
			if((data.getType().equalsIgnoreCase("v") || data.getType().equalsIgnoreCase("audio") || data.getType().equalsIgnoreCase("pdf")) && downloadPercentage < 100)
				resumeSection.setVisibility(View.VISIBLE);
			if(data.getCid().startsWith("microapp_")&& downloadPercentage < 100)
				openSection.setVisibility(View.GONE);
			else
				openSection.setVisibility(View.VISIBLE);
			}
		
	}


	public View getRootView(){
		return myView;
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close_Section :
			MyDialog.dismiss();
			break;
		case R.id.open:
			// Open works only for downloads; for an upload nothing happens and the dialog stays
			// open.
			if(data!=null)
			{
				((DownloadManagerView) observer).openContent(data,true);
				MyDialog.dismiss();
			}
			break;
		case R.id.resume:
			if(data!=null)
			{
				// Starts the download only when it is neither queued nor flagged as running; in
				// every other case the tap pauses it by marking it not downloading.
				if(!DownloadQueueChecker.isEnabled(data.getCid()) && !DbManager.getInstance().isVideoDownloadStatusTrue( data.getCid()))
				{
					((DownloadManagerView) observer).startDownload(data);
				}
				else
				{
					((DownloadManagerView) observer).markNotDownloading(data);
				}

			}
			else if(uploaded!=null)
			{
				if(status==null){
					// An entry for the cid in the session's task map means a live task exists, so
					// it is paused by id; otherwise the stored uploading flag decides between
					// pause and start.
					if(SessionState.getInstance().getSession().getTasks().containsKey(uploaded.getCid())){
						((PendingUploadsView)observer).pauseUploadById(uploaded.getCid());
					}
					else{
						if (uploaded.isUploading())
						{
							((PendingUploadsView)observer).markUploadPaused(uploaded);
						}
						else{
							((PendingUploadsView)observer).startUpload(uploaded);
						}
					}
				}
				else{
					// With a status, this button reads forward or retry, and the action depends on
					// which screen type the observer is.
					if(observer instanceof UploadListScreen)
					((UploadListScreen)observer).openUpload(uploaded);
					else if(observer instanceof UploadManagerView)
					((UploadManagerView)observer).handleItemAction(uploaded,status);
				}
			}
			// The dialog closes after every resume tap, whatever branch ran.
			MyDialog.dismiss();
			break;
		case R.id.cancel:
			if(data!=null)
			{
				// Deleting a download needs isSeamlessDataAllowed; without it a toast is shown and
				// the dialog still closes.
				if(Utils.isSeamlessDataAllowed(activity)){
					((DownloadManagerView) observer).deleteDownload(data);
				}else{
					Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
				}
			}
			else if(uploaded!=null)
			{
				// With no status the pending upload is cancelled at once; with a status, deletion
				// goes through the screen's confirmDelete.
				if(status==null){
					((PendingUploadsView)observer).cancelUpload(uploaded);
				}
				else{
					if(observer instanceof UploadListScreen)
					((UploadListScreen)observer).confirmDelete(uploaded);
					else if(observer instanceof UploadManagerView)
					((UploadManagerView)observer).confirmDelete(uploaded,status);
				}

			}
			MyDialog.dismiss();
			break;
		}
	}

}
