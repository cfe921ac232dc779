/*
 * Marker interface with no methods; GestureView.setEmptyListener discards it.
 */
package app.gesture;

public interface EmptyListener {
}
