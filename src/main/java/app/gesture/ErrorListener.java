/*
 * Stored and returned by GestureView, which never calls onError itself.
 */
package app.gesture;

public interface ErrorListener {
    void onError(Throwable error);
}
