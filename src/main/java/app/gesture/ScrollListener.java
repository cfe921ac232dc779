/*
 * Called by GestureView.notifyScroll with the two deltas unchanged.
 */
package app.gesture;

public interface ScrollListener {
    void onScroll(int dx, int dy);
}
