/*
 * Draws one horizontal line across the vertical middle of the view with the paint passed in, and
 * draws nothing when that paint is null.
 */
package app.results.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class BaselineView extends View
{
    //CONSTRUCTOR
    public BaselineView(Context context, Paint paint)
    {
        super(context);
        this.paint = paint;
    }

    @Override
    //OVERRIDE: VIEW
    public void onDraw(Canvas canvas)
    {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        Path baseline = new Path();
        // Integer halving, so a 101-pixel-high view puts the line at y 50.
        baseline.setLastPoint(0, viewHeight / 2);
        baseline.lineTo(viewWidth, viewHeight / 2);

        if (this.paint != null)
            canvas.drawPath(baseline, this.paint);
    }

    //INSTANCE VARS
    public Paint paint;
}
