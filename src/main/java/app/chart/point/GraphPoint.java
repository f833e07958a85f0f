/*
 * One reading with two values, plus the x and y pixel positions GraphView computes for them.
 */
package app.chart.point;

public class GraphPoint {
    public int x;
    public int upperY;
    public int lowerY;
    public double upperValue;
    public double lowerValue;

    public GraphPoint(double upperValue, double lowerValue) {
        this.upperValue = upperValue;
        this.lowerValue = lowerValue;
    }
}
