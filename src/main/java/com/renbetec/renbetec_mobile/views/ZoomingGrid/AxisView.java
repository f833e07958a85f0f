package com.renbetec.renbetec_mobile.views.ZoomingGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.graph.zoom.LabelAdapter;

/**
 * A strip of axis labels. The axis is split into as many equal steps as there are labels, and
 * label i marks the start of step i. setScale moves the labels with the chart's zoom and pan.
 */
public abstract class AxisView extends RelativeLayout {

    public float scale = 1f;
    public float offset = 0f;

    public AxisView(Context context) {
        super(context);
    }

    public AxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first maxLabels labels of the adapter (all of them if it has fewer).
     */
    public void setLabels(LabelAdapter labels, int maxLabels) {
        removeAllViews();
        int count = Math.min(maxLabels, labels.getCount());
        for (int i = 0; i < count; i++) {
            addView(labels.getView(i, null, this));
        }
    }

    /**
     * The chart's zoom (scale) and pan (offset, in pixels) along this axis.
     */
    public void setScale(float scale, float offset) {
        this.scale = scale;
        this.offset = offset;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            placeLabel(getChildAt(i), i, count, right - left, bottom - top);
        }
    }

    /**
     * Lays out label index of count in a strip of the given size.
     */
    public abstract void placeLabel(View label, int index, int count, int width, int height);
}
