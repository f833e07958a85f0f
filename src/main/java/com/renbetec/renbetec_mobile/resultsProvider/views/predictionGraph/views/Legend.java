/*
 * Draws a marker at the bottom centre of the view: a coloured disc with a white disc inside it,
 * and a vertical line that rises from the disc toward the top. The constructor builds the sizes
 * and three paints once, and onDraw reuses them on every draw.
 */
package com.renbetec.renbetec_mobile.resultsProvider.views.predictionGraph.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.drink.AxisLabelFormatter;

import com.renbetec.renbetec_mobile.R;

public class Legend extends View {

    public Context context;
    public float innerRadius;
    public float outerRadius;
    public int strokeWidth;
    public Paint outerPaint;
    public Paint innerPaint;
    public Paint linePaint;

    public Legend(Context _context) {
        this(_context, null);
    }

    /**
     * Sets the radii, stroke width and paints that onDraw uses; the constructor for code passes
     * no attributes to it.
     */
    public Legend(Context _context, AttributeSet attrs) {
        super(_context,attrs);

        context = _context;

        // Radii and stroke width are converted once here and stay fixed; the ring's visible width
        // is outerRadius minus innerRadius.
        innerRadius = AxisLabelFormatter.dpToPx(4,context);
        outerRadius = AxisLabelFormatter.dpToPx(7,context);
        strokeWidth = (int)AxisLabelFormatter.dpToPx(2,context);

        outerPaint = new Paint();
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(getResources().getColor(R.color.BACSky));

        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.WHITE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(getResources().getColor(R.color.BACSky));
    }

    @Override
    public void onDraw(Canvas canvas){

        super.onDraw(canvas);

        int x = canvas.getWidth();
        int y = canvas.getHeight();

        // x / 2 is integer division, so an odd canvas width puts the centre on the lower whole
        // pixel.
        float centerX = (x / 2);
        // This keeps the outer circle's bottom edge on the view's bottom. For example, a
        // 100px-tall canvas with outerRadius 21 gives centerY 79.
        float centerY = y - outerRadius;

        canvas.drawCircle(centerX,centerY,outerRadius,outerPaint);
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
        // The line runs from the circle's top edge up to outerRadius below the view's top. In the
        // same example it goes from y=58 to y=21, and it is drawn last, so it sits above both
        // circles.
        canvas.drawLine(centerX,centerY - outerRadius,centerX,0 + outerRadius,linePaint);
    }
}
