package app.chart;

import android.view.GestureDetector;

import app.graph.zoom.GraphState;

/**
 * Gesture listener of a ZoominGrid. Pinch and drag are handled by ZoomTouchListener, so every
 * gesture is left unconsumed and the grid falls back to its FrameLayout handling.
 */
public class GridGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final GraphState gridModel;

    public GridGestureListener(GraphState gridModel) {
        this.gridModel = gridModel;
    }
}
