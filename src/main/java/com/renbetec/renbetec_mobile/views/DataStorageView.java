/*
 * Holds no state or logic of its own; layout and drawing are RelativeLayout's.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the data storage screen (activity_data_storage).
 */
public class DataStorageView extends RelativeLayout {

    public DataStorageView(Context context) {
        super(context);
    }

    /**
     * The layout XML reaches the view through this form; the inflater needs it.
     */
    public DataStorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
