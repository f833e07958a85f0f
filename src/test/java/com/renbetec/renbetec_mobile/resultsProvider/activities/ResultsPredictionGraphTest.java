package com.renbetec.renbetec_mobile.resultsProvider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.chart.point.GraphPoint;
import app.chart.view.GraphView;
import app.results.fragments.PredictionResultsFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.views.predictionGraph.views.Legend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The prediction page plots the user's own verified readings, guess against measured BAC, as
 * many as fit across the graph, beside the unit scale.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsPredictionGraphTest extends ResultsTestSupport {

    @Test
    public void ownVerifiedReadingsAsGuessAgainstMeasured() throws Exception {
        post(today(22), 0.080f, 0.060f, true, true, 0);
        post(today(21), 0.120f, 0.150f, true, true, 0);
        post(today(20), 0.050f, 0.040f, true, false, 0);
        post(today(19), 0.090f, 0.020f, false, true, 0);
        post(today(18), 0.030f, 0.030f, true, true, 0);

        final ResultsProviderActivity activity = openResults();
        ((ViewPager) activity.findViewById(R.id.results_parent_view_pager_id)).setCurrentItem(1);
        idle();
        assertEquals(activity.getString(R.string.prediction_results_title), activity.getActionBar().getTitle());
        final PredictionResultsFragment prediction = parent(activity).predictionFragment;
        final GraphView graph = prediction.graphView.graph;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                frame(activity);
                return graph.graphData != null;
            }
        });
        // the scale laid the graph out beside it, then the graph asked for as many as fit
        assertTrue(graph.ready);
        assertTrue(prediction.requestedCount > 5);
        assertEquals(3, graph.graphData.size());
        assertPoint(0.060, 0.080, graph.graphData.get(0));
        assertPoint(0.150, 0.120, graph.graphData.get(1));
        assertPoint(0.030, 0.030, graph.graphData.get(2));
    }

    /** The graph's legend marker made in code draws its ring and line like the one in the layout. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void legendMadeInCodeDraws() {
        Legend legend = new Legend(poster);
        legend.layout(0, 0, 40, 80);
        Bitmap bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        legend.draw(new Canvas(bitmap));
        int sky = poster.getResources().getColor(R.color.BACSky);
        assertEquals(sky, bitmap.getPixel(20, 78));
        assertEquals(sky, bitmap.getPixel(20, 40));
    }

    private static void assertPoint(double guess, double bac, GraphPoint point) {
        assertEquals(10000 * guess, point.upperValue, 0.5);
        assertEquals(10000 * bac, point.lowerValue, 0.5);
    }

    /** Draws the screen once, as a frame on a device. */
    private static void frame(ResultsProviderActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
    }
}
