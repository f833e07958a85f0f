/*
 * A RelativeLayout whose constructor and onLayout only forward to the superclass, so children are
 * laid out exactly as RelativeLayout does.
 */
package com.renbetec.renbetec_mobile.readingFlow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TakeReadingFragmentView extends RelativeLayout {

    public TakeReadingFragmentView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
