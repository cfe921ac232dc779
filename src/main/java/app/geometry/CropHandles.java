/*
 * Hit-tests touches against a crop rectangle and computes drag offsets for the crop handles of the
 * overlay library. getTouchedHandle picks a Handle from the touch point, the rectangle edges and a
 * touch radius, usually the value from getTouchRadius, by testing corners, edges and interior with
 * the small predicates below. getHandleOffset then gives the distance from the touch point to that
 * handle's anchor, which lets a drag keep that initial gap. Whether the interior beats the edges
 * depends on the overlay's global guideline setting, read through isFreeAspect on each call.
 */
package app.geometry;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.handle.Handle;

/**
 * A collection of utility methods for handling crop-related operations.
 */
public abstract class CropHandles {
    
    /**
     * Negation of CropOverlayView.showGuidelines(). getTouchedHandle uses it to decide whether the interior
     * takes priority over the edges.
     */
    public static boolean isFreeAspect() { return !(CropOverlayView.showGuidelines()); }

    /**
     * Returns a raw Pair of Float (handle x minus touch x, handle y minus touch y), or null for a
     * null handle; e.g. TOP_LEFT with left 10, top 20 and a touch at (15, 22) gives (-5, -2). Edge
     * handles leave the unused axis at 0.
     */
    public static Pair getHandleOffset(Handle handle, float x0, float y0, float left, float top, float right, float bottom) {
        if (handle == null) return null;

        float xOffset = 0;
        float yOffset = 0;
        switch (handle) {
            case TOP_LEFT:
                xOffset = left - x0;
                yOffset = top - y0;
                break;
            case TOP_RIGHT:
                xOffset = right - x0;
                yOffset = top - y0;
                break;
            case BOTTOM_LEFT:
                xOffset = left - x0;
                yOffset = bottom - y0;
                break;
            case BOTTOM_RIGHT:
                xOffset = right - x0;
                yOffset = bottom - y0;
                break;
            case LEFT:
                xOffset = left - x0;
                break;
            case TOP:
                yOffset = top - y0;
                break;
            case RIGHT:
                xOffset = right - x0;
                break;
            case BOTTOM:
                yOffset = bottom - y0;
                break;
            case CENTER:
                // CENTER measures to the middle of the rectangle rather than to any edge.
                xOffset = (left + right) / 2 - x0;
                yOffset = (top + bottom) / 2 - y0;
                break;
        }

        return new Pair<>(xOffset, yOffset);
    }

    /**
     * Strict comparisons, so a point lying exactly on a border counts as outside.
     */
    public static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) { return (x > left && x < right && y > top && y < bottom); }


    // The following methods are used to determine which handle is being touched and what its touch zone is.

    public static Handle getTouchedHandle(float x, float y, float left, float top, float right, float bottom, float targetRadius) {
        // Order sets priority: corners win over everything, so a touch near a corner also inside
        // the edge zones still returns a corner handle. Returns null when the point is outside the
        // rectangle and beyond every zone.
        Handle result = null;

        if (isNearCorner(x, y, left, top, targetRadius)) {
            result = Handle.TOP_LEFT;
        } else if (isNearCorner(x, y, right, top, targetRadius)) {
            result = Handle.TOP_RIGHT;
        } else if (isNearCorner(x, y, left, bottom, targetRadius)) {
            result = Handle.BOTTOM_LEFT;
        } else if (isNearCorner(x, y, right, bottom, targetRadius)) {
            result = Handle.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, left, top, right, bottom) && isFreeAspect()) {
            result = Handle.CENTER;
        } else if (isOnHorizontalEdge(x, y, left, right, top, targetRadius)) {
            result = Handle.TOP;
        } else if (isOnHorizontalEdge(x, y, left, right, bottom, targetRadius)) {
            result = Handle.BOTTOM;
        } else if (isOnVerticalEdge(x, y, left, top, bottom, targetRadius)) {
            result = Handle.LEFT;
        } else if (isOnVerticalEdge(x, y, right, top, bottom, targetRadius)) {
            result = Handle.RIGHT;
        } else if (isInsideRect(x, y, left, top, right, bottom) && !(isFreeAspect())) {
            result = Handle.CENTER;
        }
        return result;
    }

    public static float getTouchRadius(Context context) {
        // Converts 24 dp to pixels for the current display, e.g. 48 px on a screen with density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.getResources().getDisplayMetrics());
    }

    /**
     * Determines if the specified coordinate is close to the given corner.
     */

    public static boolean isNearCorner(float x, float y, float x0, float y0, float targetRadius) {
        // The zone is a square of half-side targetRadius, not a circle: with radius 24, a touch at
        // (120, 80) is near the corner (100, 100).
        return (Math.abs(x0 - x) <= targetRadius && Math.abs(y0 - y) <= targetRadius);
    }

    /**
     * Determines if the specified coordinate is near the target edge.
     */
    public static boolean isOnHorizontalEdge(float x, float y, float edgeX0, float edgeX1, float edgeY, float targetRadius) { return (x > edgeX0 && x < edgeX1 && Math.abs(edgeY - y) <= targetRadius); }


    /**
     * Determines if the specified coordinate is near the target edge.
     */

    public static boolean isOnVerticalEdge(float x, float y, float edgeX, float edgeY0, float edgeY1, float targetRadius) { return (Math.abs(edgeX - x) <= targetRadius && y > edgeY0 && y < edgeY1); }
}
