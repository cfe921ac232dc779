/*
 * Shows the image file named by the "path" extra in a zoomable view capped at scale 4, with a top
 * bar holding a back button. The bar hides itself 3000 ms after the screen opens or after each tap
 * on the image, and a tap also shows it again. A java.util.Timer runs the hide on a background
 * thread and posts the view change back to the UI thread. If the file does not decode at first, it
 * is passed through Utils.encryptOrDecryptFile and decoded again.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.SessionState;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ImageZoomActivity extends AbstractAppPauseActivity implements View.OnClickListener
{
	public ImageZoomView zoomView;
	public String imagePath;
	public FinishReceiver receiver;
	public SharedPreferences pauseResumePrefs17;
	public ImageView backButton;
	
	public RelativeLayout topBar;
    public Timer hideTimer;
    public TimerTask hideTask;
    /**
     * Delay in milliseconds before the top bar hides after the screen opens or after a tap.
     */
    public final long hideDelayMs = 3000; // 3 seconds


	private void registerLockReceiver()
	{
		try
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1);
			intentFilter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, intentFilter, receiver);
		}
		catch (Exception e)
		{
		}
	}
	
	public class FinishReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) 
         {
			 try
			 {
			   if (intent.getAction().equals("finish_all_activities_close_app"))
			   {
					ImageZoomActivity.this.finish();
			   }
			}
			catch(Exception e)
			{
				
			}
         }

    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		SessionState.getInstance().getMeta().getApplicationVO();
		AppUiHelper.applyStatusBarColor(this);
		
		if(!getResources().getBoolean(R.bool.isTablet)) //If the screen is small like a mobile screen then orientation will be always portrait
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		// The intent must carry extras, because getExtras is dereferenced directly; imagePath
		// stays null when "path" is absent.
		if (getIntent().getExtras().containsKey("path"))
		{
			imagePath = getIntent().getExtras().get("path").toString();
		}
		setContentView(R.layout.imagezoomlayout);
		
		zoomView = (ImageZoomView) findViewById(R.id.zoomimage);
		receiver = new FinishReceiver();
		File f =new File(imagePath);
		if(f.exists())
	 	{
	 		// A null result here means the file did not decode as an image in its current form, so
	 		// it is processed before the second decode.
	 		Bitmap bitmap2 = BitmapFactory.decodeFile(f.getAbsolutePath(), null);
			if(bitmap2 == null)
			{
				Utils.encryptOrDecryptFile(f, false, true,false);
			}				 			 		
			Bitmap bitmap = null;
			// Catching Error as well as Exception means an out-of-memory failure during decoding
			// leaves bitmap null instead of crashing the activity.
			try
			{
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), null);
			}
			catch(Error e)
			{	
			}	 
			catch (Exception e) 
			{
			}
			// Once the file decodes, or if it was processed above, it is processed again
			if(bitmap != null || bitmap2 == null)
			{
				// Cases: both decodes succeed, so the file is processed; the first decode failed,
				// so it is processed whatever the second gave; the first succeeded but the second
				// failed, so it is left alone.
				Utils.encryptOrDecryptFile(f, false, true,false);
			}
			
			zoomView.setImageBitmap(bitmap);
			zoomView.setMaxScale(4);
	 	}
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        // Sizes the top bar's height from the display dimensions, using this activity.
        Utils.setLayoutHeightFromDisplay(topBar,this);


        backButton.setOnClickListener(this);
        zoomView.setOnClickListener(this);
        scheduleAutoHide();
    }

    @Override
    public void onDestroy()
    {
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
    	Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
    	Utils.initSessionCallback();
        registerLockReceiver();
        pauseResumePrefs17 = ImageZoomActivity.this.getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
		Utils.handleAppResume(this,pauseResumePrefs17);
		super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.zoomimage:
                // A tap restarts the hide countdown and shows the bar if it is hidden.
                scheduleAutoHide();
                setTopBarHidden(false);
                break;
        }
    }

    /**
     * Cancels any pending hide first, so only one countdown is live at a time. A new Timer is
     * needed because a cancelled Timer cannot schedule further tasks, and the task switches to the
     * UI thread because views must not be changed from the timer thread.
     */
    public final void scheduleAutoHide() {
        cancelAutoHide();

        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTopBarHidden(true);
                    }
                });
            }
        };
        hideTimer.schedule(hideTask, hideDelayMs);
    }

    /**
     * hideTask is never null when hideTimer is set, because scheduleAutoHide assigns both
     * together.
     */
    public final void cancelAutoHide() {
        if (hideTimer != null) {
            hideTask.cancel();
            hideTimer.cancel();
        }
    }

    /**
     * Only switches between VISIBLE and GONE; a bar in any other visibility state is left
     * unchanged.
     */
    public final void setTopBarHidden(boolean hidden) {
        if (hidden) {
            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
            }
        } else {
            if (topBar.getVisibility() == View.GONE) {
                topBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
