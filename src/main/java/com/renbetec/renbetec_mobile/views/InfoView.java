/*
 * Lays out its children exactly as RelativeLayout does; nothing is overridden.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the info screen (activity_info).
 */
public class InfoView extends RelativeLayout {

    public InfoView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML, with the layout's attributes.
     */
    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
