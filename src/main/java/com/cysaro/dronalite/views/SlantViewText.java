/*
 * Custom view that paints a right triangle in the text_bg colour, with corners at the top-left,
 * bottom-left and bottom-right of its bounds, leaving the top-right half unpainted; the shape is
 * rebuilt from the current width and height on every draw.
 */
package com.cysaro.dronalite.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drona5.R;

public class SlantViewText extends View {

    public Paint paint;
    public Path slantPath;
    public Context context;

    public SlantViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Clears the skip-drawing flag so that onDraw is called for this view.
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setStrokeWidth(2f);
        paint.setColor(getResources().getColor(R.color.text_bg));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // A fresh path on each pass keeps the triangle in step with any size change.
        slantPath = new Path();
        slantPath.setFillType(Path.FillType.EVEN_ODD);
        slantPath.moveTo(0, 0);
        slantPath.lineTo(0, height);
        slantPath.lineTo(width, height);

        slantPath.close();

        canvas.drawPath(slantPath, paint);
    }


}
