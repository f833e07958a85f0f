/*
 * Plots predicted against measured values for the user's verified readings. The ChartHolder built
 * in the initializer is handed to the PredictionGraphLayout in onCreateView. onReadingCountReady
 * receives how many readings fit across the graph; fetchReadings requests that many from offset 0
 * and passes the result to showReadings, which sets the graph data. requestedCount remembers the
 * last count so refresh can fetch again.
 */
package app.results.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chart.model.ChartHolder;
import app.chart.model.DataSource;
import app.chart.point.GraphPoint;
import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.Reading;
import app.drink.ReadingApi;
import app.results.prediction.PredictionGraphLayout;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PredictionResultsFragment extends BaseFragment {
    public LinearLayout graphLayout;
	public PredictionGraphLayout graphView;
	public static
	String getFragmentTag(){ return "PredictionResultsFragment"; }

	public int requestedCount;
	public ChartHolder presenter;

    {
        // -1 means no count has been requested yet, so refresh does nothing.
        requestedCount = -1;
		// The anonymous data source forwards onRefresh to this fragment.
		presenter = new ChartHolder(new GraphCallback(this){
			public void onRefresh(){ PredictionResultsFragment.this.onRefresh(); }
		});
    }
    public
    void onRefresh(){ }

	/**
	 * The chart's data source. GraphView reports through owner how many readings fit across the
	 * graph.
	 */
	public static class GraphCallback implements DataSource {
		public final PredictionResultsFragment owner;

		public GraphCallback(PredictionResultsFragment owner) {
			this.owner = owner;
		}
	}

	/**
	 * Fetches as many readings as the graph has room for.
	 */
	public void onReadingCountReady(int count) {
		fetchReadings(count);
	}

	public void fetchReadings(int count) {

		// The count is stored even when it is zero or negative, but only a positive count sends a
		// request.
		requestedCount = count;
		if(count > 0) {
			ReadingApi.getInstance().getReadingsPage(count, 0, new CheckIn(new CheckInListener() {

				@Override
				public void onCheckInLoaded(CheckIn checkin) {
					List<Reading> readings = (List<Reading>) checkin.getData().get("readings");
					showReadings(readings);
				}

				@Override
				public void onCheckInFailed(CheckIn checkIn) {
					// On failure the connection error dialog appears only when the host is a
					// ResultsProviderActivity, and the graph keeps its old data.
					FragmentActivity activity = (FragmentActivity) getActivity();
					if (activity instanceof ResultsProviderActivity) {
						ResultsProviderActivity resultsActivity = (ResultsProviderActivity) activity;
						resultsActivity.showConnectionErrorDialog();
					}
				}
			}));
		}
	}

	public void showReadings(List<Reading> readings){
		ArrayList<GraphPoint> values = new ArrayList<GraphPoint>();
		// A null list gives the graph an empty list; only readings that are both the user's and
		// verified are kept.
		if(readings != null) for(Reading reading : readings){
			if(reading.mine && reading.verified){
				// Both values are scaled by 10000, guess first and measured second, so a value of
				// 0.05 becomes 500.0.
				values.add(new GraphPoint(10000.0 * reading.bacGuess, 10000.0 * reading.bac));
			}
		}

		// graphView is created in onCreateView, which must have run first.
		graphView.setGraphData(values);

	}

	public
	void refresh(){
		if(requestedCount != -1){
			fetchReadings(requestedCount);
		}
	}

	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.resultsprovider_fragment_prediction_results,
		                                 container, false);

		// graph view
		graphLayout = (LinearLayout) rootView.findViewById(R.id.prediction_graph_layout_id);
		graphView = new PredictionGraphLayout(getActivity(), presenter);

		graphLayout.addView(graphView);
		// The graph is built after it has been added to its container.
		graphView.buildGraph();

		return rootView;
	}

	@Override
	public
	void onStop ( ) {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The event records the view's toString as the fragment parameter.
		Map<String, String> params = new HashMap();
		params.put("fragment", view.toString());
		FlurryAgent.logEvent("visit", params);
	}
}
