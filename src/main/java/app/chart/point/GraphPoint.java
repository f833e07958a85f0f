package app.chart.point;

/**
 * Values are set on construction; GraphView fills x, upperY and lowerY in pixels.
 */
public class GraphPoint {
    public int x;
    public int upperY;
    public int lowerY;
    public double upperValue;
    public double lowerValue;

    public GraphPoint(double uv, double lv) {
        upperValue = uv;
        lowerValue = lv;
    }
}
