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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
