/*
 * Fills the lower-left half of the view with the pdf_bg colour, along the diagonal from the
 * top-left corner to the bottom-right corner. Each onDraw call builds a new Path from the view's
 * current width and height, so the shape fills the view at any size.
 */
package com.cysaro.dronalite.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drona5.R;

public class SlantViewPDF extends View {
    public Paint paint;
    public Path path;
    public Context context;

    public SlantViewPDF(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Clearing the will-not-draw flag makes sure onDraw is called for this view.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        /** Let's do the drawing*/
        paint.setStrokeWidth(2);            // stroke thickness
        paint.setColor(getResources().getColor(R.color.pdf_bg));        // stroke color
        paint.setStyle(Paint.Style.FILL_AND_STROKE); // style
        paint.setAntiAlias(true);           // enable antialiasing
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        // Draw right angled triangle
        path.moveTo(0, 0);
        // For example, a 200x50 view gives the vertices (0,0), (0,50) and (200,50). The triangle's
        // right angle is at the bottom-left corner.
        path.lineTo(0, height );
        path.lineTo(width, height);
        path.close();
        // Draw right angled triangle
        canvas.drawPath(path, paint);
    }
}
