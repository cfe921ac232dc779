/*
 * Resizes the crop rectangle when its top or bottom edge is dragged, keeping the target aspect
 * ratio. It first moves the dragged edge, then derives a new width from the new height and trims
 * or widens both sides equally about the center. If a side edge then lies outside the image
 * margin, and moving would not push the rectangle out of bounds, that side snaps to the image. The
 * opposite side is offset by the negated snap amount, and the dragged edge is readjusted for the
 * ratio.
 */
package dhq__.cropwindow;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;
import app.geometry.RangeMath;

/**
 * Handler for a touch interaction ocurring on a horizontal line.
 */
public class HorizontalEdgeHandler extends EdgeHandler {
  /**
   * The same edge as firstEdge, kept for direct use in resizeEdges.
   */
  public Edge edge;

  /**
   * Create a new instance to handle a given edge (top or bottom)
   */
  public HorizontalEdgeHandler(Edge edge) {
    // Passed as the first edge, the slot that computeDistance compares against TOP and BOTTOM.
    super(edge, null);
    this.edge = edge;
  }

  @Override
  public void resizeEdges(float x, float y, float targetAspectRatio,
      Rect imageRect, float snapRadius) {
    edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
    float left = Edge.LEFT.getCoordinate();
    float top = Edge.TOP.getCoordinate();
    float right = Edge.RIGHT.getCoordinate();
    float bottom = Edge.BOTTOM.getCoordinate();
    float width = right - left;
    // Example: width 200 and newWidth 160 give an adjustment of 20, so left moves +20 and right
    // −20, keeping the center fixed.
    float newWidth = RangeMath.scaleDelta(top, bottom, targetAspectRatio);
    float adjustment = (width - newWidth) / 2;
    left += adjustment;
    right -= adjustment;
    Edge.LEFT.setCoordinate(left);
    Edge.RIGHT.setCoordinate(right);
    // Both side edges are checked in turn, so after the left edge snaps, the right edge is checked
    // against the updated coordinates.
    if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius) && !edge
        .isNewRectangleOutOfBounds(Edge.LEFT, imageRect,
            targetAspectRatio)) {
      adjustment = Edge.LEFT.snapToRect(imageRect);
      Edge.RIGHT.offset(-adjustment);
      // Recomputes the dragged edge from the ratio, since the snap changed the width.
      edge.adjustCoordinate(targetAspectRatio);
    }

    if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius) && !edge
        .isNewRectangleOutOfBounds(Edge.RIGHT, imageRect,
            targetAspectRatio)) {
      adjustment = Edge.RIGHT.snapToRect(imageRect);
      Edge.LEFT.offset(-adjustment);
      edge.adjustCoordinate(targetAspectRatio);
    }
  }
}
