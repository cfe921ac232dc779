/*
 * Float helpers that subtract an offset, then scale or divide it, to move values between ranges or
 * coordinate spaces. No input is checked, so a zero divisor (a zero range, multiplier, maxIn, rect
 * height or y2 - y1) gives Infinity or NaN instead of an exception.
 */
package app.geometry;

import android.graphics.Rect;

/**
 * Small float arithmetic helpers for mapping values between ranges.
 */
public abstract class RangeMath {
    
    /**
     * Divides the x difference by the y difference, not the other way around.
     */
    public static float slope(float x1, float y1, float x2, float y2) { return (x2 - x1) / (y2 - y1); }
    public static float aspectRatio(Rect rect) { return (float) rect.width() / rect.height(); }
    public static float mapValue(float min, float value, float maxOut, float maxIn) { return (value - min) * maxOut / maxIn; }
    public static float normalizeValue(float bottom, float value, float range) { return (value - bottom) / range; }
    public static float project(float bottom, float max, float value, float multiplier) { return max - multiplier * (value - bottom); }
    public static float lerp(float bottom, float between, float target, float range) { return bottom + range * (target - between); }
    public static float unproject(float bottom, float value, float max, float multiplier) { return max - (value - bottom) / multiplier; }
    public static float scaleDelta(float min, float value, float scale) { return scale * (value - min); }
}
