/*
 * Draws a circular busy indicator: a full ring, plus an arc that starts at the top and whose sweep
 * follows currentArcPosition. startSpinning creates a BluetoothSpinnerAnimation that runs while
 * the view is visible. setCurrentArcPosition stores each new position, flips the subtracting
 * direction at zero and requests a redraw, and draw turns the position into a sweep angle.
 * Becoming visible starts the animation, and any other visibility stops it.
 */
package com.renbetec.renbetec_mobile.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import app.drink.AxisLabelFormatter;
import app.spinner.BluetoothSpinnerAnimation;

import com.renbetec.renbetec_mobile.R;

public class BluetoothSpinnerView extends View {

    public static final String TAG = BluetoothSpinnerView.class.getSimpleName();

    /**
     * Fraction of a full turn, converted to degrees in draw; starts at 1.
     */
    public float currentArcPosition = 1;
    /**
     * When true, draw offsets the sweep by -360 degrees. It is flipped each time the position is
     * set to exactly 0.
     */
    public boolean subtracting = false;
    public BluetoothSpinnerAnimation spinAnimation;
    // Paint
    public Paint trackPaint;
    public Paint progressPaint;
    // Track Color
    public int trackColor;
    // Progress Color
    public int skyColor;
    public Context context;
    public RectF arcBounds;

    public BluetoothSpinnerView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public BluetoothSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    public BluetoothSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Cancels the animation if one exists, then detaches and clears it from the view so nothing
     * keeps driving redraws.
     */
    public void stopAnimation() {
        if (spinAnimation != null) {
            spinAnimation.cancel();
        }
        this.setAnimation(null);
        this.clearAnimation();
    }

    /**
     * Needs context to be set first, which every constructor does before calling it. The wide sky
     * stroke draws the full ring, and the thin white stroke draws the moving arc.
     */
    public void initPaints() {
        trackColor = context.getResources().getColor(R.color.BACWhite);
        skyColor = context.getResources().getColor(R.color.BACSky);

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(AxisLabelFormatter.dpToPx(1.0F, context));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(skyColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(AxisLabelFormatter.dpToPx(4.0F, context));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        arcBounds = new RectF();
    }

    /**
     * Any previous animation is cleared first, and subtracting is reset so each start begins in
     * the same direction. One cycle lasts 1000 ms and repeats until stopAnimation.
     */
    public void startSpinning() {
        if (getAnimation() != null) {
            this.clearAnimation();
        }
        setSubtracting(true);
        spinAnimation = new BluetoothSpinnerAnimation(this);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        this.startAnimation(spinAnimation);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The radius comes from the width alone, minus one pixel. A 100-pixel canvas gives radius
        // 49 and bounds from 1 to 99 around the centre.
        int radius = (canvas.getWidth() / 2) - 1;

        arcBounds.set((width / 2) - radius, (height / 2) - radius,
            (width / 2) + radius, (height / 2) + radius);

        canvas.drawArc(arcBounds, 0, 360, false, progressPaint);

        // Example: at position 0.25 the sweep is 90 degrees when not subtracting, and 0.25 * 360 -
        // 360 = -270 when subtracting. At position 1 while subtracting, the sweep is 0.
        float startingAngle = ((subtracting) ? (-360) : 0);
        float sweepAngle;
        sweepAngle = (currentArcPosition * 360) + startingAngle;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, trackPaint);
    }

    public float getCurrentArcPosition() {
        return currentArcPosition;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            startSpinning();
        } else {
            stopAnimation();
        }
    }

    /**
     * Reaching exactly 0 flips subtracting, so the following values are swept in the other
     * direction. Any other value only updates the position.
     */
    public void setCurrentArcPosition(float currentArcPosition) {
        if (currentArcPosition == 0) {
            subtracting = !subtracting;
        }

        this.currentArcPosition = currentArcPosition;
        invalidate();
    }

    public void setSubtracting(boolean subtracting) {
        this.subtracting = subtracting;
    }
}
