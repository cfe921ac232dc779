/*
 * Marker interface with no methods; GestureView.setStateListener discards it.
 */
package app.gesture;

public interface StateListener {
}
