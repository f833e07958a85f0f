/*
 * Adds no behavior to RelativeLayout; it only supplies the two constructors a view needs.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the about screen (activity_about_renbetec).
 */
public class AboutRenbeTecView extends RelativeLayout {

    public AboutRenbeTecView(Context context) {
        super(context);
    }

    /**
     * Inflating the layout XML calls this form, so without it inflation fails.
     */
    public AboutRenbeTecView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
