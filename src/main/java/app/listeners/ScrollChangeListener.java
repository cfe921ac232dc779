/*
 * Receives the new left and top scroll offsets together with the previous ones.
 */
package app.listeners;

/**
 * Told about every scroll position change of a scroll view.
 */
public interface ScrollChangeListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
