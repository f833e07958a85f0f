package com.renbetec.renbetec_mobile.ZoomingCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.bitmap.ReadingClickListener;
import app.drink.Reading;
import app.graph.zoom.EntryAdapter;
import app.graph.zoom.ZoomTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/**
 * A reading on the day graph sits at its time of day and BAC, and a tap on it reaches the graph's
 * item click listener with that reading; a pan stops at the content's edge.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkGraphGridEntryTest {

    @Test
    public void readingIsPlacedAtItsTimeAndBacAndTapsReachTheListener() {
        final ZoominGrid grid = new ZoominGrid(RuntimeEnvironment.getApplication());
        final Reading[] tapped = new Reading[1];
        grid.itemClickListener = new ReadingClickListener() {
            @Override
            public void onItemClick(View view, Reading reading) {
                tapped[0] = reading;
            }
        };

        long startMinute = 29000000L;
        Reading reading = new Reading();
        reading.date = new Date((startMinute + 720) * 60000L);
        reading.bac = 0.15f;
        EntryAdapter adapter = new EntryAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View button = new View(parent.getContext());
                button.setTag(entries.get(position));
                button.setLayoutParams(new FrameLayout.LayoutParams(20, 20));
                return button;
            }
        };
        adapter.entries = new ArrayList<Reading>();
        adapter.entries.add(reading);

        // A day of 1440 minutes across 1440 px, BAC 0 to 0.3 over 300 px.
        grid.setData(adapter, new Long[]{startMinute, startMinute + 1440}, new Double[]{0d, 0.3d});
        grid.measure(View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1440, 300);

        View button = grid.getChildAt(0);
        assertEquals(720f, button.getX() + button.getWidth() / 2f, 0.5f);
        assertEquals(150f, button.getY() + button.getHeight() / 2f, 0.5f);

        button.performClick();
        assertSame(reading, tapped[0]);

        // With the content starting at minute 60, a pan 100 minutes left stops at its end.
        grid.gridModel.originX = 60;
        new ZoomTouchListener(grid.gridModel).applyZoom(grid, 1f, -100f, 0f, 0f, 0f);
        float[] m = new float[9];
        grid.gridModel.matrix.getValues(m);
        assertEquals(-60f, m[Matrix.MTRANS_X], 0.5f);
    }
}
