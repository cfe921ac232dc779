package dhq__.cropwindow;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;
import dhq.edgepair.EdgePair;
import app.geometry.RangeMath;

/**
 * Handler class for events involving an edge or an edge pair.
 *
 * Corner handlers, line handlers and the center handler derive from this class.
 */
public abstract class EdgeHandler {

    /**
     * One of the pair of edges that will be handled by this instance.
     */
    public Edge firstEdge;

    /**
     * One of the pair of edges that will be handled by this instance.
     */
    public Edge secondEdge;

    /**
     * The pair of edges currently being handled.
     */
    public EdgePair edgePair;

    /**
     * Either edge may be null. CenterHandler passes none, HorizontalEdgeHandler only the first,
     * and VerticalEdgeHandler only the second.
     */
    public EdgeHandler(Edge firstEdge, Edge secondEdge) {
        this.firstEdge = firstEdge;
        this.secondEdge = secondEdge;
        this.edgePair = new EdgePair(firstEdge, secondEdge);
    }

    /**
     * Get the edges that should currently be handled.
     *
     * This will be both edges if this is a corner handler.  Otherwise, it will
     * be the only edge.
     *
     * @return One or two Edge instances contained in an EdgePair instance.
     */
    public EdgePair getEdgePair() {
        return edgePair;
    }

    /**
     * Perform the resize of the edges.
     *
     * Implemented by CenterHandler, CornerHandler, HorizontalEdgeHandler and
     * VerticalEdgeHandler.
     */
    public abstract void resizeEdges(float x,
            float y,
            float snapMargin,
            Rect bounds,
            float minSize);

    /**
     * Set the order of the edge pair to handle, depending on how the value computed
     * for the touch point compares to the target aspect ratio.
     *
     * @param x x-coordinate of the current touch event
     * @param y y-coordinate of the current touch event
     */
    public EdgePair selectEdgePair(float x, float y, float targetAspectRatio) {
        // When the computed value exceeds the target ratio, secondEdge becomes edgePair.first.
        // CornerHandler moves edgePair.first with the touch and derives edgePair.second from it.
        float distance = computeDistance(x, y);
        if (distance > targetAspectRatio) {
            edgePair.first = secondEdge;
            edgePair.second = firstEdge;
        } else {
            edgePair.first = firstEdge;
            edgePair.second = secondEdge;
        }
        return edgePair;
    }

    /**
     * Compute the value of the crop rectangle's coordinates, with the touch point
     * taking the place of the handled edges.
     *
     * @param pointX x-coordinate of the point
     * @param pointY y-coordinate of the point
     */
    public final float computeDistance(float pointX, float pointY) {
        // The touch point replaces the handled edges. firstEdge is compared with TOP and BOTTOM,
        // secondEdge with LEFT and RIGHT. For handler (TOP, LEFT), touch (50, 20), RIGHT 250 and
        // BOTTOM 220, the values (50, 20, 250, 220) are passed to RangeMath.slope.
        float lineX = (secondEdge == Edge.LEFT) ? pointX : Edge.LEFT.getCoordinate();
        float lineY = (firstEdge == Edge.TOP) ? pointY : Edge.TOP.getCoordinate();
        float width = (secondEdge != Edge.RIGHT) ? Edge.RIGHT.getCoordinate() : pointX;
        float height = (firstEdge != Edge.BOTTOM) ? Edge.BOTTOM.getCoordinate() : pointY;
        return RangeMath.slope(lineX, lineY, width, height);
    }

    /**
     * Move the edge by the specified amount
     */
    public void moveEdges(float dx,
            float dy,
            Rect bounds,
            float snapRadius) {
        // Null edges are skipped, so single-edge handlers move only their own edge.
        EdgePair edgePair = getEdgePair();
        Edge edge1 = edgePair.first;
        Edge edge2 = edgePair.second;
        if (edge1 != null) edge1.adjustCoordinate(dx, dy, bounds, snapRadius, 1);
        if (edge2 != null) edge2.adjustCoordinate(dx, dy, bounds, snapRadius, 1);
    }
}
