package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the retrieve account screen (activity_retrieve_account); it hosts the busy spinner.
 */
public class RetrieveAccountView extends RelativeLayout {

    public RetrieveAccountView(Context context) {
        super(context);
    }

    public RetrieveAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
