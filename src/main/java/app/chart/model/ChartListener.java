/*
 * Empty marker type; GraphView's callback implements it and ScaleView holds one.
 */
package app.chart.model;

public interface ChartListener {
}
