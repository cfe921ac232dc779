/*
 * Image view that shows a bitmap delivered by ImageLoader and opens ImageZoomActivity with its
 * image path when the gesture detector reports a single tap and the file exists. Touch events
 * reach the detector only after imagePath is set. When a load delivers its bitmap, the optional
 * loading indicator is hidden. The context kept at construction is the one used to start the zoom
 * activity.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ImageZoomActivity;

import app.images.ImageLoader;

import java.io.File;

public class ImageThumbLayout extends AppCompatImageView implements ImageLoader.BitmapCallback, android.view.GestureDetector.OnGestureListener {

    public ImageThumbLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // MATRIX draws the bitmap through the image matrix instead of fitting it to the view
        // bounds.
        setScaleType(ImageView.ScaleType.MATRIX);
        this.context = context;
        try {
            // If creating the detector fails, the error is logged and gestureDetector stays null.
            gestureDetector = new GestureDetector(this);
        } catch (Exception ex) {
            Utils.logException(ex, "initLayout", "ImageThumbLayout");
        }
    }

    public ImageThumbLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public ImageThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    //ProgressBar
    public ProgressBar loadingIndicator;

    /**
     * Only the bitmap is used; rotation, stride and the other arguments are ignored.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, int nRotation, int mNativeBitmap, int mStrideW,
                               boolean bWriteBackPending, String strImgPath) {

        if (bitmap != null) {
            try {
                setImageBitmap(bitmap);
            } catch (Exception ex) {
                Utils.logException(ex, "", "");
            }
        }
        // The indicator is hidden even when the bitmap is null, so a finished load never leaves it
        // spinning.
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(GONE);
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFailed() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    //Member variables
    public Context context;
    public String imagePath;


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true on down lets the detector keep tracking the gesture so that it can
        // recognise a tap.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // onTouchEvent passes events on only while imagePath is non-null, so new File receives a
        // path.
        String imgPath = imagePath;
        File f = new File(imgPath);
        // If the file is missing, the tap does nothing.
        if (f.exists()) {
            Intent intent = new Intent(context, ImageZoomActivity.class);
            intent.putExtra("path", imgPath);
            context.startActivity(intent);
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    public GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Before a path is set, touches are ignored entirely; the false return leaves the event
        // unconsumed either way.
        if (imagePath != null)
            gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

}
