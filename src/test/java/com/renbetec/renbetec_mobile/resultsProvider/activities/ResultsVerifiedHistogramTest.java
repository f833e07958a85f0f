package com.renbetec.renbetec_mobile.resultsProvider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drink.Preferences;
import app.results.curve.CurveView;
import app.results.fragments.VerifiedResultsFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.resultsProvider.views.resultsGraph.BarGraphHistogram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The verified page draws the server's histograms of own and friends' readings as bars under two
 * tabs, labelled in the chosen unit, with the world's histogram as a curve over them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsVerifiedHistogramTest extends ResultsTestSupport {

    @Test
    public void mineAndFriendsBarsInTheChosenUnitWithTheWorldCurve() throws Exception {
        Preferences.getInstance().setString("UNITS_KEY", "kPERMILE");
        post(today(22), 0.050f, 0f, true, true, 0);   // bucket 2
        post(today(21), 0.055f, 0f, true, true, 0);   // bucket 2
        post(today(20), 0.130f, 0f, true, true, 0);   // bucket 6
        post(today(19), 0.010f, 0f, false, true, 0);  // friends, bucket 0
        post(today(18), 0.210f, 0f, false, true, 0);  // friends, bucket 10

        final ResultsProviderActivity activity = openResults();
        ((ViewPager) activity.findViewById(R.id.results_parent_view_pager_id)).setCurrentItem(2);
        idle();
        assertEquals(activity.getString(R.string.verified_results_title), activity.getActionBar().getTitle());
        final VerifiedResultsFragment verified = parent(activity).verifiedFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return verified.myResultsCounts != null && verified.friendsResultsCounts != null
                        && verified.worldHistogram != null;
            }
        });
        idle();
        BarGraphHistogram histogram = verified.histogram;

        // my results: two in 0.04-0.06, one in 0.12-0.14, as shares of the largest bar
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 0, 0.5f, 0, 0, 0, 0}, bars(histogram), 1e-6f);
        // bucket labels in per mille, the highest bucket on top
        String[] permille = activity.getResources().getStringArray(R.array.bac_histogram_y_axis_labels_permille);
        assertEquals(11, histogram.yAxisLayout.getChildCount());
        for (int k = 0; k < 11; k++) {
            assertEquals(permille[10 - k], ((TextView) histogram.yAxisLayout.getChildAt(k)).getText().toString());
        }
        assertEquals(activity.getString(R.string.verified_results_user_legend), legend(histogram, 0));
        assertEquals(activity.getString(R.string.verified_results_world_legend), legend(histogram, 1));
        // the world's histogram (all readings) as the curve: counts along the bars, bucket 0 at the bottom
        CurveView curve = (CurveView) histogram.graphForegroundLayout.getChildAt(0);
        assertArrayEquals(new float[]{1, 0, 2, 0, 0, 0, 1, 0, 0, 0, 1}, curve.xValues, 0f);
        assertArrayEquals(new float[]{10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, curve.yValues, 0f);

        // friends' results
        verified.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, bars(histogram), 1e-6f);
    }

    /** A curve through a peak, its neighbours level on both sides, is drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void curveThroughAPeakDraws() {
        CurveView curve = new CurveView(poster, new float[]{0, 10, 0}, new float[]{0, 5, 10});
        curve.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        curve.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                drawn += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        assertTrue(drawn > 20);
    }

    /** Each bar's length as the share of the graph's width it spans, lowest bucket first. */
    private static float[] bars(BarGraphHistogram histogram) {
        float[] result = new float[histogram.bars.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = histogram.bars.get(i).getScaleX();
        }
        return result;
    }

    private static String legend(BarGraphHistogram histogram, int index) {
        ViewGroup item = (ViewGroup) histogram.legendLayout.getChildAt(index);
        return ((TextView) item.getChildAt(1)).getText().toString();
    }
}
