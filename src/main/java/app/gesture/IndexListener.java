/*
 * Called by GestureView.notifyItemSelected with the selected position.
 */
package app.gesture;

public interface IndexListener {
    void onItemSelected(int index);
}
