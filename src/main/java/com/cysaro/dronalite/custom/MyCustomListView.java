/*
 * Scroll view that passes each scroll change, after the base ScrollView has handled it, to an
 * optional ScrollChangeListener set through setScrollListener.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.listeners.ScrollChangeListener;

public class MyCustomListView extends ScrollView {

    public ScrollChangeListener scrollListener = null;

    public MyCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setScrollListener(ScrollChangeListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, scrolling works as in a plain ScrollView.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
    }
}
