package app.chart.model;

/**
 * Marker interface for chart data sources
 */
public interface DataSource {}
