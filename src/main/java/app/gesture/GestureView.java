/*
 * Keeps four listener fields, set through setters. Three of them are fired by dispatchEvent,
 * notifyItemSelected and notifyScroll, and each call is skipped when its listener is null. The
 * error listener is only stored and returned. The remaining setters discard their argument, and
 * the hooks do nothing or return false or null, so any behaviour beyond those three relays must
 * come from an override.
 */
package app.gesture;

import android.view.MotionEvent;

import app.events.ViewEvent;
import app.listeners.EventListener;

/**
 * Base class holding optional callbacks; most hooks are no-ops meant to be overridden.
 */
public class GestureView {
    /**
     * Holds the EventListener that dispatchEvent forwards to; setDrawListener is its only writer
     * here.
     */
    public EventListener drawListener;
    /**
     * Only stored and returned here, never invoked.
     */
    public ErrorListener errorListener;
    public IndexListener itemListener;
    public ScrollListener scrollListener;

    public void dispatchEvent(ViewEvent event) {
        // Copies the field to a local so the null check and the call use the same listener even if
        // the field is reassigned between them.
        EventListener listener = this.drawListener;
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    public boolean handleError(int errorCode, Throwable error) {
        // False reports the error as not handled.
        return false;
    }

    public void onStateChanged(int state) {
    }

    public boolean onInterceptTouch(MotionEvent event) {
        // Default false, so no touch is intercepted.
        return false;
    }

    public void onProgress(int progress, float percentage) {
    }

    public void handleTouch(MotionEvent event) {
    }

    public DrawListener getHeaderRenderer() {
        // Stays null unless overridden, since setHeaderRenderer stores nothing.
        return null;
    }

    public DrawListener getFooterRenderer() {
        // Stays null unless overridden, since setFooterRenderer stores nothing.
        return null;
    }

    public ErrorListener getErrorListener() {
        return this.errorListener;
    }

    public void setDrawListener(EventListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setHeaderRenderer(DrawListener headerRenderer) {
    }

    public void setFooterRenderer(DrawListener footerRenderer) {
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setItemListener(IndexListener listener) {
        this.itemListener = listener;
    }

    public void setEmptyListener(EmptyListener listener) {
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setActionListener(ActionListener listener) {
    }

    public void setModeListener(ModeListener listener) {
    }

    public void setStateListener(StateListener listener) {
    }

    public void setLayoutListener(LayoutListener listener) {
    }

    public void notifyItemSelected(int position) {
        // Same local-copy pattern as dispatchEvent; the position is passed unchanged.
        IndexListener listener = this.itemListener;
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public void notifyScroll(int deltaX, int deltaY) {
        ScrollListener listener = this.scrollListener;
        if (listener != null) {
            listener.onScroll(deltaX, deltaY);
        }
    }
}
