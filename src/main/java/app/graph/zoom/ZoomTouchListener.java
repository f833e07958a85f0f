/*
 * Turns one- and two-finger touches on a ZoominGrid into pan and pinch-zoom changes of
 * GraphState.matrix. onTouch runs a small state machine: NONE becomes PRESSED on first touch, DRAG
 * on movement and PINCH_ZOOM when a second finger lands. resetMatrix runs at each change, so
 * savedMatrix holds the matrix as it was when the current phase began. Each move rebuilds the zoom
 * matrix from that snapshot in applyZoom, which clamps the zoom between 1 and 10, keeps the view
 * on the content and refreshes the grid.
 */
package app.graph.zoom;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.renbetec.renbetec_mobile.ZoomingCharts.ZoominGrid;

public class ZoomTouchListener implements View.OnTouchListener {

    public GraphState graphState;

    public int touchMode = NONE;
    private static final int NONE = 0;
    private static final int PRESSED = 1;
    private static final int DRAG = 2;
    private static final int PINCH_ZOOM = 4;

    // matrix saved at the start of a gesture
    public Matrix savedMatrix = new Matrix();

    // remember some things for zooming
    public float[] startPoints = new float[] {0f, 0f};
    /**
     * Midpoint of the two fingers, in screen coordinates, when the pinch began.
     */
    public float[] startMidPoints = new float[] {0f, 0f};
    public float[] startPointMapped = new float[] {0f, 0f};
    public float startSpacing = 0f;
    public float pinchCenter[] = new float[] {0f, 0f};
    /**
     * Pinch ratio of the current gesture; it is reset to 1 when a pinch drops to one finger, and
     * drags pass it on unchanged.
     */
    public float scale = 1f;
    public float translateX = 0f;
    public float translateY = 0f;
    public float zoomLevel = 1f;

    public ZoomTouchListener(GraphState graphState) {
        this.graphState = graphState;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Three or more fingers are consumed and ignored; a cancel still clears the mode so the
        // next gesture starts fresh.
        if (event.getPointerCount() > 2) {
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touchMode = NONE;
            }
            return true;
        }

        float[] value;
        Matrix baseMatrix = new Matrix();
        Matrix baseInverse = new Matrix();

