/*
 * A RelativeLayout subclass with constructors only; it changes no layout or drawing.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the options screen (activity_options).
 */
public class OptionsView extends RelativeLayout {

    public OptionsView(Context context) {
        super(context);
    }

    /**
     * The inflater calls this constructor for the view named in the layout XML.
     */
    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
