package app.results.graph.adapter;

import android.text.SpannableString;
import android.view.View;

/**
 * Supplies the bars, labels and legend of a BarGraphHistogram, one bar per index from 0 to
 * getBarCount() - 1.
 */
public abstract class BarGraphAdapter {

    public BarGraphAdapter() {
    }

    /**
     * Called before the graph builds its bars, so the data can be brought up to date.
     */
    public void prepareData() {
    }

    /**
     * Called after prepareData and before any label is read.
     */
    public void prepareLabels() {
    }

    /**
     * A legend view of the adapter's own. Null lets the graph show its world legend instead.
     */
    public View getLegendView() {
        return null;
    }

    public abstract String getLegendText();

    public abstract int getBarCount();

    public abstract int getValue(int index);

    /**
     * {min, max} of the values; a bar's length is where its value falls in this range.
     */
    public abstract int[] getValueRange();

    /**
     * The label beside bar index, or null for none.
     */
    public abstract SpannableString getYAxisLabel(int index);

    /**
     * The label along the value axis for bar index, or null for none.
     */
    public abstract SpannableString getXAxisLabel(int index);
}
