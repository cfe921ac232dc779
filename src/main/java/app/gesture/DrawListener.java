/*
 * Renders at a point; GestureView's header and footer getters return null.
 */
package app.gesture;

import android.graphics.Canvas;

public interface DrawListener {
    void draw(Canvas canvas, float x, float y, int index);
}
