/*
 * Adds nothing to RelativeLayout beyond its constructors, so children lay out as usual.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the claim account screen (activity_claim_account).
 */
public class ClaimAccountView extends RelativeLayout {

    public ClaimAccountView(Context context) {
        super(context);
    }

    /**
     * Required for XML inflation: the inflater passes the layout's attributes here, or throws.
     */
    public ClaimAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
