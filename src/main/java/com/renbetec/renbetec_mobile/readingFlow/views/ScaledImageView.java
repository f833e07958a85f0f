/*
 * Measures the image so its width follows the drawable's aspect ratio at the height given by the
 * height spec, falling back to normal measuring without a drawable.
 */
package com.renbetec.renbetec_mobile.readingFlow.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ScaledImageView
 * Matches measure with the current ratio in the image's drawable, using Image's height
 */
public class ScaledImageView extends ImageView{

    public ScaledImageView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        Drawable d = getDrawable();
        if (d != null){
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Rounds up, e.g. height 100 with a 300×200 drawable gives width 150.
            int imageWidth = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
            setMeasuredDimension(imageWidth, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
