package com.renbetec.renbetec_mobile.views.ZoomingGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical axis: label i sits just above its step, counted up from the bottom, and is centred
 * horizontally.
 */
public class YAxisView extends AxisView {

    public YAxisView(Context context) {
        super(context);
    }

    public YAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void placeLabel(View label, int index, int count, int width, int height) {
        int bottom = Math.round(offset + scale * (height - index * height / (float) count));
        int x = (width - label.getMeasuredWidth()) / 2;
        label.layout(x, bottom - label.getMeasuredHeight(), x + label.getMeasuredWidth(), bottom);
    }
}
