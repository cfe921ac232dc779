/*
 * Draws the ShowcaseView highlight as a rectangle centered on the showcased point. Its size comes
 * from the custom_showcase_width and custom_showcase_height dimensions. erase fills the buffer
 * bitmap with the stored background colour. drawShowcase then paints the rectangle into that
 * buffer, and drawToCanvas copies the buffer onto the target canvas at the origin. The reported
 * size and the blocked radius come from showcase_radius_material, separately from the rectangle's
 * size.
 */
package com.cysaro.dronalite.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.drona5.R;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

public class CustomShowcaseDrawer implements ShowcaseDrawer {
    private final float width;
    private final float height;
    private final float radius;
    private final Paint eraserPaint;
    private final RectF renderRect;
    private final Paint basicPaint;
    private int backgroundColor;

    public CustomShowcaseDrawer(Resources resources) {
        width = resources.getDimension(R.dimen.custom_showcase_width);
        height = resources.getDimension(R.dimen.custom_showcase_height);
        radius = resources.getDimension(R.dimen.showcase_radius_material);
        eraserPaint = new Paint();
        eraserPaint.setColor(0xFFFFFF);
        eraserPaint.setAlpha(0);
        // With alpha 0 and MULTIPLY, the result alpha is source alpha times destination alpha,
        // which is 0. Drawing with this paint therefore clears the rectangle to transparent, so
        // the content underneath shows through.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        eraserPaint.setAntiAlias(true);
        basicPaint = new Paint();
        renderRect = new RectF();
    }

    @Override
    public void setShowcaseColour(int color) {
             }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        Canvas bufferCanvas = new Canvas(buffer);
        // The rectangle is centered on (x, y). For example, a width of 200 with x = 500 gives left
        // 400 and right 600.
        renderRect.left = x - width / 2;
        renderRect.right = x + width / 2;
        renderRect.top = y - height / 2;
        renderRect.bottom = y + height / 2;
        bufferCanvas.drawRect(renderRect, eraserPaint);
    }

    @Override
    public int getShowcaseWidth() {
        // The size is the diameter from the radius dimension. For example, a radius of 94.5 gives
        // (int) 189.0, which is 189.
        return (int) (radius * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (radius * 2);
    }

    @Override
    public float getBlockedRadius() {
        return radius;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        // Stored so that erase can refill the buffer with this colour.
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColor);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }
}
