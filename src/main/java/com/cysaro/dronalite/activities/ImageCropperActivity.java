/*
 * Shows the image named by the "uri" extra in a crop view and lets the user rotate it in 90-degree
 * steps. Cropping saves the result as a JPEG under the app's files directory and returns that file
 * path to the caller. The image is loaded only after the first layout pass, so the view's real
 * size can be used. A local finish receiver, registered on resume, closes the screen when the
 * close-app action is broadcast.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;
import com.edmodo.cropper.CropImageView;

import app.core.AppUiHelper;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCropperActivity extends AbstractAppPauseActivity {

	public CropImageView cropImageView;
	public Button cropButton, rotateButton;
	public Typeface typeface;
	public FinishReceiver receiver;
	public ProgressBar progressBar;
	public Bitmap b;
	public SharedPreferences pauseResumePrefs15;
	
	/**
	 * Exceptions during registration are ignored, so a failure leaves the screen without the
	 * close-app hook.
	 */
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
        public void onReceive(Context context, Intent intent) {
			try
			{
            if (intent.getAction().equals("finish_all_activities_close_app"))
            {

                finish();
            }
			}
			catch(Exception e)
			{}
        }
    }
	
	/**
	 * Must run after setContentView; both buttons share one regular typeface loaded from assets.
	 */
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		cropButton = (Button) findViewById(R.id.Button_crop);
		rotateButton = (Button) findViewById(R.id.Button_rotate);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		typeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
		cropButton.setTypeface(typeface);
		rotateButton.setTypeface(typeface);
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.image_cropper_screen);
			initViews();
			SessionState.getInstance().getMeta().getApplicationVO();
			AppUiHelper.applyStatusBarColor(this);
			
			if(!getResources().getBoolean(R.bool.isTablet)) {//If the screen is small like a mobile screen then orientation will be always portrait
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			DatabaseHelper dbhelper = DatabaseHelper.getInstance(this);
			receiver = new FinishReceiver();
			Utils.requestGarbageCollection();
			
			progressBar.setVisibility(View.VISIBLE);
			// Before layout the view's width and height are zero. Waiting for the first global
			// layout gives loadCropImage real dimensions, and removing the listener first keeps
			// the load to a single run.
			cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() 
				{
					cropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// The launching intent must carry a "uri" string extra naming the image to
					// load.
					String path = getIntent().getExtras().getString("uri");
					Utils.loadCropImage(path, ImageCropperActivity.this, cropImageView, null, cropImageView.getWidth(), cropImageView.getHeight(),progressBar);
				}
			});
			
			
			cropButton.setOnClickListener(new View.OnClickListener() {

			@Override
				public void onClick(View v) {
					b = cropImageView.getCroppedImage();
					String path = "";
						try 
						{
		                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		                    // Compressed at JPEG quality 50 into memory first, then written to
		                    // disk in one call.
		                    b.compress(Bitmap.CompressFormat.JPEG, 50, bos);

		                    File sourceFile = null;
		                    try {
		                    	// Builds the file name from the user id followed by the user name.
		                    	// For example, id 42 and name "Ann" give
		                    	// ".../dhq/Images/ProfileImages/42Ann.jpeg". createNewFile leaves
		                    	// an existing file in place, and the stream below then overwrites
		                    	// its contents.
		                    	path = getApplicationContext().getFilesDir() + "/dhq/Images/ProfileImages/"+ DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(ImageCropperActivity.this))+SessionState.getInstance().getMeta().getUserVO().getName()+".jpeg";
		                    	sourceFile = new File(path);
								sourceFile.createNewFile();
		                    } catch (Exception e) {
		                    	path = getFilesDir() + "/dhq/Images/ProfileImages/"+ DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(ImageCropperActivity.this))+SessionState.getInstance().getMeta().getUserVO().getName()+".jpeg";
		                    	sourceFile = new File(path);
								sourceFile.createNewFile();
		                    }
		                    FileOutputStream fos = new FileOutputStream(sourceFile);
		                    fos.write(bos.toByteArray());
		                    fos.close();
						}
						catch(Exception e)
						{
							// Logs under code 9080 and returns RESULT_CANCELED; the return stops
							// the success result below from being set.
							Utils.logCrashToFile(9080, "Error in ImageCropperActivity: "+e.toString(), SessionState.getInstance().getDeviceId(ImageCropperActivity.this),ImageCropperActivity.this,e);
							setResult(RESULT_CANCELED);
							finish();
							return;
							
						}
						
						// Reached only when the cropped image was saved.
						Intent intent = new Intent();
						intent.putExtra("bitmap", path);
						// Result code 1 is used instead of RESULT_OK (-1), so the caller must test
						// for 1 to read the "bitmap" path extra.
						setResult(1,intent);
					    finish();
				}
			});
			
			rotateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cropImageView.rotateImage(90);
				}
			});

		}
		catch (Exception e)
		{
			Utils.logCrashToFile(9080, "Error in ImageCropperActivity: "+e.toString(), SessionState.getInstance().getDeviceId(this),this,e);
		}
	}
	
	@Override
	public void onDestroy() {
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
	    	// handleAppResume reads the shared pause/resume preferences before super.onResume, and
	    	// the finish receiver is registered again on every resume.
	    	Utils.initSessionCallback();
			pauseResumePrefs15 = ImageCropperActivity.this.getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
			Utils.handleAppResume(this,pauseResumePrefs15);
			registerLockReceiver();
	        super.onResume();
	    }

	@Override
	public void onStop() {
		super.onStop();
	}

}
