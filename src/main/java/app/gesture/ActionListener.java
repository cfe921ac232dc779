/*
 * Marker interface with no methods; GestureView.setActionListener discards it.
 */
package app.gesture;

public interface ActionListener {
}