        // Touch coordinates are in screen space; mapping them through this inverse expresses
        // translations in the space the zoom matrix works in.
        baseMatrix.postConcat(graphState.baseMatrix);
        baseMatrix.invert(baseInverse);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first finger of a fresh gesture sets the anchor point.
                if (touchMode == NONE) {
                    startPoints[0] = event.getX();
                    startPoints[1] = event.getY();
                    touchMode = PRESSED;
                }
                // Zoomed in, a drag pans the grid; the pager around it only pages an unzoomed grid.
                if (scaleOf(graphState.matrix) > 1) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a pinch is the grid's too
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // A pinch starts only from an active press or drag; translation stays anchored on
                // finger 0 and scaling uses the fingers' midpoint.
                if (touchMode == PRESSED || touchMode == DRAG) {
                    startSpacing = spacing(event);
                    if (event.getPointerCount() == 2) {
                        startPoints[0] = event.getX(0);
                        startPoints[1] = event.getY(0);
                        value = new float[]{
                                event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1),
                        };
                        startMidPoints = midpoint(value);
                        touchMode = PINCH_ZOOM;
                        resetMatrix();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == PINCH_ZOOM) {
                    touchMode = DRAG;
                    int index = 0;
                    // With at most two pointers, the finger still down is index 1 if index 0
                    // lifted, and index 0 otherwise. It becomes the new drag anchor, and the fresh
                    // snapshot lets the pan continue from the current zoom without a jump.
                    if (event.getActionIndex() == 0)
                        index = 1;
                    startPoints[0] = event.getX(index);
                    startPoints[1] = event.getY(index);
                    scale = 1f;
                    translateX = 0f;
                    translateY = 0f;

                    resetMatrix();
                } else {
                    touchMode = NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move turns a press into a drag and takes the matrix snapshot.
                if (touchMode == PRESSED) {
                    touchMode = DRAG;
                    resetMatrix();
                }
                if (touchMode == DRAG) {
                    value = new float[]{
                            event.getX(0), event.getY(0),
                    };
                    baseInverse.mapPoints(value);
                    baseInverse.mapPoints(startPointMapped, startPoints);

                    // Offset of finger 0 from its start in base-inverse space, e.g. a start x of
                    // 100 and a current x of 130 give translateX 30.
                    translateX = value[0] - startPointMapped[0];
                    translateY = value[1] - startPointMapped[1];
                    applyZoom(view, scale, translateX, translateY, startPointMapped[0], startPointMapped[1]);
                } else if (touchMode == PINCH_ZOOM) {
                    value = new float[]{
                            event.getX(0), event.getY(0),
                    };
                    baseInverse.mapPoints(value);
                    baseInverse.mapPoints(startPointMapped, startPoints);

                    translateX = value[0] - startPointMapped[0];
                    translateY = value[1] - startPointMapped[1];

                    value = new float[]{
                            event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1),
                    };
                    baseInverse.mapPoints(midpoint(value));
                    baseInverse.mapPoints(pinchCenter, startMidPoints);

                    // Spacing is truncated to whole pixels; fingers 200px apart spreading to 300px
                    // give scale 1.5 around the starting midpoint.
                    int newDist = (int) spacing(event);
                    scale = newDist / startSpacing;

                    applyZoom(view, scale, translateX, translateY, pinchCenter[0], pinchCenter[1]);
                }
                break;
        }
        return true;
    }

    /**
     * Averages x,y pairs: the loop steps two entries per pass and the sums are divided by the pair
     * count, so {0, 0, 10, 20} gives {5, 10}.
     */
    public static float[] midpoint(float points[]) {
        final int N = points.length;

        float x = 0;
        float y = 0;
        for (int i = 0; i < N; i++) {
            x += points[i++];
            y += points[i];
        }
        return new float[]{(x*2) / N, (y*2) / N};
    }

    public float scaleOf(Matrix m)
    {
        // Maps (0,0) and (1,1) and returns the x difference, which is the horizontal scale of a
        // scale-and-translate matrix: scale 3 with offset 50 maps x to 50 and 53, giving 3.
        float point0[] = {0, 0};
        float point1[] = {1, 1};
        m.mapPoints(point0);
        m.mapPoints(point1);
        point1[0] -= point0[0];
        point1[1] -= point0[1];
        return point1[0];
    }

    @SuppressLint("FloatMath")
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    public void resetMatrix() {
        savedMatrix.set(graphState.matrix);
    }

    public void applyZoom(View view, float scale, float translateX, float translateY, float pivotX, float pivotY) {
        final float maxScale = 10.f;
        final float minScale = 1.f;
        final float prevScale = scaleOf(savedMatrix);

        // Zoom
        zoomLevel = prevScale * scale;
        zoomLevel = Math.max(minScale, zoomLevel);
        zoomLevel = Math.min(maxScale, zoomLevel);

        // Example: a snapshot at 4x and a pinch of 3 give 12, clamped to 10, so adjustedZoom is
        // 2.5, the factor applied on top of the snapshot.
        float adjustedZoom = zoomLevel / (scaleOf(savedMatrix));

        // Restrict
        RectF bounds = new RectF();
        // The view rectangle is mapped back through the trial transform and the content rectangle
        // forward through the snapshot, so both are in the same space.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        Matrix testMatrix = new Matrix();
        testMatrix.postScale(adjustedZoom, adjustedZoom, pivotX, pivotY);
        testMatrix.postTranslate(translateX, translateY);

        testMatrix.postConcat(graphState.baseMatrix);

        Matrix unmapMatrix = new Matrix();
        testMatrix.invert(unmapMatrix);
        unmapMatrix.mapRect(bounds);

        RectF maxBounds = new RectF();
        maxBounds.set(
                graphState.originX,
                graphState.originY,
                graphState.originX + graphState.contentWidth,
                graphState.originY + graphState.contentHeight
        );

        savedMatrix.mapRect(maxBounds);

        // On each axis the translation shifts by the overhang on one side only, with left and top
        // checked first, pushing the visible area back onto the content.
        if (bounds.left < maxBounds.left)
            translateX -= maxBounds.left - bounds.left;
        else if (bounds.right >= maxBounds.right)
            translateX += bounds.right - maxBounds.right;

        if (bounds.top < maxBounds.top)
            translateY -= maxBounds.top - bounds.top;
        else if (bounds.bottom >= maxBounds.bottom)
            translateY += bounds.bottom - maxBounds.bottom;

        // Transform
        graphState.matrix.set(savedMatrix);
        // Rebuilding from the snapshot on every move keeps the changes from compounding across
        // events.
        graphState.matrix.postScale(adjustedZoom, adjustedZoom, pivotX, pivotY);
        graphState.matrix.postTranslate(translateX, translateY);

        // Invalidate
        ((ZoominGrid)view).refresh();
    }
}
