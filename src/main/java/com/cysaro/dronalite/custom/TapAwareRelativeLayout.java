/*
 * Relative layout that calls its own performClick when a gesture seen during interception ends
 * without moving more than touchSlop from where it went down. It never intercepts events itself;
 * the result always comes from the base layout.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TapAwareRelativeLayout extends RelativeLayout {

    public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ten density-independent pixels expressed in pixels; at density 2.0 this is 20.
     */
    public final float touchSlop = getResources().getDisplayMetrics().density * 10;
    public boolean moved;
    public float downX;
    public float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture starts out counted as a tap until a move goes past the slop.
                moved = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // ACTION_UP is the last case, so no break is needed after it.
                if (!moved) {
                    performClick();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
