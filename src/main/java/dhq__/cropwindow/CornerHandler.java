package dhq__.cropwindow;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;
import dhq.edgepair.EdgePair;

/**
 * Handler for a touch interaction ocurring on a corner
 */
public class CornerHandler extends EdgeHandler {
    public CornerHandler(Edge firstEdge, Edge secondEdge) {
        super(firstEdge, secondEdge);
    }

    /**
     * Resize via the corner.
     */
    @Override
    public void resizeEdges(float x, float y, float targetAspectRatio,
                            Rect imageRect, float snapRadius) {
        // The edge selected first follows the touch. The other is recomputed from it so the target
        // ratio holds.
        EdgePair edgePair = selectEdgePair(x, y, targetAspectRatio);
        Edge movingEdge = edgePair.first;
        Edge fixedEdge = edgePair.second;
        movingEdge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        fixedEdge.adjustCoordinate(targetAspectRatio);
        // If the fixed edge leaves its bounds, constrain it to stay within its bounds. Adjust the
        // moving handle to maintain its aspect ratio.
        if (fixedEdge.isOutsideMargin(imageRect, snapRadius)) {
            // The fixed edge is snapped first, then the moving edge is recomputed from it, which
            // keeps the ratio after clamping.
            fixedEdge.snapToRect(imageRect);
            movingEdge.adjustCoordinate(targetAspectRatio);
        }
    }
}
