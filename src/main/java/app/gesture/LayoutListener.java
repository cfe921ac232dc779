/*
 * Marker interface with no methods; GestureView.setLayoutListener discards it.
 */
package app.gesture;

public interface LayoutListener {
}
