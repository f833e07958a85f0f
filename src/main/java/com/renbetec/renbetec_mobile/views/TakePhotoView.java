/*
 * Keeps RelativeLayout's behavior unchanged and adds only the constructors it needs.
 */
package com.renbetec.renbetec_mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the take photo screen (activity_take_photo).
 */
public class TakePhotoView extends RelativeLayout {

    public TakePhotoView(Context context) {
        super(context);
    }

    /**
     * This form receives the XML attributes at inflation; without it inflation throws.
     */
    public TakePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
