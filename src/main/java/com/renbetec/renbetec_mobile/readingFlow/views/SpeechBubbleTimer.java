/*
 * Draws a filled circle with a downward triangle as a speech bubble, and holds two pie views sized
 * and centred from the width. The timer pie's start angle and colours are read and set through
 * this layout. The bubble pie is filled and backed with the bubble colour so it blends into the
 * circle.
 */
package com.renbetec.renbetec_mobile.readingFlow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.share.facebook.PieChartView;

/**
 * Speech Bubble Timer
 * Provides pie drawing, speech bubble draw with arrow below
 */

public class SpeechBubbleTimer extends RelativeLayout {

	public Paint bubblePaint;
    public PieChartView timerPie;
    public PieChartView bubblePie;
    
    public SpeechBubbleTimer(Context context, AttributeSet attrs){
        super(context,attrs);
        setWillNotDraw(false);

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);

        timerPie = new PieChartView(context,attrs);
        addView(timerPie);

        bubblePie = new PieChartView(context,attrs);
        // Start angle is set once to 360 at construction.
        bubblePie.setPieStartAngle(360);
        addView(bubblePie);
    }

    public float getTimerAngle(){
        return timerPie.getPieStartAngle();
    }

    @Override
    public void onDraw(Canvas c){
        super.onDraw(c);
        float x = getWidth()/2.0f;
        float y = getHeight()/2.0f;
        // The circle's diameter is 77.4% of the height inside the vertical padding.
        float radius = ((getHeight() - getPaddingTop() - getPaddingBottom())*.774f)/2;
        c.drawCircle(x,y,radius,bubblePaint);

        //Create the "speech bubble" arrow
        float sqrt3 = (float) Math.sqrt(3);
        // Half the triangle's base, radius / √3 (about 57.7 for radius 100); the base runs through
        // the centre, so only the part below the circle shows, tapering to the bottom edge.
        float dx = radius/sqrt3;

        Path trianglePath = new Path();
        trianglePath.moveTo(x-dx,y);
        trianglePath.lineTo(x,getHeight());
        trianglePath.lineTo(x+dx,y);
        trianglePath.close();

        c.drawPath(trianglePath, bubblePaint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        float width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The timer pie is 0.548 of the width with a 0.226 margin, and 0.226 + 0.548 + 0.226 = 1,
        // so it is centred.
        int timerSize = (int) (width * .548f);

        // The casts rely on addView in a RelativeLayout giving children
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timerPie.getLayoutParams();
        layoutParams.height = timerSize;
        layoutParams.width = timerSize;
        timerPie.setLayoutParams(layoutParams);

        timerPie.setX(width*.226f);
        timerPie.setY(width*.226f);

        layoutParams = (RelativeLayout.LayoutParams) bubblePie.getLayoutParams();
        // Inner pie is 0.548 - 0.226 = 0.322 of the width, placed at 0.339 so 0.339 + 0.322 +
        // 0.339 = 1 keeps it centred too.
        layoutParams.height = (int) (timerSize - (width * .226f));
        layoutParams.width = layoutParams.height;
        bubblePie.setLayoutParams(layoutParams);

        bubblePie.setX(width*.339f);
        bubblePie.setY(width*.339f);

        // The sizes are set first, so super measures the children at them.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

	/**
	 * Fill and background share one colour, so the inner pie shows as a solid disk in the bubble
	 * colour.
	 */
	public void setSpeechBubbleColor(int color){
		bubblePaint.setColor(color);
		invalidate();

		bubblePie.setPieFillColor(color);
		bubblePie.setPieBackgroundColor(color);

	}

    public void setTimerAngle(float angle){
        timerPie.setPieStartAngle(angle);
    }

    public void setTimerBackgroundColor(int color){
        timerPie.setPieBackgroundColor(color);
    }

    public void setTimerFillColor(int color){
        timerPie.setPieFillColor(color);
    }
}
