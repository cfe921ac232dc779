package com.cysaro.dronalite.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;

/**
 * Extends ImageThumbLayout so pan and pinch zoom run through one Matrix, with translation clamped
 * so the image edges stay inside the view.
 */
public class ImageZoomView extends ImageThumbLayout{

    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public Context context2;
    // these parameters are needed for appropriate boundary calculation
    public float[] matrixValues;
    public float imageWidth, imageHeight;
    public float viewWidth, viewHeight;
    public float scaledWidth, scaledHeight;
    public float offsetX, offsetY;
    public float scrollRangeX, scrollRangeY;

    // finger touch related parameters
    public int touchMode = 0;
    public PointF lastTouch = new PointF();
    public PointF downPoint = new PointF();

    // min - max scaling parameters
    public float minScale = 1f;
    public float maxScale = 3f;
    public float currentScale = 1f;

    // we must override constructors to let xml files reference our custom view
    public ImageZoomView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        initLayout(context);
    }


    // initializes all needed data structures and listeners to start zooming-panning
    public final void initLayout(Context context) {
        context2=context;
        // notifies class about zoom changes
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // initialize matrix
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);

        // This assigns the same Matrix object, not a copy, so savedMatrix always follows every
        // later change to matrix.
        savedMatrix=matrix;

        // also we need to change the image scale to matrix, so matrix can handle zooming and panning
        setScaleType(ScaleType.MATRIX);
    }


    public void setMaxScale(float maxScale){
        this.maxScale=maxScale;
    }

    // image can be scaled up or down to fit view before any zoom variable comes in game
    // we must calculate the minimum zoom level,
    // so you cannot scroll your image out of ImageView boundaries
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Divides by zero when no bitmap was set before measuring; float division then gives
        // Infinity or NaN rather than throwing.
        float minWidthScale = viewWidth / imageWidth;
        float minHeightScale = viewHeight / imageHeight;
        // Fit-inside scale, for example a 2000x1000 image in a 1000x1000 view gives min(0.5, 1.0)
        // = 0.5.
        float minimumScale = Math.min(minWidthScale, minHeightScale);
        matrix.setScale(minimumScale, minimumScale);
        setImageMatrix(matrix);
        // currentScale counts zoom relative to the fitted size, so 1 means exactly fitted, not the
        // bitmap's pixel size.
        currentScale = 1;

        // then we calculate needed offset values for centering image on screen
        offsetY = (viewHeight - imageHeight * minimumScale) / 2f;
        offsetX = (viewWidth - imageWidth * minimumScale) / 2f;
        matrix.postTranslate(offsetX, offsetY);

        // Fitted image size on screen, here 1000 by 500.
        scaledWidth = viewWidth - offsetX * 2;
        scaledHeight = viewHeight - offsetY * 2;

        // Pixels the image overhangs the view at this zoom; at scale 1 this is zero or negative,
        // so nothing can pan.
        scrollRangeX = (viewWidth * currentScale - viewWidth) - (2 * offsetX * currentScale);
        scrollRangeY = (viewHeight * currentScale - viewHeight) - (2 * offsetY * currentScale);

        setImageMatrix(matrix);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Because savedMatrix is the same object as matrix, this re-applies the current matrix
        // rather than restoring an earlier state.
        setImageMatrix(savedMatrix);
        return true;
    }

    // we must handle all touch events to perform panning, zooming and click operations with our own code
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so onScaleBegin can switch touchMode to 2
        // before the pan branch below runs.
        scaleDetector.onTouchEvent(event);

        matrix.getValues(matrixValues);
        // Current translation, needed to clamp each pan step against the scroll range.
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];

        PointF currentTouch = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                lastTouch.set(event.getX(), event.getY());
                downPoint.set(lastTouch);
                // Mode 1 means a one-finger pan, mode 2 means pinch, and 0 means idle.
                touchMode = 1;
                // Stops the gallery pager from taking the gesture while a finger is on the image.
                ImageGalleryActivity.disallowParentIntercept();
                break;
            case MotionEvent.ACTION_MOVE :
                // if its panning, we must handle translations
                if (touchMode == 1) {
                    float deltaX = currentTouch.x - lastTouch.x;
                    float deltaY = currentTouch.y - lastTouch.y;
                    // Rounding avoids small float errors when the image is zoomed to exactly the
                    // view width.
                    float scrollX = Math.round(scaledWidth * currentScale);
                    float scrollY = Math.round(scaledHeight * currentScale);
                    // If the image is narrower than the view, horizontal pan is locked and only
                    // vertical pan is clamped.
                    if (scrollX < viewWidth) {
                        deltaX = 0;
                        if (y + deltaY > 0)
                            deltaY = -y;
                        else if (y + deltaY < -scrollRangeY)
                            deltaY = -(y + scrollRangeY);
                    } else if (scrollY < viewHeight) {
                        deltaY = 0;
                        if (x + deltaX > 0)
                            deltaX = -x;
                        else if (x + deltaX < -scrollRangeX)
                            deltaX = -(x + scrollRangeX);
                    } else {
                        // Translation must stay in the range from -scrollRange to 0, so the image
                        // edge never pulls away from the view edge.
                        if (x + deltaX > 0)
                            deltaX = -x;
                        else if (x + deltaX < -scrollRangeX)
                            deltaX = -(x + scrollRangeX);

                        if (y + deltaY > 0)
                            deltaY = -y;
                        else if (y + deltaY < -scrollRangeY)
                            deltaY = -(y + scrollRangeY);
                    }

                    // let the gallery swipe only when the image is not panned horizontally
                    if (deltaX==0) {
                        ImageGalleryActivity.allowParentIntercept();
                    }
                    else{
                        ImageGalleryActivity.disallowParentIntercept();
                    }

                    matrix.postTranslate(deltaX, deltaY);
                    lastTouch.set(currentTouch.x, currentTouch.y);
                }
                break;

            case MotionEvent.ACTION_UP :
                touchMode = 0;
                int xDiff = (int) Math.abs(currentTouch.x - downPoint.x);
                int yDiff = (int) Math.abs(currentTouch.y - downPoint.y);
                // Moves under 3 pixels in both axes between down and up count as a tap.
                if (xDiff < 3 && yDiff < 3)
                    performClick();
                ImageGalleryActivity.allowParentIntercept();
                break;

            case MotionEvent.ACTION_POINTER_UP :
                // Lifting one finger of a pinch ends panning until the next ACTION_DOWN, so the
                // remaining finger does not jump the image.
                touchMode = 0;
                break;
        }
        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    // we must calculate width-height of drawable every time it comes in to use
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Throws on a null bitmap; these sizes feed onMeasure's fit calculation.
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
    }

    // calculates the scaling and sets the boundaries for zooming
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float deltaScale = detector.getScaleFactor();
            // Each step is capped to plus or minus 5 percent so one event cannot jump the zoom.
            deltaScale = (float) Math.min(Math.max(0.95f, deltaScale), 1.05);
            final float previousScale = currentScale;
            currentScale *= deltaScale;

            // scale change exceeds boundaries
            if (currentScale > maxScale) {
                currentScale = maxScale;
                // Recomputes the factor so the matrix lands exactly on the limit, for example 3 /
                // 2.9 ≈ 1.034.
                deltaScale = maxScale / previousScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                deltaScale = minScale / previousScale;
            }

            // change scrollRange values to fit new zoom parameters
            scrollRangeX = (viewWidth * currentScale - viewWidth) - (2 * offsetX * currentScale);
            scrollRangeY = (viewHeight * currentScale - viewHeight) - (2 * offsetY * currentScale);

            // we should also handle situations where
            // scrollable view becomes smaller than the current view on zoom-out
            if (scaledWidth * currentScale <= viewWidth || scaledHeight * currentScale <= viewHeight) {
                matrix.postScale(deltaScale, deltaScale, viewWidth / 2, viewHeight / 2);

                // Only zooming out can push an edge inside the view, so re-clamping is needed only
                // then.
                if (deltaScale < 1f) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];

                    if (deltaScale < 1f) {
                        float scrollX = Math.round(scaledWidth * currentScale);
                        if (scrollX < viewWidth) {
                            if (y < -scrollRangeY)
                                matrix.postTranslate(0, -(y + scrollRangeY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -scrollRangeX)
                                matrix.postTranslate(-(x + scrollRangeX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                matrix.postScale(deltaScale, deltaScale, detector.getFocusX(), detector.getFocusY());

                matrix.getValues(matrixValues);
                float tX = matrixValues[Matrix.MTRANS_X];
                float tY = matrixValues[Matrix.MTRANS_Y];

                // Zooming in about the focus point cannot open a gap at an edge, so only zoom-out
                // is clamped.
                if (deltaScale < 1f) {
                    if (tX < -scrollRangeX)
                        matrix.postTranslate(-(tX + scrollRangeX), 0);
                    else if (tX > 0)
                        matrix.postTranslate(-tX, 0);

                    if (tY < -scrollRangeY)
                        matrix.postTranslate(0, -(tY + scrollRangeY));
                    else if (tY > 0)
                        matrix.postTranslate(0, -tY);
                }
            }
            return true;
        }



        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    }


}
