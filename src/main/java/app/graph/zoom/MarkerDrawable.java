/*
 * Draws the same marker drawable centered on each graph point, so the markers follow zoom and pan.
 * All points are mapped in one call from GraphState.sourcePoints into mappedPoints, so setPoints
 * must run before drawing. The marker's own bounds are saved and restored around the loop.
 */
package app.graph.zoom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MarkerDrawable extends Drawable {

    public GraphState state;
    public MarkerDrawable(GraphState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        Matrix pathMatrix = new Matrix();
        pathMatrix.postConcat(canvas.getMatrix());
        pathMatrix.postConcat(state.matrix);
        pathMatrix.postConcat(state.baseMatrix);

        // The order is canvas matrix, then zoom matrix, then base matrix, the same as
        // GridDrawable, so the markers sit on the grid.
        pathMatrix.mapPoints(state.mappedPoints, state.sourcePoints);

        canvas.save();
        canvas.clipRect(getBounds());

        Rect markerBounds = new Rect();
        Rect drawableBounds = null;

        if (state.marker != null) {
            drawableBounds = state.marker.copyBounds();
        }
        int N = state.points.size();

        if (N > 0) {
            int index = 0;
            for (int i = 0; i < N; i++) {
                int x = (int) state.mappedPoints[index++];
                int y = (int) state.mappedPoints[index++];

                // Halving truncates, so a 15px marker is drawn in a 14px box centered on the
                // point.
                int w = state.markerWidth / 2;
                int h = state.markerHeight / 2;
                markerBounds.set(x - w, y - h, x + w, y + h);

                state.marker.setBounds(markerBounds);
                state.marker.draw(canvas);
            }
        }

        if (drawableBounds != null) {
            state.marker.setBounds(drawableBounds);
        }

        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        // Alpha and the color filter go to the shared marker, so they affect every point it draws.
        state.marker.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.marker.setColorFilter(colorFilter);
    }

}
