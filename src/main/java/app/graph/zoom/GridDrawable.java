/*
 * Draws the chart's background grid, with lines one bin apart in content units, through the same
 * combined matrix the markers use. It maps its own bounds back into content space to find which
 * multiples of the bin size are visible. It then maps the ends of each line forward to the screen
 * and draws the line clipped to its bounds. The paint, the matrices and a scratch point array come
 * from the shared GraphState.
 */
package app.graph.zoom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class GridDrawable extends Drawable {

    public GraphState state;
    public RectF bounds = new RectF();

    public GridDrawable(GraphState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        // A point passes through the canvas matrix, then the zoom matrix, then the base matrix;
        // the inverse turns the screen bounds into content units.
        Matrix pathMatrix = new Matrix();
        pathMatrix.postConcat(canvas.getMatrix());
        pathMatrix.postConcat(state.matrix);
        pathMatrix.postConcat(state.baseMatrix);
        Matrix unviewMatrix = new Matrix();
        pathMatrix.invert(unviewMatrix);

        final Rect ourBounds = getBounds();
        bounds.set(ourBounds.left, ourBounds.top, ourBounds.right, ourBounds.bottom);
        unviewMatrix.mapRect(bounds);

        canvas.save();
        canvas.clipRect(getBounds());

        int lineCount;
        //Draw horizontal lines, one a bin apart
        lineCount = (int) Math.floor((bounds.bottom - bounds.top) / state.binHeight);
        float y0 = (float) Math.floor((bounds.top) / state.binHeight);
        for (int line = 0; line <= lineCount; ++ line) {
            float y = (y0 + 1 + line) * state.binHeight;
            if (y < bounds.bottom) {
                state.linePoints[0] = bounds.left;
                state.linePoints[1] = y;
                state.linePoints[2] = bounds.right;
                state.linePoints[3] = y;
                // linePoints is shared and reused for every line, so it is overwritten in place
                // with screen coordinates just before each draw.
                pathMatrix.mapPoints(state.linePoints);
                canvas.drawLine(state.linePoints[0], state.linePoints[1],
                        state.linePoints[2], state.linePoints[3], state.linePaint);
            }
        }

        //Draw vertical lines, one a bin apart
        lineCount = (int) Math.floor((bounds.right - bounds.left) / state.binWidth);
        float x0 = (float) Math.floor((bounds.left) / state.binWidth);
        for (int line = 0; line <= lineCount; ++ line) {
            float x = (x0 + 1 + line) * state.binWidth;
            if (x < bounds.right) {
                state.linePoints[0] = x;
                state.linePoints[1] = bounds.top;
                state.linePoints[2] = x;
                state.linePoints[3] = bounds.bottom;
                pathMatrix.mapPoints(state.linePoints);
                canvas.drawLine(state.linePoints[0], state.linePoints[1],
                        state.linePoints[2], state.linePoints[3], state.linePaint);
            }
        }

        // Restoring drops the clip, so later drawing on this canvas is not confined to the grid's
        // bounds.
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        state.linePaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.linePaint.setColorFilter(colorFilter);
    }

}
