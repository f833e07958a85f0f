/*
 * Adds only constructors to RelativeLayout, so it lays out like any RelativeLayout.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the how-it-works screen (activity_how_it_works).
 */
public class HowItWorksView extends RelativeLayout {

    public HowItWorksView(Context context) {
        super(context);
    }

    /**
     * Without this two-argument form, inflating the layout that names this class fails.
     */
    public HowItWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
