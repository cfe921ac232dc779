/*
 * Sizes the first child of the content view to the visible window area, so the layout shrinks when
 * a keyboard covers part of it. A global layout listener measures on every pass and writes only
 * changed heights. Call register, then unregisterListener, then release, since release nulls the
 * observer.
 */
package app.core;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

/**
 * Helper to resize container height on keyboard height change
 */
public class KeyboardHeightTracker {

    public Rect visibleFrame;
    public int lastHeight;
    public ViewGroup contentRoot;
    public ViewTreeObserver observer;
    public View contentChild;
    public FrameLayout.LayoutParams contentParams;
    public final AbstractAppPauseActivity activity;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()  {

        @Override
        public void onGlobalLayout() {
            if (contentRoot == null) {
                return;
            }
            contentRoot.getWindowVisibleDisplayFrame(visibleFrame);

            int statusBarHeight = getStatusBarHeight();
            // The XOR makes this the negation of resumePending. When resumePending is false, the
            // status bar height is added back: a 1200 px frame with a 60 px bar gives 1260.
            int filterState = (activity.resumePending ? 1 : 0) ^ 1;
            int currentHeight = filterState != 0 ? statusBarHeight + visibleFrame.height() : visibleFrame.height();

            // lastHeight starts at 0, so the first pass always applies a height.
            if (currentHeight != lastHeight) {
                contentParams.height = currentHeight;
                contentChild.requestLayout();
                lastHeight = currentHeight;
            }
        }
    };

    /**
     * The activity must be an AbstractAppPauseActivity whose content view has a first child with
     * FrameLayout params, or the casts throw.
     */
    public KeyboardHeightTracker(Activity activity) {
        visibleFrame = new Rect();
        lastHeight = 0;
        this.activity = (AbstractAppPauseActivity) activity;
        this.contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
        this.contentChild = contentRoot.getChildAt(0);
        this.contentParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
    }

    /**
     * Get StatusBar height in pixels.
     *
     * @return height in pixels.
     */
    public int getStatusBarHeight() {
        Rect rectangle= new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    public void release() {
        contentChild = null;
        contentRoot = null;
        observer = null;
    }

    public void unregisterListener() {
        if (this.observer.isAlive()) {
            this.observer.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void register() {
        if (observer == null || !observer.isAlive()) {
            // A new observer is fetched when none is held or the old one is dead, because a dead
            // observer rejects added listeners.
            observer = contentChild.getViewTreeObserver();
        }
        observer.addOnGlobalLayoutListener(layoutListener);
    }
}
