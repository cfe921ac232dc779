/*
 * Computes the rectangle that places content of a given size inside a container while keeping its
 * aspect ratio, shrinking it only when it is larger than the container and never enlarging it.
 * fitRect and fitBitmapToView only gather sizes and pass them to computeFitRect, which does all
 * the scaling and centring and returns the result as an android.graphics.Rect in container
 * coordinates.
 */
package app.geometry;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * A collection of utility methods for fitting content by preserving the source's actual aspect ratio.
 */
public abstract class AspectFit {

    public static Rect fitRect(int sourceWidth, int sourceHeight, int containerWidth, int containerHeight) {
        return computeFitRect(sourceWidth, sourceHeight,containerWidth,containerHeight);
    }

    public static Rect fitBitmapToView(Bitmap bitmap, View view) {
        // Sizes stay zero when the bitmap is null, so computeFitRect(0, 0, 0, 0) yields an empty
        // Rect(0, 0, 0, 0) instead of failing.
        int bitmapWidth = 0,bitmapHeight = 0,viewWidth = 0,viewHeight = 0;
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            viewWidth = view.getWidth();
            viewHeight = view.getHeight();
        }
        return computeFitRect(bitmapWidth,bitmapHeight,viewWidth, viewHeight);
    }

    // Shrinks the content to fit inside the parent when it is larger, then centers it.
    public static Rect computeFitRect(int actualWidth, int actualHeight, int parentWidth, int parentHeight) {
        // Infinity marks an axis that already fits, so it can never win the smaller-ratio
        // comparison below.
        double widthRatio = Double.POSITIVE_INFINITY;
        double heightRatio = Double.POSITIVE_INFINITY;

        if (parentWidth < actualWidth) widthRatio = parentWidth / (double) actualWidth;

        if (parentHeight < actualHeight) heightRatio = parentHeight / (double) actualHeight;

        double contentWidth = actualWidth;
        double contentHeight = actualHeight;

        // Scaling happens only when at least one axis overflows; content smaller than the parent
        // keeps its size, e.g. 100x50 in 200x200 stays 100x50.
        if (widthRatio != Double.POSITIVE_INFINITY || heightRatio != Double.POSITIVE_INFINITY) {

            // The smaller ratio is the tighter axis, and ties pick width; e.g. 400x200 in 200x200
            // gives widthRatio 0.5 against Infinity, so width becomes 200 and height 200*200/400 =
            // 100.
            if (widthRatio <= heightRatio) {
                contentWidth = parentWidth;
                contentHeight = actualHeight * contentWidth / actualWidth;
            } else {
                contentHeight = parentHeight;
                contentWidth = actualWidth * contentHeight / actualHeight;
            }
        }
        int dh = 0, dw = 0;
        // The axis that was snapped to the parent gets no offset and only the other one is
        // centred; for the 200x100 case dh = round((200 - 100) / 2) = 50.
        if (contentWidth == parentWidth) {
            dh = (int) Math.round((parentHeight - contentHeight) / 2.0);
        } else if (contentHeight == parentHeight) {
            dw = (int) Math.round((parentWidth - contentWidth) / 2.0);
        } else {
            dh = (int) Math.round((parentHeight - contentHeight) / 2.0);
            dw = (int) Math.round((parentWidth - contentWidth) / 2.0);
        }
        // Fractional scaled sizes are rounded up with ceil, so the rect covers every partly used
        // pixel.
        return new Rect(dw, dh, (int) (Math.ceil(contentWidth)) + dw, (int) Math.ceil(contentHeight) + dh);
    }
}
