package app.chart.model;

/**
 * Holds the data source of a chart
 */
public class ChartHolder {
	/**
	 * GraphView casts this to PredictionResultsFragment.GraphCallback before reporting reading counts.
	 */
	public DataSource data;
	
	public ChartHolder(DataSource ds) {
		data = ds;
	}

}
