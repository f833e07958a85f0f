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
}
