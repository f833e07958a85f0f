package com.renbetec.renbetec_mobile.views.ZoomingGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal axis: label i starts at its step, counted from the left, and is centred vertically.
 */
public class XAxisView extends AxisView {

    public XAxisView(Context context) {
        super(context);
    }

    public XAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void placeLabel(View label, int index, int count, int width, int height) {
        int x = Math.round(offset + scale * index * width / (float) count);
        int y = (height - label.getMeasuredHeight()) / 2;
        label.layout(x, y, x + label.getMeasuredWidth(), y + label.getMeasuredHeight());
    }
}
