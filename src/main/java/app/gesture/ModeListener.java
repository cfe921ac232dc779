/*
 * Marker interface with no methods; GestureView.setModeListener discards it.
 */
package app.gesture;

public interface ModeListener {
}
