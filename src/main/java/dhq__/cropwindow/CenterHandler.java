package dhq__.cropwindow;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * Handler for a touch interaction ocurring inside a cropping rectangle.  This
 * will produce a "translate" event (i.e. move the rectangle).
 */
public class CenterHandler extends EdgeHandler {

  /**
   * Create a new instance.
   */
  public CenterHandler() {
    // Has no edges. moveEdges is overridden, so the edge pair is never read.
    super(null, null);
  }

  @Override
  public void resizeEdges(float x,
      float y,
      float targetAspectRatio,
      Rect imageRect,
      float snapRadius) {
    // The aspect ratio is ignored. Moving the rectangle keeps its size.
    moveEdges(x, y, imageRect, snapRadius);
  }

  /**
   * Override to move all edges so that the rectangle's center follows the given point.
   */
  @Override
  public void moveEdges(float x,
      float y,
      Rect imageRect,
      float snapRadius) {
    float left = Edge.LEFT.getCoordinate();
    float top = Edge.TOP.getCoordinate();
    float right = Edge.RIGHT.getCoordinate();
    float bottom = Edge.BOTTOM.getCoordinate();
    // x and y become the offset from the current center to the touch point. With left 100 and
    // right 300 the center is 200, so a touch at 250 shifts every edge by +50.
    float tmpX = (left + right) / 2;
    float tmpY = (top + bottom) / 2;
    x = x - tmpX;
    y = y - tmpY;

    Edge.LEFT.offset(x);
    Edge.TOP.offset(y);
    Edge.RIGHT.offset(x);
    Edge.BOTTOM.offset(y);

    // If an edge ends up past the margin, snapToRect pulls it back and the opposite edge is
    // shifted by the returned amount, so the width and height are unchanged.
    if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
      Edge.RIGHT.offset(Edge.LEFT.snapToRect(imageRect));
    } else if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
      Edge.LEFT.offset(Edge.RIGHT.snapToRect(imageRect));
    }

    if (Edge.TOP.isOutsideMargin(imageRect, snapRadius)) {
      Edge.BOTTOM.offset(Edge.TOP.snapToRect(imageRect));
    } else if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
      Edge.TOP.offset(Edge.BOTTOM.snapToRect(imageRect));
    }
  }
}
