/*
 * Scroll view that moves the first children of its single child layout at fractions of the scroll
 * offset to give a parallax effect. readAttributes loads the speeds, the fade factor and the layer
 * count from XML. After inflation, attachLayers wraps up to maxParallaxChildren children in
 * ParallaxLayer objects. On each scroll change every layer is shifted and optionally faded, and
 * the change is then passed to the optional listener.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.listeners.ScrollChangeListener;
import com.drona5.R;
import app.widgets.ViewAnimator;

import java.util.ArrayList;

public class ParallaxScrollView extends ScrollView {
    public int maxParallaxChildren = 1;
    public float speedMultiplier = 1.9f;
    public float initialSpeed = 1.9f;
    public float scaleFactor = -1.0f;

    /**
     * Untyped list of ParallaxLayer objects, read back as ViewAnimator in onScrollChanged.
     */
    public ArrayList layers = new ArrayList();

    public ScrollChangeListener scrollListener = null;


    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        // Attribute indexes follow the order of the R.styleable.ParallaxScroll array; the defaults
        // match the field initialisers.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ParallaxScroll);

        initialSpeed = a.getFloat(3, 1.9f);
        scaleFactor = a.getFloat(0, -1.0f);

        speedMultiplier = a.getFloat(2, 1.9f);
        maxParallaxChildren = a.getInt(4, 1);

        a.recycle();
    }

    public final void attachLayers() {
        // With no child, or a child that is not a layout, no layers are attached and scrolling
        // only notifies the listener.
        if (getChildCount() <= 0 || !(getChildAt(0) instanceof ViewGroup))
            return;

        ViewGroup parentLayout = (ViewGroup) getChildAt(0);
        // For example, a limit of 1 and a layout with 3 children wraps only the first child.
        final int parallaxChildren = Math.min(maxParallaxChildren, parentLayout.getChildCount());

        for (int i = 0; i < parallaxChildren; i++) {
            ParallaxLayer layer = new ParallaxLayer(parentLayout.getChildAt(i));
            layers.add(layer);
        }
    }

    public void setScrollListener(ScrollChangeListener l) {
        scrollListener = l;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        attachLayers();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each layer moves by t / speed, and speed grows by speedMultiplier per layer; with the
        // defaults and t = 190, layer 0 moves 100 and layer 1 (speed 3.61) moves about 52.
        float speed = initialSpeed;
        float alpha = scaleFactor;
        for (ViewAnimator layer : (ArrayList<ViewAnimator>) layers) {
            layer.setTranslationY(((float) t) / speed);
            speed *= speedMultiplier;
            // A scaleFactor of -1 turns fading off; with scaleFactor 2 and t = 100, layer 0 gets
            // 100 / 200 = 0.5, alpha becomes 1, and layer 1 gets 100 / 100 = 1.0.
            if (alpha != -1.0f) {
                layer.setAlpha(t <= 0 ? 1.0f : 100.0f / (t * alpha));
                alpha /= scaleFactor;
            }
            layer.commitAnimations();
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public class ParallaxLayer extends ViewAnimator {
        public ParallaxLayer(View v) {
            super(v);
        }

        @Override
        public void animateTranslationY(View view, float translationY) {
            // offsetTopAndBottom moves the view relative to where it is now, so the stored offset
            // is subtracted first; going from 40 to 100 moves the view by 60.
            view.offsetTopAndBottom(((int) translationY) - offset);
            offset = (int) translationY;
        }
    }
}
