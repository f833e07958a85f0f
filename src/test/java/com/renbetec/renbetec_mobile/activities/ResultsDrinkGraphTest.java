/*
 * Walks the drink graph end to end. Readings are posted to the stub server, and a tap on a day's
 * graph image in the results list yields an intent, which is then used to build DrinkGraphActivity
 * by hand. The test then checks where each reading sits on the zoomable grid, the grid lines and
 * axis labels, the contents of each tab, paging by swipe, pinch zoom and drag panning with the
 * axes following, and opening a reading whose save reloads the graph. The static helpers read
 * state back from the chart views (shown, button, centerX, labels, gridLines). Touch input is
 * built as raw MotionEvents (swipe, pinch, drag through send), and settle then lets scrolling
 * finish by drawing frames. Because each page change replaces the visible ZoominGrid, grid(graph)
 * is called again after paging.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import app.drink.AxisLabelFormatter;
import app.drink.Reading;
import app.metadata.ReadingDetailFragment;
import app.results.fragments.AllResultsFragment;
import app.results.list.ResultsSectionView;
import app.torvinor.ChartFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.ZoomingCharts.ZoominGrid;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsTestSupport;
import com.renbetec.renbetec_mobile.views.ZoomingGrid.AxisView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A day header's graph image opens the drink graph of that day: the readings of the tab on a
 * zoomable grid between the hour and BAC axes, a swipe to the day before or after, a tap on a
 * reading opens it, and closing it saves it and reloads the graph.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsDrinkGraphTest extends ResultsTestSupport {

    /**
     * One day in milliseconds, used to step the dates back or forward by a day.
     */
    private static final long DAY = 86400000L;

    @Test
    public void dayGraphFromTheListWithTabsZoomPagingAndReadings() throws Exception {
        // The tab asserts below show how these flags sort the readings: 20:00 with true, true
        // appears in tabs 0 and 1; 14:00 with true, false appears only in tab 0; 10:00 with false,
        // true appears only in tab 2. The 09:00 reading lies on the day before.
        post(today(20), 0.08f, 0.06f, true, true, 0);
        post(today(14), 0.12f, 0.06f, true, false, 0);
        post(today(10), 0.03f, 0.06f, false, true, 0);
        post(new Date(today(9).getTime() - DAY), 0.05f, 0.06f, true, true, 0);

        ResultsProviderActivity results = openResults();
        final AllResultsFragment all = parent(results).allResultsFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first child of the list is taken as today's section, and its header's graph
                // image is the one that gets clicked.
                return all.resultsListView.getChildCount() >= 3;
            }
        });
        ((ResultsSectionView) all.resultsListView.getChildAt(0)).graphImageView.performClick();
        // The click only records an intent, so the activity is built from that intent by hand on
        // the next lines.
        Intent intent = shadowOf(results).getNextStartedActivity();
        assertEquals(today(0), intent.getSerializableExtra("startDate"));
        assertEquals(new Date(today(0).getTime() + DAY), intent.getSerializableExtra("endDate"));
        final DrinkGraphActivity graph = Robolectric.buildActivity(DrinkGraphActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !graph.loading && grid(graph).getChildCount() > 0;
            }
        });
        // The action bar title names the day shown, so a change of title is how the paging below
        // is detected.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(today(0)), graph.getActionBar().getTitle());

        // today's own readings, each at its time (x) and BAC (y)
        ZoominGrid grid = grid(graph);
        // Only tab 0's readings for today are on the grid; the 10:00 friend reading and
        // yesterday's 09:00 reading are absent.
        assertEquals("[14:00 0.120, 20:00 0.080]", shown(grid).toString());
        View eight = button(grid, 0.08f);
        // A reading's x is its hour as a share of the day: 20:00 sits at 20/24 of the width, so a
        // 480 px grid puts it at 400 px.
        assertEquals(grid.getWidth() * 20 / 24f, centerX(eight), 1f);
        // The y axis runs from 0 at the bottom to 0.3 at the top: 0.08 gives 1 - 0.08/0.3 ≈ 0.733
        // of the height down, or 220 px on a 300 px grid.
        assertEquals(grid.getHeight() * (1 - 0.08f / 0.3f), centerY(eight), 1f);
        // the grid: 10 bins across and up, 9 lines inside each way
        assertEquals(9, gridLines(grid, true));
        assertEquals(9, gridLines(grid, false));
        // the axes: an hour label every 4 hours, BAC labels every 0.03
        assertEquals("[12AM, 4AM, 8AM, 12PM, 4PM, 8PM]", labels(graph.xAxisFragment.axisView).toString());
        // With labels at multiples of 0.03 starting from the first child, the tenth label (index
        // 9) is 0.27.
        assertEquals(AxisLabelFormatter.format(0.27f), labels(graph.yAxisFragment.axisView).get(9));

        // the tabs: own verified, friends'
        tab(graph, 1);
        assertEquals("[20:00 0.080]", shown(grid(graph)).toString());
        tab(graph, 2);
        assertEquals("[10:00 0.030]", shown(grid(graph)).toString());
        tab(graph, 0);
        assertEquals("[14:00 0.120, 20:00 0.080]", shown(grid(graph)).toString());

        // a swipe to the right shows the day before, one to the left today again
        swipe(graph, 0.2f, 0.8f);
        waitForGraph(graph);
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date(today(0).getTime() - DAY)), graph.getActionBar().getTitle());
        assertEquals("[09:00 0.050]", shown(grid(graph)).toString());
        swipe(graph, 0.8f, 0.2f);
        waitForGraph(graph);
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(today(0)), graph.getActionBar().getTitle());
        // Paging replaced the visible chart, so the grid is fetched again before its buttons are
        // looked up.
        grid = grid(graph);
        assertEquals("[14:00 0.120, 20:00 0.080]", shown(grid).toString());

        // pinch out twofold about the grid's centre: the readings move apart, the axes follow
        eight = button(grid, 0.08f);
        View twelve = button(grid, 0.12f);
        float apart = centerX(eight) - centerX(twelve);
        pinch(graph, grid, 2f);
        // For a uniform scale, mapRadius(1) returns the scale factor itself, so a factor of 2
        // means the pinch doubled the zoom.
        assertEquals(2f, grid.gridModel.matrix.mapRadius(1f), 0.05f);
        // Doubling the zoom about the centre doubles the horizontal gap between the 14:00 and
        // 20:00 buttons, within 2 px.
        assertEquals(2 * apart, centerX(eight) - centerX(twelve), 2f);
        AxisView hours = (AxisView) graph.xAxisFragment.axisView;
        assertEquals(2f, hours.scale, 0.05f);
        assertEquals(2f, ((AxisView) graph.yAxisFragment.axisView).scale, 0.05f);
        // a drag pans the zoomed grid (and does not page)
        float before = centerX(eight);
        float axisBefore = hours.offset;
        // The drag must move both the buttons and the hour axis by 40 px, while the unchanged
        // title shows that the pager kept its page.
        drag(graph, grid, 40f);
        assertEquals(before + 40f, centerX(eight), 2f);
        assertEquals(axisBefore + 40f, hours.offset, 2f);
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(today(0)), graph.getActionBar().getTitle());

        // a tap on a reading opens it; Back closes "Why this matters", then saves it; the graph reloads
        eight.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return graph.readingsFragment != null && graph.readingsFragment.isResumed();
            }
        });
        assertEquals(View.VISIBLE, graph.findViewById(R.id.container).getVisibility());
        ReadingDetailFragment detail = graph.readingsFragment;
        assertEquals(0.08f, detail.reading.bac, 1e-6f);
        backOverWhyThisMatters(graph, detail);
        ((Switch) detail.contentLayout.findViewById(R.id.reading_detail_did_you_wait_switch)).setChecked(false);
        graph.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The reload is complete only when the detail fragment is gone, loading is cleared
                // and the new grid has children.
                return graph.readingsFragment == null && !graph.loading && grid(graph).getChildCount() > 0;
            }
        });
        assertEquals(View.GONE, graph.findViewById(R.id.container).getVisibility());
        assertEquals(null, graph.getFragmentManager().findFragmentByTag("ReadingDetailFragment"));
        assertTrue(graph.getActionBar().isShowing());
        tab(graph, 1);
        assertEquals("[]", shown(grid(graph)).toString());
    }

    /**
     * Waits for loading to clear, then idles once more so that the new page is laid out before the
     * test reads it.
     */
    private void waitForGraph(final DrinkGraphActivity graph) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !graph.loading;
            }
        });
        idle();
    }

    /**
     * The pager adapter keeps the page fragments, and the current item picks the page whose chart
     * is visible.
     */
    private static ZoominGrid grid(DrinkGraphActivity graph) {
        ChartFragment page = (ChartFragment) graph.graphPagerAdapter.getFragment(graph.graphPager.getCurrentItem());
        return page.chartView;
    }

    /** The readings on the grid as "HH:mm bac", earliest first. */
    private static List<String> shown(ZoominGrid grid) {
        // Each child's tag holds its Reading. Sorting the "HH:mm" strings makes the result
        // independent of child order, and the 24-hour format sorts 09:00 before 14:00.
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Reading r = (Reading) grid.getChildAt(i).getTag();
            result.add(new SimpleDateFormat("HH:mm").format(r.date) + " " + String.format("%.3f", r.bac));
        }
        Collections.sort(result);
        return result;
    }

    /** The grid lines the chart's background draws across the grid (vertical ones) or up it. */
    private static int gridLines(ZoominGrid grid, final boolean vertical) {
        // A one-element array lets the anonymous Canvas subclass update the count.
        final int[] lines = {0};
        // Drawing goes to a throwaway bitmap. Only drawLine is counted: lines with equal x ends
        // count as vertical, lines with equal y ends as horizontal.
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, android.graphics.Paint paint) {
                if (vertical ? startX == stopX : startY == stopY) lines[0]++;
            }
        };
        // Bounds are set first so the background draws its lines at the grid's own size.
        grid.getBackground().setBounds(0, 0, grid.getWidth(), grid.getHeight());
        grid.getBackground().draw(canvas);
        return lines[0];
    }

    private static View button(ZoominGrid grid, float bac) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Uses exact float equality, so the bac passed in must be the same float literal that
            // was posted; if no child matches, the test fails with the value.
            if (((Reading) grid.getChildAt(i).getTag()).bac == bac) return grid.getChildAt(i);
        }
        throw new AssertionError("no reading of " + bac);
    }

    private static float centerX(View v) {
        // Includes the translation, so a child moved by translation rather than by layout is still
        // measured where it is drawn.
        return v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
    }

    private static float centerY(View v) {
        return v.getTop() + v.getTranslationY() + v.getHeight() / 2f;
    }

    private static List<String> labels(View axis) {
        List<String> result = new ArrayList<String>();
        // Each child of the axis is taken as a TextView, in child order, so the label list follows
        // the order the axis added them.
        android.view.ViewGroup group = (android.view.ViewGroup) axis;
        for (int i = 0; i < group.getChildCount(); i++) {
            result.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return result;
    }

    private void tab(DrinkGraphActivity graph, int index) throws Exception {
        android.widget.TabHost tabs = (android.widget.TabHost) graph.findViewById(R.id.tabHost);
        // The click goes to the tab widget's own view, and the idle that follows lets the new
        // tab's chart load.
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    /** One finger across the pager, from and to the given shares of its width. */
    private static void swipe(DrinkGraphActivity graph, float from, float to) {
        View pager = graph.graphPager;
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // Coordinates are in window space because activity.dispatchTouchEvent takes them that way;
        // the y coordinate stays at the pager's vertical middle.
        float y = at[1] + pager.getHeight() / 2f;
        float x0 = at[0] + pager.getWidth() * from;
        float x1 = at[0] + pager.getWidth() * to;
        long down = SystemClock.uptimeMillis();
        send(graph, down, 0, MotionEvent.ACTION_DOWN, x0, y);
        // Ten moves, 20 ms apart, split the path evenly: on a 480 px pager from 0.2 to 0.8, x goes
        // from 96 to 384 in 28.8 px steps.
        for (int k = 1; k <= 10; k++) {
            send(graph, down, k * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, y);
        }
        // The up event comes 220 ms after the down event, 20 ms after the last move, at the end
        // point.
        send(graph, down, 220, MotionEvent.ACTION_UP, x1, y);
        settle(graph);
    }

    /** Two fingers moving apart about the grid's centre until they are factor times as far apart. */
    private static void pinch(DrinkGraphActivity graph, ZoominGrid grid, float factor) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        float cx = at[0] + grid.getWidth() / 2f;
        float cy = at[1] + grid.getHeight() / 2f;
        // Each finger starts an eighth of the width from the centre, so on a 480 px grid the
        // fingers begin 120 px apart.
        float r0 = grid.getWidth() / 8f;
        long down = SystemClock.uptimeMillis();
        send(graph, down, 0, MotionEvent.ACTION_DOWN, cx - r0, cy);
        // The second pointer goes down with its index (1) shifted into the action, as multi-touch
        // actions require.
        send(graph, down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - r0, cy, cx + r0, cy);
        for (int k = 1; k <= 10; k++) {
            // The radius grows linearly over ten steps: with a factor of 2 it goes from r0·1.1 to
            // r0·2, ending 240 px apart on a 480 px grid.
            float r = r0 * (1 + (factor - 1) * k / 10);
            send(graph, down, 10 + k * 20, MotionEvent.ACTION_MOVE, cx - r, cy, cx + r, cy);
        }
        float r = r0 * factor;
        // The second finger lifts first, with its index in the action; then the first finger ends
        // the gesture alone.
        send(graph, down, 230, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - r, cy, cx + r, cy);
        send(graph, down, 240, MotionEvent.ACTION_UP, cx - r, cy);
        settle(graph);
    }

    /** One finger dragged dx pixels to the right across the grid. */
    private static void drag(DrinkGraphActivity graph, ZoominGrid grid, float dx) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // Starts a third of the way across and a quarter of the way down, which keeps it off the
        // centre where the pinch happened.
        float x0 = at[0] + grid.getWidth() / 3f;
        float y = at[1] + grid.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        send(graph, down, 0, MotionEvent.ACTION_DOWN, x0, y);
        for (int k = 1; k <= 10; k++) {
            send(graph, down, k * 20, MotionEvent.ACTION_MOVE, x0 + dx * k / 10, y);
        }
        send(graph, down, 220, MotionEvent.ACTION_UP, x0 + dx, y);
        settle(graph);
    }

    private static void send(Activity activity, long down, long after, int action, float... xy) {
        // xy holds x,y pairs, one pair per pointer, so two pointers need four values and pointer
        // ids run 0..n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is the down time plus the given offset, so each gesture's timeline starts
        // when its down event was sent. The zero and one arguments are the meta state, button
        // state, x and y precision, device id and edge flags, and the source marks the event as
        // coming from a touchscreen.
        MotionEvent event = MotionEvent.obtain(down, down + after, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.dispatchTouchEvent(event);
        // The event came from MotionEvent's pool, so it is recycled once it has been dispatched.
        event.recycle();
    }

    /** Lets the screen draw frames until the pager has finished scrolling. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is only a target; its contents are never read.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Sixty rounds of idling and drawing the decor view: the draw pass lets scrolling views
        // advance their scroll, which idling alone may not do.
        for (int k = 0; k < 60; k++) {
            idle();
            root.draw(new Canvas(bitmap));
        }
    }
}
