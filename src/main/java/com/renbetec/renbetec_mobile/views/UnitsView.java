/*
 * Nothing overridden: the view behaves as a plain RelativeLayout with constructors.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the units screen (activity_units).
 */
public class UnitsView extends RelativeLayout {

    public UnitsView(Context context) {
        super(context);
    }

    /**
     * The layout inflater needs this constructor to create the view from XML.
     */
    public UnitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
