/*
 * Hosts a prediction graph and its scale inside two containers from an inflated layout. buildGraph
 * creates a GraphView from the stored ChartHolder and pairs a ScaleView with it. setGraphData then
 * hands points to that graph, so buildGraph must run first.
 */
package app.results.prediction;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.chart.model.ChartHolder;
import app.chart.point.GraphPoint;
import app.chart.view.GraphView;
import app.chart.view.ScaleView;

import com.renbetec.renbetec_mobile.R;

import java.util.ArrayList;

public class PredictionGraphLayout extends RelativeLayout
{
    public ChartHolder model;
    public ArrayList<GraphPoint> graphData;
    public LinearLayout graphLayout;
    public LinearLayout scaleLayout;
    public GraphView graph;
    public Context context;

    public PredictionGraphLayout(Context context, ChartHolder model)
    {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.resultsprovider_graphlayout_prediction_graph, this);

        this.graphLayout = (LinearLayout) findViewById(R.id.graph_layout_id);
        this.scaleLayout = (LinearLayout) findViewById(R.id.graph_scale_layout_id);

        this.model = model;
    }

    public void buildGraph()
    {
        graph = new GraphView(context, model);

        // Both containers are emptied, so a rebuild replaces the previous graph and scale rather
        // than stacking them.
        scaleLayout.removeAllViews();
        graphLayout.removeAllViews();

        graphLayout.addView(graph);

        // The scale is tied to the new graph's scaleListener, so it has to be added after graph is
        // assigned.
        scaleLayout.addView(new ScaleView(context, graph.scaleListener));
    }

    /**
     * The new GraphView does not receive earlier data, so this has to be called again after
     * another buildGraph. The list is stored and passed on without copying here.
     */
    public void setGraphData(ArrayList<GraphPoint> graphData)
    {
        this.graphData = graphData;

        graph.setGraphData(this.graphData);
    }
}
