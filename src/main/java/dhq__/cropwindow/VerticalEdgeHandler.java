/*
 * Resizes the crop rectangle when its left or right edge is dragged, keeping the target aspect
 * ratio. It first moves the dragged edge, then derives a new height from the new width and shifts
 * top and bottom equally about the center. If either of those edges lies outside the image margin,
 * and moving would not push the rectangle out of bounds, that edge snaps to the image. The
 * opposite edge is offset by the negated snap amount, and the dragged edge is readjusted for the
 * ratio.
 */
package dhq__.cropwindow;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;
import app.geometry.RangeMath;

/**
 * Handler for a touch interaction ocurring on a vertical line.
 */
public class VerticalEdgeHandler extends EdgeHandler {
  /**
   * The same edge as secondEdge, kept for direct use in resizeEdges.
   */
  public Edge edge;

  /**
   * Create an instance for a given line (left or right).
   */
  public VerticalEdgeHandler(Edge edge) {
    // Passed as the second edge, the slot that computeDistance compares against LEFT and RIGHT.
    super(null, edge);
    this.edge = edge;
  }

  @Override
  public void resizeEdges(float x, float y, float targetAspectRatio, Rect imageRect,
      float snapRadius) {
    edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
    float left = Edge.LEFT.getCoordinate();
    float top = Edge.TOP.getCoordinate();
    float right = Edge.RIGHT.getCoordinate();
    float bottom = Edge.BOTTOM.getCoordinate();
    float height = bottom - top;
    // Example: height 300 and newHeight 240 give an adjustment of 30, so top moves +30 and bottom
    // −30 about the same center.
    float newHeight = RangeMath.normalizeValue(left, right, targetAspectRatio);
    float adjustment = (height - newHeight) / 2;
    top += adjustment;
    bottom -= adjustment;
    Edge.TOP.setCoordinate(top);
    Edge.BOTTOM.setCoordinate(bottom);
    // Top is checked before bottom, and the bottom check sees the coordinates left by any top
    // snap.
    if (Edge.TOP.isOutsideMargin(imageRect, snapRadius) && !edge
        .isNewRectangleOutOfBounds(Edge.TOP, imageRect,
            targetAspectRatio)) {
      adjustment = Edge.TOP.snapToRect(imageRect);
      Edge.BOTTOM.offset(-adjustment);
      // Recomputes the dragged edge from the ratio, since the snap changed the height.
      edge.adjustCoordinate(targetAspectRatio);
    }

    if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius) && !edge
        .isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect,
            targetAspectRatio)) {
      adjustment = Edge.BOTTOM.snapToRect(imageRect);
      Edge.TOP.offset(-adjustment);
      edge.adjustCoordinate(targetAspectRatio);
    }
  }
}
