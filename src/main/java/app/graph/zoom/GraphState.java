package app.graph.zoom;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;

import java.util.List;

public class GraphState {

    public float originX;
    public float originY;
    public float contentHeight;
    public float contentWidth;
    public float translateX;
    public float translateY;
    public BitmapDrawable marker;
    public int markerWidth;
    public int markerHeight;
    public List<PointF> points;

    public float sourcePoints[];
    public float mappedPoints[];

    public Matrix matrix = new Matrix();
    public Matrix baseMatrix = new Matrix();
    public Paint linePaint = new Paint(0);
    public float linePoints[] = new float[4];

    public float viewWidth;
    public float viewHeight;

    /**
     * The grid's line spacing in content units (one bin of the chart's range).
     */
    public float binWidth = 1;
    public float binHeight = 1;

    /**
     * Keeps the points and lays them out as x,y pairs in sourcePoints, with a mappedPoints array
     * of the same size for MarkerDrawable to map them into.
     */
    public void setPoints(List<PointF> points) {
        this.points = points;
        sourcePoints = new float[points.size() * 2];
        mappedPoints = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            sourcePoints[2 * i] = points.get(i).x;
            sourcePoints[2 * i + 1] = points.get(i).y;
        }
    }
}
