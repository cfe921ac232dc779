/*
 * Wraps the pager placed as its first layout child and turns off clipping so pages drawn past the
 * pager's bounds remain visible; the pager reference is set only once inflation finishes.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Frame around a ViewPager (its child in the layout) that lets neighbouring pages show beside the
 * current one.
 */
public class PagerContainer extends FrameLayout {

    public ViewPager viewPager;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Pages outside the pager's own bounds stay visible.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Before onFinishInflate, or for a container built in code with no inflated child,
        // viewPager stays null; the cast requires the first child to be a ViewPager.
        viewPager = (ViewPager) getChildAt(0);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
