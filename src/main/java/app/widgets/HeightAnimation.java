/*
 * Animates a view's height between zero and initialHeight by rewriting its RelativeLayout
 * parameters on each frame. The constructor resets the height and makes the view visible.
 * applyTransformation then scales initialHeight by the elapsed fraction, growing in mode 0 and
 * shrinking otherwise. At the end it either switches to wrap-content or hides the view.
 */
package app.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class HeightAnimation extends Animation {

    public View view;
    public RelativeLayout.LayoutParams layoutParams;
    public int initialHeight;
    // 0 expands the view, any other value collapses it
    public int mode;

    public HeightAnimation(View v, int duration , int mode) {
        setDuration(duration);
        this.view = v;
        // This is the view's current laid-out height, which is 0 if no layout pass has run yet.
        // setInitialHeight replaces it, and every later frame reads the new value.
        this.initialHeight= v.getHeight();
        // The cast assumes the parent is a RelativeLayout; any other parent throws
        // ClassCastException here.
        layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        this.mode=mode;
        if (mode == 0) {
            layoutParams.height=0;
        }else {
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        v.setVisibility(View.VISIBLE);
    }

    public void setInitialHeight(int initialHeight) {
        this.initialHeight = initialHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if (mode == 0) {
                // Example with initialHeight 200 at interpolatedTime 0.25: expanding gives
                // (int)(200*0.25)=50, while collapsing gives (int)(200*0.75)=150.
                layoutParams.height = (int) (initialHeight * interpolatedTime);
            }else {
                layoutParams.height = (int) (initialHeight *
                        (1 - interpolatedTime) );
            }
            view.requestLayout();
        } else {
            if (mode == 0) {
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            } else {
                // Collapse leaves layoutParams.height at the last computed frame value and relies
                // on GONE to remove the view from layout.
                view.setVisibility(View.GONE);
            }
        }
    }
}
