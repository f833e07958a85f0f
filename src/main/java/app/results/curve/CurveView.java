/*
 * Draws a smooth curve through paired x/y samples. The constructor stores the arrays and finds
 * each axis's range once. onDraw maps every sample into view pixels with scaleValues and joins
 * them with cubic Bézier segments, using the paint set up by SpinnerUtil.setupDashedPaint. Because
 * the range is fixed at construction, assigning new arrays to the public fields later keeps the
 * old bounds.
 */
package app.results.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import app.bitmap.SpinnerUtil;

import java.util.ArrayList;

public class CurveView extends View
{
    /**
     * Parallel to xValues: onDraw pairs entries by index and walks yValues' length, so xValues
     * needs at least as many entries.
     */
    public float[] yValues;
    public float[] xValues;
    public Paint paint;
    public float maxY, minY, maxX, minX;
    public Context context;

    public CurveView(Context context, final float[] yValues, final float[] xValues)
    {
        super(context);

        this.context = context;
        this.yValues = yValues;
        this.xValues = xValues;

        this.paint = new Paint();
        SpinnerUtil.setupDashedPaint(this.context, paint);

        this.minY = min(this.yValues);
        this.minX = min(this.xValues);
        this.maxY = max(this.yValues);
        this.maxX = max(this.xValues);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        float graphHeight = getHeight();
        float graphWidth = getWidth();

        // Larger y values land further down the view, since canvas y grows downward.
        int[] scaledY = scaleValues(graphHeight, minY, maxY, yValues);
        int[] scaledX = scaleValues(graphWidth, minX, maxX, xValues);

        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < scaledY.length; i++)
            points.add(new PointF(scaledX[i], scaledY[i]));

        Path path = new Path();
        // At least two points are required, because scaledY[1] is read below.
        path.setLastPoint(scaledX[0], scaledY[0]);

        int pointDifferenceY = scaledY[1] - scaledY[0];
        // One offset serves every segment and comes from the first rise only. The cast truncates
        // before the integer halving: a rise of 100 gives 30, then 15, and a rise of 15 gives 4.5,
        // then 4, then 2.
        int controlOffsetY = (int) (pointDifferenceY * 0.30) / 2;

        //middle points
        for (int i = 1; i < points.size() - 1; i++)
        {
            // control1 sits straight above or below the previous point, because its x term is
            // multiplied by 0. control2 is shifted off b.x by -offset*(c.x-a.x)/(c.y-a.y), or not
            // at all when a and c are level (a peak or a flat stretch), like the last segment's.
            PointF a = points.get(i - 1);
            PointF b = points.get(i);
            PointF c = points.get(i + 1);

            PointF control1 = new PointF(a.x + ((a.y + controlOffsetY) - a.y) * 0.0f, a.y + controlOffsetY);
            PointF control2 = new PointF(b.x + ((b.y - controlOffsetY) - b.y) * (c.y == a.y ? 0 : (c.x - a.x) / (c.y - a.y)), b.y - controlOffsetY);
            path.cubicTo(control1.x, control1.y, control2.x, control2.y, b.x, b.y);
        }
        //last point
        PointF a = points.get(points.size() - 2);
        PointF b = points.get(points.size() - 1);

        // Ends the curve at the final point. Its control coordinates are truncated to whole
        // pixels, and control2 sits straight above or below b.
        PointF control1 = new PointF((int) (a.x + ((a.y + controlOffsetY) - a.y) * 0.0f), (int) (a.y + controlOffsetY));
        PointF control2 = new PointF(b.x, b.y - controlOffsetY);
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, b.x, b.y);

        canvas.drawPath(path, paint);
    }

    /**
     * Returns the largest entry; values must be non-empty, since values[0] seeds the search.
     */
    public final float max(float[] values)
    {
        float maxValue = values[0];

        for (int i = 0; i < values.length; i++)
        {
            if (values[i] > maxValue)
                maxValue = values[i];
        }
        return maxValue;
    }

    public final float min(float[] values)
    {
        float minValue = values[0];

        for (int i = 0; i < values.length; i++)
        {
            if (values[i] < minValue)
                minValue = values[i];
        }
        return minValue;
    }

    /**
     * Maps each value linearly onto 0..maxScale and truncates toward zero. For example, 5 in the
     * range 0..10 with maxScale 200 gives 100, and the maximum lands exactly on maxScale.
     */
    public final int[] scaleValues(float maxScale, float minValue, float maxValue, float[] values)
    {
        double[] temps = new double[values.length];
        int[] returnPixels = new int[values.length];
        for (int i = 0; i < values.length; i++)
        {
            temps[i] = (((values[i] - minValue) / (maxValue - minValue)) * maxScale);
            returnPixels[i] = (int) (temps[i]);
        }
        return returnPixels;
    }
}
